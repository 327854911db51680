/*
 * Opens MultiFunctionalWebBrowser on the JavaFX thread against a local page server. It checks that
 * the window title follows the loaded address. It then checks that refresh loads whatever is in
 * the address field while the history holds a single entry, and that back returns to the first
 * page and restores the address field.
 */
package Cart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

class MultiFunctionalWebBrowserTest {

	/** 地址栏加载本机网页, 标题跟随; 第一条历史时刷新加载地址栏; 后退 */
	@Test
	void titleFollowsLocationAndRefreshLoadsAddress() throws Exception {
		HttpServer server = FxRun.pages();
		String base = "127.0.0.1:" + server.getAddress().getPort();
		Stage stage = FxRun.call(() -> {
			Stage s = new Stage();
			new MultiFunctionalWebBrowser().start(s);
			return s;
		});
		HBox bar = (HBox) ((BorderPane) stage.getScene().getRoot()).getTop();
		// Controls are found by position in the top HBox: back at 0, refresh at 2, address field
		// at 3.
		Button back = (Button) bar.getChildren().get(0), refresh = (Button) bar.getChildren().get(2);
		TextField address = (TextField) bar.getChildren().get(3);
		try {
			FxRun.call(() -> {
				address.setText(base + "/p1");
				address.fireEvent(new javafx.event.ActionEvent());
				return null;
			});
			FxRun.waitFor(() -> ("http://" + base + "/p1").equals(stage.getTitle()));
			FxRun.call(() -> {
				// The edited address is not submitted, so a title ending in /p2 shows that refresh
				// read the field.
				address.setText(base + "/p2");
				refresh.fire();
				return null;
			});
			FxRun.waitFor(() -> ("http://" + base + "/p2").equals(stage.getTitle()));
			FxRun.call(() -> {
				back.fire();
				return null;
			});
			FxRun.waitFor(() -> ("http://" + base + "/p1").equals(stage.getTitle()));
			assertEquals("http://" + base + "/p1", address.getText());
		} finally {
			FxRun.call(() -> {
				stage.close();
				return null;
			});
			server.stop(0);
		}
	}
}
