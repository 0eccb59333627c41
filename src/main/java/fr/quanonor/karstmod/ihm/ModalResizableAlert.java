/*
 * Resizable alert that also blocks input to every other window of the application until it is
 * closed; both constructors set this modality right after the base alert is built.
 */
package fr.quanonor.karstmod.ihm;

import javafx.scene.control.ButtonType;
import javafx.stage.Modality;

public class ModalResizableAlert extends ResizableAlert {

    public ModalResizableAlert(AlertType pAlertType, String pContentText, ButtonType... pButtons) {
        super(pAlertType, pContentText, pButtons);
        initModality(Modality.APPLICATION_MODAL);
    }

    public ModalResizableAlert(AlertType pAlertType) {
        super(pAlertType);
        initModality(Modality.APPLICATION_MODAL);
    }
}
