/*
 * Drives AdvancedBrowser on the JavaFX thread through FxRun and finds its controls by position in
 * the top ToolBar: back at 0, forward at 1 and the address field at 3. One test submits
 * scheme-less addresses of a local page server, then checks history navigation and button states.
 * The other checks that typing into and clearing the address field leaves its text unaltered.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import Cart.FxRun;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

class AdvancedBrowserTest {

	/** 地址栏输入(不带http://), 加载两页, 后退再前进, 按钮随历史位置 */
	@Test
	void addressBackForward() throws Exception {
		HttpServer server = FxRun.pages();
		String base = "127.0.0.1:" + server.getAddress().getPort();
		Stage stage = FxRun.call(() -> {
			Stage s = new Stage();
			new AdvancedBrowser().start(s);
			return s;
		});
		ToolBar bar = (ToolBar) ((BorderPane) stage.getScene().getRoot()).getTop();
		Button back = (Button) bar.getItems().get(0), forward = (Button) bar.getItems().get(1);
		TextField address = (TextField) bar.getItems().get(3);
		WebEngine engine = ((WebView) ((BorderPane) stage.getScene().getRoot()).getCenter()).getEngine();
		try {
			for (String p : new String[] { "/p1", "/p2" }) {
				FxRun.call(() -> {
					address.setText(base + p);
					address.fireEvent(new javafx.event.ActionEvent());
					return null;
				});
				FxRun.waitFor(() -> engine.getLoadWorker().getState() == Worker.State.SUCCEEDED
						&& engine.getLocation().equals("http://" + base + p));
			}
			assertFalse(back.isDisabled());
			assertTrue(forward.isDisabled());
			FxRun.call(() -> {
				back.fire();
				return null;
			});
			FxRun.waitFor(() -> address.getText().equals("http://" + base + "/p1") && !forward.isDisabled());
			// With two history entries, being back on the first disables back and enables forward.
			assertTrue(back.isDisabled());
			FxRun.call(() -> {
				forward.fire();
				return null;
			});
			FxRun.waitFor(() -> address.getText().endsWith("/p2") && forward.isDisabled());
			assertEquals("http://" + base + "/p2", address.getText());
		} finally {
			FxRun.call(() -> {
				stage.close();
				return null;
			});
			server.stop(0);
		}
	}

	/** 地址栏逐字输入https网址, 再清空: 文字不被改动 */
	@Test
	void typeAndClear() throws Exception {
		Stage stage = FxRun.call(() -> {
			Stage s = new Stage();
			new AdvancedBrowser().start(s);
			return s;
		});
		TextField address = (TextField) ((ToolBar) ((BorderPane) stage.getScene().getRoot()).getTop()).getItems().get(3);
		try {
			// The appends and assertions run inside one call on the JavaFX thread; a failed
			// assertion reaches the test as an exception from the future.
			FxRun.call(() -> {
				for (char c : "https://a".toCharArray())
					address.appendText(String.valueOf(c));
				assertEquals("https://a", address.getText());
				address.clear();
				assertEquals("", address.getText());
				return null;
			});
		} finally {
			FxRun.call(() -> {
				stage.close();
				return null;
			});
		}
	}
}
