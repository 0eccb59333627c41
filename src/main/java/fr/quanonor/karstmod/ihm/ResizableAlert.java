/*
 * Alert whose two constructors mirror Alert's and then turn on resizing, so the user can enlarge
 * the dialog to show long content.
 */
package fr.quanonor.karstmod.ihm;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class ResizableAlert extends Alert {

    public ResizableAlert(AlertType pAlertType, String pContentText, ButtonType... pButtons) {
        super(pAlertType, pContentText, pButtons);
        setResizable(true);
    }

    public ResizableAlert(AlertType pAlertType) {
        super(pAlertType);
        setResizable(true);
    }
}
