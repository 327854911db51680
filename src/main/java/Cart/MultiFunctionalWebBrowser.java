/*
 * Shows a JavaFX window with back, forward and refresh buttons and an address bar above a WebView
 * placed in a ScrollPane. Every handler goes through the shared webEngine field, which start
 * assigns before any handler can fire. Typed addresses pass through loadURL, which adds a scheme
 * when none is given. When a load succeeds, the listener copies the engine's location into the
 * address bar and the window title.
 */
package Cart;

import javafx.application.Application;
import javafx.concurrent.Worker;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import netscape.javascript.JSObject;

public class MultiFunctionalWebBrowser extends Application {

    /**
     * Null until start runs; loadURL and the handlers depend on it being set.
     */
    WebEngine webEngine;

    @Override
    public void start(Stage primaryStage) {

        // 设置窗口标题
        primaryStage.setTitle("Resizable Web Browser");

        // 创建 WebView 以显示网页内容
        WebView webView = new WebView();

        // 获取 WebView 的引擎
        webEngine = webView.getEngine();

        // 创建工具条的导航按钮和地址栏
        Button backButton = new Button("Back");
        Button forwardButton = new Button("Forward");
        Button refreshButton = new Button("Refresh");
        // Only prefilled; nothing loads until Enter is pressed or Refresh is clicked.
        TextField addressBar = new TextField("https://www.baidu.com");
        addressBar.setMinWidth(300);

        // 添加导航按钮和地址栏的事件处理器
        backButton.setOnAction(event -> {
            // The guard keeps go(-1) from running at the first entry, where WebHistory.go would
            // throw IndexOutOfBoundsException.
            if (webEngine.getHistory().getCurrentIndex() > 0) {
                webEngine.getHistory().go(-1);
            }
        });

        forwardButton.setOnAction(event -> {
            // With 3 entries the last index is 2, so forward works from index 1 and is skipped at
            // 2.
            if (webEngine.getHistory().getCurrentIndex() < webEngine.getHistory().getEntries().size() - 1) {
                webEngine.getHistory().go(1);
            }
        });

        refreshButton.setOnAction(event -> {
            // Past the first history entry the current page is reloaded; at index 0, including
            // before any load, the address bar text is loaded instead, so an edited address is
            // picked up.
            if (webEngine.getHistory().getCurrentIndex() > 0) {
                webEngine.reload();
            }
            else {
                loadURL(addressBar.getText());
            }
        });

        addressBar.setOnAction(event -> loadURL(addressBar.getText()));

        // 添加监听器以更新地址栏和网页标题
        webEngine.getLoadWorker().stateProperty().addListener((observable, oldValue, newValue) -> {
            // Failed or cancelled loads leave the address bar and title unchanged.
            if (newValue == Worker.State.SUCCEEDED) {
                String currentURL = webEngine.getLocation();
                addressBar.setText(currentURL);
                // Runs scripts in the loaded page to read its scroll width and height.
                int[] sizes = getPageSize(webEngine);
                primaryStage.setTitle(webEngine.getLocation());
            }
        });

        // 创建工具条，将按钮和地址栏放入其中
        HBox toolBar = new HBox(10);
        // Insets take top, right, bottom, left: 2, 5, 2 and 10 pixels.
        toolBar.setPadding(new Insets(2, 5, 2, 10));
        toolBar.getChildren().addAll(backButton, forwardButton, refreshButton, addressBar);

        // 设置 WebView 大小以适应窗口大小
        webView.setPrefSize(800, 600);
        // The view never shrinks below 800 by 600, so in a smaller window the ScrollPane shows
        // scroll bars, while the fit settings below stretch it when the viewport is larger.
        webView.setMinSize(800, 600);


        ScrollPane scrollPane = new ScrollPane(webView);
        scrollPane.setFitToWidth(true);
        scrollPane.setFitToHeight(true);

        scrollPane.setOnScroll(event -> {
            double deltaY = event.getDeltaY();
            double sceneWidth = scrollPane.getContent().getBoundsInLocal().getWidth();
            double sceneHeight = scrollPane.getContent().getBoundsInLocal().getHeight();
            double vValue = scrollPane.getVvalue();
            double hValue = scrollPane.getHvalue();

            event.consume();
        });

        // 使用 BorderPane 来合并工具条和 ScrollPane
        BorderPane root = new BorderPane();
        root.setTop(toolBar);
        root.setCenter(scrollPane);

        // 创建主场景
        Scene scene = new Scene(root, 800, 600);

        // 将场景设置到主舞台
        primaryStage.setScene(scene);
        primaryStage.show();
    }

    private void loadURL(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        webEngine.load(url);
    }

    /**
     * Each eval result is cast to int, which needs the script to return an Integer.
     */
    private int[] getPageSize(WebEngine webEngine) {
        JSObject window = (JSObject) webEngine.executeScript("window");
        int scrollWidth = (int) window.call("eval", "document.documentElement.scrollWidth");
        int scrollHeight = (int) window.call("eval", "document.documentElement.scrollHeight");
        return new int[] { scrollWidth, scrollHeight };
    }

    /**
     * clientWidth is the visible width without a scroll bar, widened to double on return.
     */
    private double getPageWidth(WebEngine webEngine) {
        JSObject window = (JSObject) webEngine.executeScript("window");
        int clientWidth = (int) window.call("eval", "document.documentElement.clientWidth");
        return clientWidth;
    }

    public static void main(String[] args) {
        launch(args);
    }
}
