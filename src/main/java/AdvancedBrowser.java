import java.util.HashMap;
import java.util.Map;

import javafx.application.Application;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

/**
 * Single-window JavaFX browser: a toolbar with back, forward, refresh and an address field over
 * one WebView.
 */
public class AdvancedBrowser extends Application {
    private WebView webView;
    private WebEngine webEngine;

    private Button backButton;
    private Button forwardButton;
    private Button refreshButton;
    private TextField urlTextField;

    private WebHistory history;

    private Map<String, String> bookmarks;
    private Map<String, String> cookies;

    @Override
    public void start(Stage primaryStage) {
        webView = new WebView();
        webEngine = webView.getEngine();
        history = webEngine.getHistory();

        bookmarks = new HashMap<>(); // Store bookmarks
        cookies = new HashMap<>(); // Store cookies

        // Create browser toolbar
        backButton = new Button("Back");
        backButton.setOnAction(event -> goBack());

        forwardButton = new Button("Forward");
        forwardButton.setOnAction(event -> goForward());

        refreshButton = new Button("Refresh");
        refreshButton.setOnAction(event -> refresh());

        urlTextField = new TextField();
        urlTextField.setOnAction(event -> loadPage(urlTextField.getText()));

        ToolBar toolbar = new ToolBar(backButton, forwardButton, refreshButton, urlTextField);

        // Create browser layout
        BorderPane root = new BorderPane();
        root.setTop(toolbar);
        root.setCenter(webView);

        // Set up the scene and stage
        Scene scene = new Scene(root, 800, 600);
        primaryStage.setScene(scene);
        primaryStage.show();

        // Handle page load event
        webEngine.getLoadWorker().stateProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == Worker.State.SUCCEEDED) {
                String currentUrl = webEngine.getLocation();
                urlTextField.setText(currentUrl);
                updateButtonStates();
            }
        });

        // Add http:// to an entered address before the onAction handler loads it (not on every
        // change, so typing, clearing and shown locations stay as they are)
        urlTextField.addEventHandler(ActionEvent.ACTION, event -> {
            String newValue = urlTextField.getText();
            if (!newValue.startsWith("http://") && !newValue.startsWith("https://")) {
                newValue = "http://" + newValue;
                urlTextField.setText(newValue);
            }
        });

        // Handle browser history changes
        history.currentIndexProperty().addListener((observable, oldValue, newValue) -> updateButtonStates());
    }

    // Navigate back in browser history
    private void goBack() {
        int currentIndex = history.getCurrentIndex();
        // history.go(-1) at index 0 would step outside the entry list.
        if (currentIndex > 0) {
            history.go(-1);
        }
    }

    // Navigate forward in browser history
    private void goForward() {
        int currentIndex = history.getCurrentIndex();
        int maxIndex = history.getEntries().size() - 1;
        // For 3 entries, maxIndex is 2, so forward is allowed only from index 0 or 1.
        if (currentIndex < maxIndex) {
            history.go(1);
        }
    }

    // Refresh the current page
    private void refresh() {
        webEngine.reload();
    }

    // Load a web page from the provided URL
    private void loadPage(String url) {
        webEngine.load(url);
    }

    // Update enable/disable state of navigation buttons
    private void updateButtonStates() {
        // Uses the same bounds as goBack and goForward, so a disabled button never hides a step
        // those methods would take.
        backButton.setDisable(history.getCurrentIndex() <= 0);
        forwardButton.setDisable(history.getCurrentIndex() >= history.getEntries().size() - 1);
    }

    public static void main(String[] args) {
        launch(args);
    }
}
