/*
 * JavaFX controller for the input data pane, which keeps a path field and an IO shift spinner in
 * step with an InputData model. create loads the FXML, then calls setInputData to wire the
 * listeners, so the model is in place before the pane is used. A typed or browsed path is loaded
 * into the model, and its error message drives the error icon and tooltip. Data that needs
 * interpolation goes through InterpolateDialog, and cancelling that dialog marks the input
 * invalid.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.KarstModPreferences;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.BaseUnit;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.Unit;
import fr.quanonor.karstmod.viewfx.utils.MyTooltip;

import java.io.File;
import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;

public class DataPaneController {

    @FXML
    private TextField filepathField;
    @FXML
    private ImageView errorImg;
    @FXML
    private Button browseButton;
    @FXML
    private Label ioShiftLabel;
    @FXML
    private Spinner<Integer> ioShiftSpinner;
    @FXML
    private Label timeStepUnitLabel;
    @FXML
    private Label timeStepUnit;
    @FXML
    private Pane rootPane;

    private InputData fInputData;

    private MyTooltip fErrorTooltip;

    public static DataPaneController create(InputData pInputData) throws IOException {
        FXMLLoader loader = new FXMLLoader();
        loader.setClassLoader(DataPaneController.class.getClassLoader());
        loader.setLocation(ModelParamsPaneController.class.getResource("DataPane.fxml"));
        loader.load();
        DataPaneController view = loader.getController();
        view.setInputData(pInputData);
        return view;
    }

    @FXML
    private void initialize() {
        // Binding managed to visible means the hidden icon takes no layout space.
        errorImg.managedProperty().bind(errorImg.visibleProperty());
        errorImg.setVisible(false);
        // Keeps the time step unit label in sync with the global base unit.
        Unit.getInstance().baseProperty().addListener(
                (ChangeListener<BaseUnit>) (pObservable, pOldValue, pNewValue) ->
                        timeStepUnit.setText(Unit.getInstance().getBase().get(Dimension.TIME))
        );
        // The listener fires only on later changes, so the label is filled here first.
        timeStepUnit.setText(Unit.getInstance().getBase().get(Dimension.TIME));
        // The shift is limited to 0..99 and starts at 0.
        SpinnerValueFactory<Integer> valueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 99, 0);
        ioShiftSpinner.setValueFactory(valueFactory);
    }

    private void setInputData(InputData pInputData) {
        fInputData = pInputData;
        MyTooltip errorTooltip = new MyTooltip(fInputData.getErrorMessage(), 0, 60_000, 200);
        Tooltip.install(errorImg, errorTooltip);
        fErrorTooltip = errorTooltip;
        // Runs on user edits: every text change reloads the model, and a null or empty error
        // message means the file loaded.
        ChangeListener<String> listener = (pObservable, pOldValue, pNewValue) -> {
            // file path has changed due to user entry
            fInputData.setFilepath(pNewValue);
            boolean ok = fInputData.getErrorMessage() == null || fInputData.getErrorMessage().isEmpty();
            errorImg.setVisible(!ok);
            errorTooltip.setText(fInputData.getErrorMessage());
            if (ok && fInputData.needsInterpolation()) {
                boolean valid = interpolate(fInputData);
                if (!valid) { // invalid
                    errorImg.setVisible(true);
                    errorTooltip.setText("Interpolation cancelled");
                    // On cancel, the model is overwritten with a fresh empty InputData, which
                    // discards the loaded file.
                    fInputData.copy(new InputData());
                }
            }
        };
        // Programmatic model path changes are pushed into the field with the user listener
        // detached, so they are not reloaded as a user entry.
        fInputData.filepathProperty().addListener((ChangeListener<String>) (pObservable, pOldValue, pNewValue) -> {
            if (!pNewValue.equals(filepathField.getText())) {
                // file path has changed programmatically
                filepathField.textProperty().removeListener(listener);
                filepathField.setText(pNewValue);
                filepathField.textProperty().addListener(listener);
            }
        });
        ioShiftSpinner.valueProperty().addListener((pObservable, pOldValue, pNewValue) ->
                fInputData.setIOShift(pNewValue)
        );
        // Setting the spinner fires the listener above, which writes the model's shift back into
        // it.
        ioShiftSpinner.getValueFactory().setValue(fInputData.getIOShift());
        // The listener is added before setText, so the model's initial path goes through the same
        // loading and validation whenever it differs from the field text.
        filepathField.textProperty().addListener(listener);
        filepathField.setText(fInputData.getFilepath());
    }

    @FXML
    private void browse() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Choose data file");
        // Set extension filter
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("All Files", "*.*"));
        // Set initial directory
        File dir;
        // With a blank field, the chooser starts in the last remembered data directory (default
        // "."); otherwise it starts in the parent of the current path.
        if (filepathField.getText() == null || filepathField.getText().trim().length() <= 0)
            dir = new File(KarstModPreferences.get(KarstModPreferences.Key.LAST_DATA_DIR, "."));
        else
            dir = new File(filepathField.getText()).getParentFile();
        // Only a directory that exists is used as the start point.
        if (dir != null && dir.exists() && dir.isDirectory())
            fileChooser.setInitialDirectory(dir);
        // The chooser reopens after each file that cannot be opened, until a usable file is chosen
        // or the user cancels.
        while (true) {
            // Show dialog and wait for closing
            File selectedFile = fileChooser.showOpenDialog(filepathField.getScene().getWindow());
            if (selectedFile == null)  // cancel
                return;
            // The directory is remembered even when the chosen file turns out to be unreadable.
            KarstModPreferences.put(KarstModPreferences.Key.LAST_DATA_DIR, selectedFile.getParent());
            // The file is loaded into a scratch InputData, so fInputData changes only once the
            // file is accepted.
            InputData inputData = new InputData();
            inputData.setFilepath(selectedFile.getAbsolutePath());
            // File OK
            if (inputData.getErrorMessage() == null) {
                if (!inputData.needsInterpolation()) {
                    fInputData.copy(inputData);
                    filepathField.positionCaret(filepathField.getText().length() - 1);
                    errorImg.setVisible(false);
                } else if (inputData.needsInterpolation()) {
                    boolean ok = interpolate(inputData);
                    if (ok) {
                        fInputData.copy(inputData);
                        filepathField.positionCaret(filepathField.getText().length() - 1);
                        errorImg.setVisible(false);
                    } else {
                        // invalid
                        errorImg.setVisible(true);
                        // Here the model keeps its previous data, whereas the typed-path case
                        // clears it.
                        fErrorTooltip.setText("Interpolation cancelled");
                    }
                }
                return;
                // file can not be opened
            } else {
                // Shows the load error, then loops back to the chooser.
                new ModalResizableAlert(Alert.AlertType.ERROR, inputData.getErrorMessage(), ButtonType.OK).showAndWait();
            }
        }
    }

    private boolean interpolate(InputData pInputData) {
        return InterpolateDialog.getInstance().showDialog(pInputData);
    }

    public Pane getRootPane() {
        return rootPane;
    }

}
