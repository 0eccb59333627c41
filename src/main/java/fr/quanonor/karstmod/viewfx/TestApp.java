/*
 * Standalone JavaFX entry point that loads ResultsPane.fxml into an 800 by 600 window using the
 * shared stylesheet; if loading fails, the error is printed and no window appears.
 */
package fr.quanonor.karstmod.viewfx;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class TestApp extends Application {
	
	public void start(Stage primaryStage) {
	    try {

	        FXMLLoader loader = new FXMLLoader();
			loader.setClassLoader(getClass().getClassLoader());
	        // Resolved relative to this class's package.
	        loader.setLocation(TestApp.class.getResource("ResultsPane.fxml"));
	        Pane resultsPane = loader.load();
	        
    		VBox root = new VBox();
    		Scene scene = new Scene(root,800,600);
    		scene.getStylesheets().add(StylesV2.class.getResource(StylesV2.CSS_FILE).toExternalForm());
	        root.getChildren().add(resultsPane);
        	scene.getStylesheets().add(StylesV2.class.getResource(StylesV2.CSS_FILE).toExternalForm());
        	primaryStage.setScene(scene);
	        primaryStage.show();

	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	public static void main(String[] args) {
		// launch creates the application instance and calls start on the JavaFX application
		// thread.
		launch(args);
	}

}
