/*
 * Shows the interpolation form as one application-modal window, created on the first getInstance
 * call through a holder class that the JVM initialises once. The constructor loads the FXML and
 * stylesheet. showDialog hands the data to the controller, blocks until the controller hides the
 * window, then reads its button type.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.KarstModLogger;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.InputData;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class InterpolateDialog extends Stage {
	private InterpolationDialogPaneController fController;

	public static InterpolateDialog getInstance() { 
		return InterpolateDialogHolder.INSTANCE; 
	} 
	
	private static class InterpolateDialogHolder { 
		private static final InterpolateDialog INSTANCE = new InterpolateDialog();
	}

	private InterpolateDialog() {
		FXMLLoader loader = new FXMLLoader();
		loader.setClassLoader(getClass().getClassLoader());
		loader.setLocation(InterpolateDialog.class.getResource("InterpolationDialogPane.fxml"));
		Pane dialogContent;
		try {
			dialogContent = loader.load();
		} catch (IOException e) {
			// A load failure is fatal: it is logged, reported in an alert, and the process exits.
			// The return keeps dialogContent definitely assigned for the code below.
			KarstModLogger.severe("Internal error when loading interpolation dialog. " +
					"Karstmod is going to be closed", e, false);
			new ModalResizableAlert(Alert.AlertType.ERROR, "Internal error when loading interpolation dialog. " +
					"Karstmod is going to be closed").showAndWait();
			System.exit(1);
			return;
		}
		fController = loader.getController();
		

		setTitle("Interpolate missing data");
		initModality(Modality.APPLICATION_MODAL);
		Scene scene = new Scene(dialogContent);
		scene.getStylesheets().add(StylesV2.class.getResource(StylesV2.CSS_FILE).toExternalForm());
		setScene(scene);
	}

	/** @return true si l'interpolation a ete appliquee. */
	public boolean showDialog(InputData pInputData) {
		fController.setInputData(pInputData);
		showAndWait();
		// Only a successful interpolate sets OK, because setInputData resets the button type to
		// CANCEL first.
		return fController.getButtonType()==ButtonType.OK;
	}
}
