/*
 * JavaFX controller for a results pane made of a count label with an HTML caption and two score
 * labels. create loads the FXML and returns the controller FXMLLoader built for it. initialize
 * adds the caption once the @FXML fields are injected.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

public class CalibrationResultsPaneController extends CheckBox {

    @FXML
    private Pane rootPane;
    @FXML
    private Label objNumber;
    @FXML
    private Label calibration;
    @FXML
    private Label validation;
    @FXML
    private Pane simuLabelPane;

    public static CalibrationResultsPaneController create() throws IOException {
        FXMLLoader loader = new FXMLLoader();
        loader.setClassLoader(CalibrationResultsPaneController.class.getClassLoader());
        loader.setLocation(CalibrationResultsPaneController.class.getResource("CalibrationResultsPane.fxml"));
        loader.load();
        // The returned instance is the one FXMLLoader created, with its @FXML fields already
        // filled.
        return loader.getController();
    }

    @FXML
    private void initialize() {
        simuLabelPane.getChildren().add(new HtmlTextBox("<html>Simulations satisfying WOBJ \u2265 WOBJ<sub>min</sub>:</html>"));
    }

    public void setObjNum(String pValue) {
        objNumber.setText(pValue);
    }

    public Pane getRootPane() {
        return rootPane;
    }

    /**
     * Returns the pane to its empty state: count "0" and blank scores.
     */
    public void clear() {
        setObjNum("0");
        calibration.setText("");
        validation.setText("");
    }

    public void setValues(double pCalibration, double pValidation) {
        // Infinite scores show "-", and other scores show three significant digits, so 0.123456
        // gives "0.123" and 1234.5 gives "1.23e+03".
        calibration.setText(Double.isInfinite(pCalibration) ? "-" : String.format("%.3g", pCalibration));
        validation.setText(Double.isInfinite(pValidation) ? "-" : String.format("%.3g", pValidation));
    }

}
