/*
 * Binds a run-parameters form to the RunParameters of a KarstModConfig in both directions: text
 * listeners push edits into the model, and property listeners write model changes back into the
 * fields. create loads the FXML and returns the controller, whose initialize installs labels and
 * input formatters. setConfig must be called next, because fRunParameters stays null until then.
 * Edits made through listenFieldChange, input-data changes and config changes all lead to
 * validate, which clears every field error and re-applies the model's error messages to the
 * matching fields.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.Message;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.MessageType;
import fr.quanonor.karstmod.modele.RunParameters;
import fr.quanonor.karstmod.viewfx.utils.DecimalFormatHelper;
import fr.quanonor.karstmod.viewfx.utils.DecimalFormatter;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;
import fr.quanonor.karstmod.viewfx.utils.IntegerFormatter;
import fr.quanonor.karstmod.viewfx.utils.MyTooltip;
import fr.quanonor.karstmod.viewfx.utils.ValidationUtils;

import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.DirectoryChooser;

public class RunParametersPaneController {
	@FXML
	private AnchorPane					rootPane;
	@FXML
	private TextField					warmupField;
	@FXML
	private TextField					calibrationField;
	@FXML
	private TextField					validationField;
	@FXML
	private TextField					nObjField;
	@FXML
	private TextField					tMaxField;
	@FXML
	private TextField					wObjMinField;
	@FXML
	private TextField					outputDirField;
	@FXML
	private Label						calibParamsNumberLabel;
	@FXML
	private Pane						nObjLabelPanel;
	@FXML
	private Pane						wObjMinLabelPanel;
	@FXML
	private Pane						wObjLabelPane;
	private RunParameters				fRunParameters;

	/**
	 * Loads RunParametersPane.fxml and returns the controller instance that the loader created, so
	 * the FXML fields are already injected; the caller still has to pass a config through
	 * setConfig.
	 */
	public static RunParametersPaneController create() throws IOException {
		FXMLLoader loader = new FXMLLoader();
		loader.setClassLoader(RunParametersPaneController.class.getClassLoader());
		loader.setLocation(ModelParamsPaneController.class.getResource("RunParametersPane.fxml"));
		loader.load();
		return loader.getController();
	}

	@FXML
	private void initialize() {
		// The labels are built as HtmlTextBox nodes so that "obj" and "min" render as subscripts.
		nObjLabelPanel.getChildren().add(new HtmlTextBox("<html>n<sub>obj</sub>:</html>"));
		wObjMinLabelPanel.getChildren().add(new HtmlTextBox("<html>WOBJ<sub>min</sub>:</html>"));
		// Ranges enforced while typing: warmup accepts 0 and up, nObj and tMax accept 1 and up,
		// and WOBJmin accepts any value up to 1.0.
		warmupField.setTextFormatter(new IntegerFormatter(0, Integer.MAX_VALUE));
		nObjField.setTextFormatter(new IntegerFormatter(1, Integer.MAX_VALUE));
		tMaxField.setTextFormatter(new IntegerFormatter(1, Integer.MAX_VALUE));
		wObjMinField.setTextFormatter(new DecimalFormatter(-Double.MAX_VALUE, 1.d));
		calibParamsNumberLabel.setTextFill(StylesV2.COLOR_PARAMETER_TO_CALIBRATE);
		calibParamsNumberLabel.getStyleClass().add("bold");
	}

	/**
	 * Listeners are registered on the model and on the fields before the final setText calls, so
	 * filling the wObjMin, nObj, tMax and output-directory fields also pushes those values back
	 * into the model through their text listeners.
	 */
	public void setConfig(KarstModConfig pConfig) {
		fRunParameters = pConfig.getRunParameters();
		fRunParameters.getInputData().addListener(pObservable -> valuesChanged());
		valuesChanged();
		warmupField.setText(String.valueOf(fRunParameters.getWarmupBeginning()));
		listenFieldChange(warmupField,
				() -> fRunParameters.setWarmupBeginning(warmupField.getText().isEmpty() ? 0 : Integer.parseInt(warmupField.getText())));
		fRunParameters.warmupBeginningProperty().addListener((pObservable, pOldValue, pNewValue) -> {
			// Skips the write when the model holds 0 and the field is empty, so a field the user
			// has just cleared (which the setter maps to 0) is not refilled with "0".
			if (pNewValue.intValue() != 0 || !"".equals(warmupField.getText())) {
				warmupField.setText(String.valueOf(pNewValue));
			}
		});
		calibrationField.setText(fRunParameters.calibrationStagesProperty().get());
		validationField.setText(fRunParameters.validationStagesProperty().get());
		listenFieldChange(calibrationField, () -> fRunParameters.calibrationStagesProperty().set(calibrationField.getText()));
		listenFieldChange(validationField, () -> fRunParameters.validationStagesProperty().set(validationField.getText()));
		fRunParameters.calibrationStagesProperty().addListener((pObservable, pOldValue, pNewValue) -> {
			calibrationField.setText(fRunParameters.calibrationStagesProperty().get());
		});
		fRunParameters.validationStagesProperty().addListener((pObservable, pOldValue, pNewValue) -> {
			validationField.setText(fRunParameters.validationStagesProperty().get());
		});
		// Stages are refitted only when focus leaves the field (new value false), not on each
		// keystroke.
		calibrationField.focusedProperty().addListener((pObservable, pOldValue, pNewValue) -> {
			if (!pNewValue) fRunParameters.fitStages();
		});
		validationField.focusedProperty().addListener((pObservable, pOldValue, pNewValue) -> {
			if (!pNewValue) fRunParameters.fitStages();
		});
		// Rebuilds the WOBJ label whenever the function's observable reports a change.
		fRunParameters.getWobjFunction().addListener(pObservable -> updateWObjLabel());
		updateWObjLabel();
		wObjMinField.textProperty().addListener((pObservable, pOldValue, pNewValue) -> {
			fRunParameters.setWobjMin(DecimalFormatHelper.parseExact(pNewValue));
			// The model is updated before the empty check, so an empty text is still passed to
			// setWobjMin through parseExact, and the field is then flagged.
			if (pNewValue == null || pNewValue.isEmpty()) {
				ValidationUtils.addError(wObjMinField, "WOBJmin must be set");
			} else {
				ValidationUtils.clearError(wObjMinField);
			}
		});
		nObjField.textProperty().addListener((pObservable, pOldValue, pNewValue) -> {
			fRunParameters.setSimulationNumber(ValidationUtils.parseIntNull(pNewValue));
		});
		tMaxField.textProperty().addListener((pObservable, pOldValue, pNewValue) -> {
			fRunParameters.setMaxTime(ValidationUtils.parseIntNull(pNewValue));
		});
		outputDirField.textProperty().addListener((pObservable, pOldValue, pNewValue) -> {
			fRunParameters.setOutputDirectory(pNewValue);
		});
		fRunParameters.wobjMinProperty().addListener((pObservable, pOldValue, pNewValue) -> {
			// Rewrites the field only when its text does not already parse to the new value; for
			// example after typing "0.5" the model becomes 0.5, the comparison matches and the
			// user's text is left as typed.
			if (DecimalFormatHelper.parseExact(wObjMinField.getText()) != pNewValue.doubleValue()) {
				wObjMinField.setText(String.valueOf(pNewValue));
			}
		});
		fRunParameters.nObjProperty().addListener((pObservable, pOldValue, pNewValue) -> {
			nObjField.setText(String.valueOf(pNewValue));
		});
		fRunParameters.maxTimeProperty().addListener((pObservable, pOldValue, pNewValue) -> {
			tMaxField.setText(String.valueOf(pNewValue));
		});
		fRunParameters.outputDirectoryProperty().addListener((pObservable, pOldValue, pNewValue) -> {
			outputDirField.setText(String.valueOf(pNewValue));
		});
		// Keeps the count label equal to the number of calibrated parameters on every change of
		// that list.
		pConfig.getModel().getCalibrateParameters().addListener((pObservable, pOldValue, pNewValue) -> {
			calibParamsNumberLabel.setText(String.valueOf(pConfig.getModel().getCalibrateParameters().size()));
		});
		calibParamsNumberLabel.setText(String.valueOf(pConfig.getModel().getCalibrateParameters().size()));
		wObjMinField.setText(String.valueOf(fRunParameters.getWobjMin()));
		nObjField.setText(String.valueOf(fRunParameters.getNObj()));
		tMaxField.setText(String.valueOf(fRunParameters.getMaxTime()));
		outputDirField.setText(String.valueOf(fRunParameters.getOutputDirectory()));
		// Deferred with runLater so the first validation happens after setConfig has returned and
		// the field texts are in place.
		Platform.runLater(this::validate);
		pConfig.addListener(o -> Platform.runLater(this::validate));
	}

	/**
	 * Called when the input data changes; validate also refreshes the "Max" hint, which depends on
	 * the data size.
	 */
	private void valuesChanged() {
		validate();
	}

	@FXML
	private void browseOutputDir() {
		DirectoryChooser directoryChooser = new DirectoryChooser();
		directoryChooser.setTitle("Choose output dir");
		File dir;
		// Starts from the typed directory when there is one, otherwise from the last directory
		// stored in user preferences under this class's node, defaulting to ".".
		if (outputDirField.getText() != null && outputDirField.getText().trim().length() > 0) {
			dir = new File(outputDirField.getText());
		} else {
			dir = new File(Preferences.userRoot().node(getClass().getName()).get("LAST_OUTPUT_DIR", "."));
		}
		// A path that does not exist or is not a directory is not set as the initial directory.
		if (dir.exists() && dir.isDirectory()) {
			directoryChooser.setInitialDirectory(dir);
		}
		File selectedDirectory = directoryChooser.showDialog(outputDirField.getScene().getWindow());
		// A cancelled dialog returns null and leaves both the field and the stored preference
		// unchanged.
		if (selectedDirectory != null) {
			outputDirField.setText(selectedDirectory.getAbsolutePath());
			Preferences.userRoot().node(getClass().getName()).put("LAST_OUTPUT_DIR", selectedDirectory.getAbsolutePath());
		}
	}

	@FXML
	private void chooseWobj() {
		WobjDialog.getInstance().showDialog(fRunParameters);
	}

	/**
	 * Each text change clears the field's error and runs the setter; an exception's message is
	 * added as that field's error, and validate then runs for the whole form.
	 */
	private void listenFieldChange(TextField pTextField, SetFunction pRunnable) {
		pTextField.textProperty().addListener((pObservable, pOldValue, pNewValue) -> {
			ValidationUtils.clearError(pTextField);
			try {
				pRunnable.run();
			} catch (Exception ex) {
				ValidationUtils.addError(pTextField, ex.getMessage());
			}
			validate();
		});
	}

	/**
	 * Clears all seven fields first, so only the errors from this run of RunParameters.validate
	 * are shown.
	 */
	private void validate() {
		ValidationUtils.clearError(warmupField);
		ValidationUtils.clearError(calibrationField);
		ValidationUtils.clearError(validationField);
		ValidationUtils.clearError(wObjMinField);
		ValidationUtils.clearError(nObjField);
		ValidationUtils.clearError(tMaxField);
		ValidationUtils.clearError(outputDirField);
		// Restores the function label before errors are applied, replacing any error icon a
		// previous validation left.
		updateWObjLabel();
		String formatString = "Format : beginning-end;beginning-end";
		// The hint gives the last valid index, for example 366 loaded values give "Max = 365".
		if (fRunParameters.getInputData().isLoaded()) {
			formatString += String.format("\nMax = %d", fRunParameters.getInputData().size() - 1);
		}
		MessageList msgList = fRunParameters.validate();
		// Error messages are routed to fields by their field name; stage fields receive the
		// message and the format hint as two errors.
		if (msgList.has(MessageType.ERROR)) {
			for (Message msg : msgList.getMessages(MessageType.ERROR)) {
				if ("run-parameters.warmup-beginning".equals(msg.getFieldName())) {
					ValidationUtils.addError(warmupField, msg.getMessage());
				} else if ("run-parameters.calibration-stages".equals(msg.getFieldName())) {
					ValidationUtils.addError(calibrationField, msg.getMessage());
					ValidationUtils.addError(calibrationField, formatString);
				} else if ("run-parameters.validations-stages".equals(msg.getFieldName())) {
					ValidationUtils.addError(validationField, msg.getMessage());
					ValidationUtils.addError(validationField, formatString);
				} else if ("run-parameters.wobj-min".equals(msg.getFieldName())) {
					ValidationUtils.addError(wObjMinField, msg.getMessage());
				} else if ("run-parameters.simulations-number".equals(msg.getFieldName())) {
					ValidationUtils.addError(nObjField, msg.getMessage());
				} else if ("run-parameters.max-time".equals(msg.getFieldName())) {
					ValidationUtils.addError(tMaxField, msg.getMessage());
				} else if ("run-parameters.output-directory".equals(msg.getFieldName())) {
					ValidationUtils.addError(outputDirField, msg.getMessage());
				} else if ("run-parameters.wobj-function.".equals(msg.getFieldName())) {
					// A WOBJ-function error replaces the label with an error icon whose tooltip
					// carries the message.
					wObjLabelPane.getChildren().clear();
					ImageView errorImage = new ImageView(new Image(getClass().getResource("resources/red-error-24.png").toString()));
					Tooltip.install(errorImage, new MyTooltip(msg.getMessage(), 0., 60000., 200.));
					wObjLabelPane.getChildren().add(errorImage);
				}
			}
		} else {
			// The format hint becomes a plain tooltip only when the model reports no errors at
			// all.
			ValidationUtils.setTooltipText(calibrationField, formatString);
			ValidationUtils.setTooltipText(validationField, formatString);
		}
	}

	private void updateWObjLabel() {
		wObjLabelPane.getChildren().clear();
		// The label text is the function's toString, shown through HtmlTextBox.
		HtmlTextBox tb = new HtmlTextBox(fRunParameters.getWobjFunction().toString());
		tb.setTranslateY(4.d);
		wObjLabelPane.getChildren().add(tb);
	}

	public AnchorPane getRootPane() {
		return rootPane;
	}
}
