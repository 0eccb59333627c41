/*
 * Modal window for editing the objective function in the run parameters, built once and reused.
 * The private constructor loads WobjDialogPane.fxml, keeps its controller and applies the shared
 * stylesheet; if loading fails, the error is logged, shown in an alert and the process exits.
 * showDialog gives the parameters to the controller, blocks until the window closes, then reports
 * the controller's button choice.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.KarstModLogger;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.RunParameters;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class WobjDialog extends Stage {

    private WobjDialogPaneController fController;

    /** Singleton */
    public static WobjDialog getInstance() {
        // The nested holder class defers construction to the first call and runs it once; since it
        // builds a Stage, that first call must come from the JavaFX application thread.
        return WobjDialogHolder.INSTANCE;
    }

    private static class WobjDialogHolder {
        private static final WobjDialog INSTANCE = new WobjDialog();
    }

    private WobjDialog() {

        // Charger le FXML du dialogue
        FXMLLoader loader = new FXMLLoader();
		loader.setClassLoader(getClass().getClassLoader());
        loader.setLocation(WobjDialog.class.getResource("WobjDialogPane.fxml"));
        Pane dialogContent;

        try  {
			dialogContent = loader.load();
		} catch (IOException e) {
			KarstModLogger.severe("Internal error when loading WOBJ dialog. Karstmod is going to be closed", e, false);
			new ModalResizableAlert(Alert.AlertType.ERROR, "Internal error when loading WOBJ dialog. Karstmod is going to be closed").showAndWait();
			System.exit(1);
			return;
		}

        // Available only once load() has returned.
        fController = loader.getController();

        this.setTitle("Objective function");
        // Modality must be set before the stage is first shown, hence here in the constructor.
        this.initModality(Modality.APPLICATION_MODAL);

        Scene scene = new Scene(dialogContent);
        scene.getStylesheets().add(StylesV2.class.getResource(StylesV2.CSS_FILE).toExternalForm());
        this.setScene(scene);
    }

    public boolean showDialog(RunParameters pRunParameters) {
        fController.setFunction(pRunParameters);
        this.showAndWait();
        // True only when the controller reports OK after the window has closed.
        return fController.getButtonType() == ButtonType.OK;
    }

}
