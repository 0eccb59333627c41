/*
 * Holds the FXML fields of a piezo pane; initialize only makes contentBox free its layout space
 * when hidden and removes its spacing.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.Piezo;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class PiezoPaneController {

    @FXML
    private VBox contentBox;

    @FXML
    private CheckBox checkBox;
    @FXML
    private Pane configPane;
    @FXML
    private Pane namePane;
    @FXML
    private Pane cpltPane;
    @FXML
    private HBox hBox;

    // linked elements
    private Piezo fPiezo;

    @FXML
    private void initialize() {
        contentBox.managedProperty().bind(contentBox.visibleProperty());
        contentBox.setSpacing(0);
    }

}
