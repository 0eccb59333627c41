/*
 * Single modal, undecorated window that hosts the SSI run pane. The instance is created lazily
 * through a holder class, loads its FXML once and keeps the pane's controller. showDialog starts a
 * new run and continuePrevious resumes one; both pass the request to the controller and then block
 * in showAndWait until the controller hides the window.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.KarstModConfig;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SSIDialog extends Stage {

	private SSIDialogPaneController fController;

	public static SSIDialog getInstance() {
		return SSIDialogHolder.INSTANCE;
	}

	/**
	 * Holder idiom: the JVM creates INSTANCE the first time getInstance reads it, with class
	 * initialization making that creation thread-safe.
	 */
	private static class SSIDialogHolder {
		private static final SSIDialog INSTANCE = new SSIDialog();
	}

	private SSIDialog() {
		FXMLLoader loader = new FXMLLoader();
		loader.setClassLoader(getClass().getClassLoader());
		loader.setLocation(SSIDialog.class.getResource("SSIDialogPane.fxml"));
		Pane dialogContent;
		try {
			dialogContent = loader.load();
		} catch (IOException e) {
			// A missing or broken FXML is treated as fatal: an alert is shown and the application
			// exits.
			new ModalResizableAlert(Alert.AlertType.ERROR, "Internal error when loading SSI dialog. Karstmod is going to be closed").showAndWait();
			System.exit(1);
			// Java needs this return so that dialogContent counts as assigned below, since it does
			// not know System.exit never returns.
			return;
		}
		fController = loader.getController();

		setTitle("Run in progress...");
		initModality(Modality.APPLICATION_MODAL);
		initStyle(StageStyle.UNDECORATED);
		Scene scene = new Scene(new FormDecorator(this, dialogContent));
		// A null fill lets the FormDecorator content draw the window's visible area.
		scene.setFill(null);
		scene.getStylesheets().add(StylesV2.class.getResource(StylesV2.CSS_FILE).toExternalForm());
		setScene(scene);
	}

	public void showDialog(KarstModConfig pConfig, ResultsPaneController pResultsPane, int pNbRunTot) {
		fController.setConfig(pConfig, pResultsPane, pNbRunTot);
		showAndWait();
	}

	public void continuePrevious(int pNbRunTot) {
		fController.continuePrevious(pNbRunTot);
		showAndWait();
	}
}
