/*
 * Modal window for editing a snow routine's subcatchment table, built once and reused on each
 * opening. The private constructor loads SubcatchmentsDialogPane.fxml, keeps its controller and
 * applies the shared stylesheet; if loading fails, the error is logged, shown in an alert and the
 * process exits. showDialog gives the routine to the controller, blocks until the window closes,
 * then reports whether OK was chosen.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.KarstModLogger;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.SnowRoutine;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class SubcatchmentsDialog extends Stage {

    private SubcatchmentsDialogPaneController fController;

    /** Singleton */
    public static SubcatchmentsDialog getInstance() {
        // The nested holder class defers construction to the first call, and class initialization
        // runs it exactly once; since it builds a Stage, the first call must come from the JavaFX
        // application thread.
        return SubcatchmentsDialogHolder.INSTANCE;
    }

    private static class SubcatchmentsDialogHolder {
        private static final SubcatchmentsDialog INSTANCE = new SubcatchmentsDialog();
    }

    private SubcatchmentsDialog() {

        // Charger le FXML du dialogue
        FXMLLoader loader = new FXMLLoader();
		loader.setClassLoader(getClass().getClassLoader());
        loader.setLocation(SubcatchmentsDialog.class.getResource("SubcatchmentsDialogPane.fxml"));
        Pane dialogContent;

        try  {
			dialogContent = loader.load();
		} catch (IOException e) {
			KarstModLogger.severe("Internal error when loading Subcatchments dialog. Karstmod is going to be closed", e, false);
			new ModalResizableAlert(Alert.AlertType.ERROR, "Internal error when loading Subcatchments dialog. Karstmod is going to be closed").showAndWait();
			System.exit(1);
			// Reached only if exit returns; it also lets dialogContent count as definitely
			// assigned below.
			return;
		}

        // Only available once load() has returned; the controller's @FXML initialize method has
        // already run by then.
        fController = loader.getController();

        this.setTitle("Subcatchments");
        // Modality can only be set before the stage is first shown, so it is set here in the
        // constructor.
        this.initModality(Modality.APPLICATION_MODAL);

        Scene scene = new Scene(dialogContent);
        scene.getStylesheets().add(StylesV2.class.getResource(StylesV2.CSS_FILE).toExternalForm());
        this.setScene(scene);
    }

    public boolean showDialog(SnowRoutine pSnowRoutine) {
        fController.setSnowRoutine(pSnowRoutine);
        this.showAndWait();
        // The controller resets its button type to CANCEL in setSnowRoutine and sets OK only after
        // a successful save, so closing the window any other way yields false.
        return fController.getButtonType() == ButtonType.OK;
    }

}
