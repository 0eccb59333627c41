/*
 * Holds the settings of a model run as JavaFX properties: the warm-up start index, the calibration
 * and validation stage text, the simulation count, the maximum time, the minimal WOBJ value, the
 * global objective function and the output directory. Each stage text property has a listener that
 * reparses it into an observable list of StageBounds, bounded by the last input-data row. Whenever
 * the input data notifies, initStages fills in default stages or re-sets the current text, so the
 * lists are rebuilt against the new data size, and then fitStages normalises them. validate
 * reports problems tagged by property key, and save and load round-trip the settings through a
 * Properties object.
 */
package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.ObjectiveFunctionDescriptor;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;

public class RunParameters  {

	/**
	 * Common prefix for every key below. WOBJ_FUNCTION ends with a dot because it is passed as a
	 * prefix to the objective function's own save and load.
	 */
	private static final String PREFIXE = "run-parameters.";

	public static final String WARMUP_BEGINNING = PREFIXE + "warmup-beginning";

	public static final String CALIBRATION = PREFIXE + "calibration-stages";

	public static final String VALIDATION = PREFIXE + "validations-stages";

	public static final String SIMULATION_NUMBER = PREFIXE + "simulations-number";

	public static final String MAX_TIME = PREFIXE + "max-time";

	public static final String WOBJ_MIN = PREFIXE + "wobj-min";

	public static final String WOBJ_FUNCTION = PREFIXE + "wobj-function.";

	public static final String OUTPUT_DIRECTORY = PREFIXE + "output-directory";

	/**
	 * Row index at which the warm-up stage starts. validate requires it to be at least the I/O
	 * shift and no later than the first calibration or validation stage.
	 */
	private final ObjectProperty<Integer> fWarmupBeginningProperty;

	/**
	 * Text form of the calibration stages, which its listener parses into fCalibrationStages. save
	 * writes this text, not the list.
	 */
	private final StringProperty fCalibrationStagesProperty;

	private final StringProperty fValidationStagesProperty;

	private final SimpleObjectProperty<Integer> fSimulationNumberProperty;

	private final SimpleObjectProperty<Integer> fMaxTimeProperty;

	private final ObjectProperty<Double> fWobjMinProperty;

	private final GlobalObjectiveFunction fWobjFunction;

	private final StringProperty fOutputDirectoryProperty;

	/**
	 * Unlike the other numeric settings it starts with no value, and validate, save and load do
	 * not touch it.
	 */
	private final SimpleObjectProperty<Integer> fCalibParamsNumberProperty;

	/**
	 * Rebuilt by the listener on fCalibrationStagesProperty and exposed only through read-only
	 * views.
	 */
	private final ReadOnlyListWrapper<StageBounds> fCalibrationStages;

	private final ReadOnlyListWrapper<StageBounds> fValidationStages;

	private final InputData fInputData;

	private final Model fModel;

	public RunParameters(Model pModel, InputData pInputData) {

		fInputData = pInputData;

		fModel = pModel;

		// Runs initStages every time the input data notifies, so stages and warm-up start are
		// rechecked after each data change.
		fInputData.addListener(pObservable -> initStages());

		fWarmupBeginningProperty = new SimpleObjectProperty<Integer>(0);

		fCalibrationStagesProperty = new SimpleStringProperty();

		fValidationStagesProperty = new SimpleStringProperty();

		fSimulationNumberProperty = new SimpleObjectProperty<Integer>(1000);

		fMaxTimeProperty = new SimpleObjectProperty<Integer>(30);

		fWobjMinProperty = new SimpleObjectProperty<Double>(0.4D);

		fWobjFunction = new GlobalObjectiveFunction();

		fOutputDirectoryProperty = new SimpleStringProperty(".");

		fCalibParamsNumberProperty = new SimpleObjectProperty<Integer>();

		fCalibrationStages = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

		fValidationStages = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

		(fCalibrationStagesProperty).addListener(((pObservable, pOldValue, pNewValue) ->
			{
				// Par securite
				fCalibrationStages.clear();	
				try {
					// The upper bound passed is size - 1, the last valid row index. On a
					// ParseException the list is left empty, because it was cleared just above.
					fCalibrationStages.addAll( StageUtils.parse(fCalibrationStagesProperty.get(), fInputData.size() - 1));
				} catch (ParseException e) {

				}
			}));

		(fValidationStagesProperty).addListener(((pObservable, pOldValue, pNewValue) ->
			{
				// Par securite
				fValidationStages.clear();
				try {
					// Same parsing as for calibration, against the same last row index.
					fValidationStages.addAll( StageUtils.parse(fValidationStagesProperty.get(), fInputData.size() - 1));
				} catch (ParseException e) {

				}	
			}));
	}

	/**
	 * Does nothing while the input data is empty. Otherwise it resets an out-of-range warm-up
	 * start, makes sure both stage texts are set and passed through the listeners again, and ends
	 * with fitStages.
	 */
	private void initStages() {

		if (!fInputData.isEmpty()) {

			int n = fInputData.size();

			// A warm-up start at or past the row count cannot fit the new data, so it falls back
			// to row 0.
			if((getWarmupBeginning() == null) || (getWarmupBeginning() >= fInputData.size())) {

				setWarmupBeginning(0);
			}

			// /!\ par securite, permet de s assurer que les listeners de ces proprietes sont bien mis a jour
			if((fCalibrationStagesProperty.get() == null) || (fCalibrationStagesProperty.get().trim().length() == 0)) {

				fCalibrationStagesProperty.set("");
				// The default calibration runs from n/4 to n/2 using integer division; for
				// example, n = 100 gives "25-50;".
				fCalibrationStagesProperty.set((n / 4) + "-" + (n / 2) + ";");

			} else {

				String old = fCalibrationStagesProperty.get();
				fCalibrationStagesProperty.set("");
				fCalibrationStagesProperty.set(old);

			}


			if((fValidationStagesProperty.get() == null) || (fValidationStagesProperty.get().trim().length() == 0)) {

				fValidationStagesProperty.set("");
				// The default validation starts one row after the default calibration end and ends
				// at the last row; for example, n = 100 gives "51-99;".
				fValidationStagesProperty.set(((n / 2) + 1) + "-" + (n - 1) + ";");

			} else {

				String old = fValidationStagesProperty.get();
				fValidationStagesProperty.set("");
				fValidationStagesProperty.set(old);
			}

			fitStages();
		}
	}

	/**
	 * Sorts both lists, lets StageUtils.computeStages adjust them together, then writes their
	 * formatted text back into the string properties. When that text differs from the current
	 * text, the listeners clear and reparse the lists from it, so each list and its text stay
	 * consistent.
	 */
	public void fitStages() {
		Collections.sort(fCalibrationStages);
		Collections.sort(fValidationStages);

		StageUtils.computeStages(fCalibrationStages, fValidationStages);

		fCalibrationStagesProperty.set(StageUtils.format(fCalibrationStages));
		fValidationStagesProperty.set(StageUtils.format(fValidationStages));
	}

	public ObjectProperty<Integer> warmupBeginningProperty() {
		return fWarmupBeginningProperty;
	}

	/**
	 * Returns a read-only view, so callers change stages only through calibrationStagesProperty,
	 * validationStagesProperty or fitStages.
	 */
	public ReadOnlyListProperty<StageBounds> getCalibrationStages() {

		return fCalibrationStages.getReadOnlyProperty();
	}

	public ReadOnlyListProperty<StageBounds> getValidationStages() {

		return fValidationStages.getReadOnlyProperty();
	}

	public ObjectProperty<Integer> nObjProperty() {

		return fSimulationNumberProperty;
	}

	public ObjectProperty<Integer> maxTimeProperty() {

		return fMaxTimeProperty;
	}

	public ObjectProperty<Double> wobjMinProperty() {

		return fWobjMinProperty;
	}

	public StringProperty outputDirectoryProperty() {

		return fOutputDirectoryProperty;
	}

	public ObjectProperty<Integer> calibParamsNumberProperty() {

		return fCalibParamsNumberProperty;
	}

	public Integer getNObj() {

		return fSimulationNumberProperty.getValue();
	}

	public void setSimulationNumber(Integer pSimulationNumber) {
		fSimulationNumberProperty.setValue(pSimulationNumber);
	}

	public Integer getMaxTime() {
		return fMaxTimeProperty.getValue();
	}

	public void setMaxTime(Integer pMaxTime) {
		fMaxTimeProperty.set(pMaxTime);
	}


	public Double getWobjMin() {

		return fWobjMinProperty.get();
	}

	public void setWobjMin(Double pWobjMin) {
		fWobjMinProperty.set(pWobjMin);
	}

	public GlobalObjectiveFunction getWobjFunction() {

		return fWobjFunction;
	}

	public String getOutputDirectory() {
		return fOutputDirectoryProperty.get();
	}

	public void setOutputDirectory(String pOutputDirectory) {

		fOutputDirectoryProperty.set(pOutputDirectory);
	}

	public Integer getCalibParamsNumber() {

		return fCalibParamsNumberProperty.get();
	}

	public void setCalibParamsNumber(Integer pCalibParamsNumber) {
		fCalibParamsNumberProperty.set(pCalibParamsNumber);
	}

	public Integer getWarmupBeginning() {

		return fWarmupBeginningProperty.get();
	}

	public void setWarmupBeginning(Integer pWarmupBeginning) {
		fWarmupBeginningProperty.set(pWarmupBeginning);
	}

	/**
	 * Collects every problem instead of stopping at the first, and tags each error with the key of
	 * the setting it concerns. It has side effects: it may create the output directory, and it
	 * briefly creates and deletes a file inside it.
	 */
	public MessageList validate() {

		final MessageList msgList = new MessageList();

		if(getWarmupBeginning() == null) {

			msgList.addError("The beginning of the warmup stage must be set", WARMUP_BEGINNING);

		} else if(getWarmupBeginning() < 0) {

			msgList.addError("The beginning of the warmup stage must be positive", WARMUP_BEGINNING);

		} else if (fInputData.isLoaded() && (getWarmupBeginning() >= fInputData.size())) {

			msgList.addError("The beginning of the warmup stage must be lesser than the data size", WARMUP_BEGINNING);

		} else if(getWarmupBeginning() < fInputData.getIOShift()) {

			msgList.addError(String.format("The beginning of the warm-up stage (%d) can not be smaller than the I/O shift (%d)", getWarmupBeginning(), fInputData.getIOShift()), WARMUP_BEGINNING);
		}
		
		if(getCalibrationStages() == null || getCalibrationStages().isEmpty()) {

			msgList.addError("The calibration stage must be set", CALIBRATION);
		}

		if (getValidationStages() != null && !getValidationStages().isEmpty()) {

			// Becomes true once any in-range validation stage has at least one finite QOBSS value.
			// The break leaves only the inner loop, and a stage whose end is past the data is
			// skipped for this check.
			boolean containsData = false;
			for(StageBounds stage : getValidationStages()) {

				if(stage.getFin() >= fInputData.size()) {

					msgList.addError("The validation stage end is greater than the data size", VALIDATION);
				} else {

					for(int i= stage.getDebut() ; i <= stage.getFin() ; i++) {
						if(Double.isFinite(fInputData.get(ColumnName.QOBSS, i))) {
							containsData = true;
							break;
						}
					}
				}
			}
			if(!containsData) {
				msgList.addError("The validation stage contains no data", VALIDATION);
			}
		}

		if(getWarmupBeginning() != null) { // deja valide

			if(getCalibrationStages() != null && !getCalibrationStages().isEmpty()) {

				// Compares the warm-up start with the start that StageUtils.beginningOf gives for
				// the list. Both keys get an error, so each related setting shows it.
				if(getWarmupBeginning() > StageUtils.beginningOf(getCalibrationStages())) {

					msgList.addError("The beginning of the warmup stage must be lesser than the beginning of the calibration stage", WARMUP_BEGINNING);
					msgList.addError("The beginning of the calibration stage must be greater than the beginning of the warmup stage", CALIBRATION);
				}

				// When endOf returns null, the size check is skipped.
				Integer end = StageUtils.endOf(getCalibrationStages());
				if (( end != null) && (end >= fInputData.size())) {

					msgList.addError("The end of the calibration stage must be lesser than the data size", CALIBRATION);
				}

			}

			if(getValidationStages() != null && !getValidationStages().isEmpty()) {

				if(getWarmupBeginning() > StageUtils.beginningOf(getValidationStages())) {

					msgList.addError("The beginning of the warmup stage must be lesser than the beginning of the validation stage", WARMUP_BEGINNING);
					msgList.addError("The beginning of the validation stage must be greater than the beginning of the warmup stage", VALIDATION);
				}

				Integer end = StageUtils.endOf(getValidationStages());
				if ((end != null) && (end >= fInputData.size())) {

					msgList.addError("The end of the validation stage must be lesser than the data size", VALIDATION);
				}

			}
		}

		if(getNObj() == null) {

			msgList.addError("The simulation number must be set", SIMULATION_NUMBER);

		} else if( getNObj() <= 0) {

			msgList.addError("The simulation number must be positive", SIMULATION_NUMBER);
		}

		if(getMaxTime() == null) {

			msgList.addError("The maximum time must be set", MAX_TIME);

		} else if( getMaxTime() <= 0) {

			msgList.addError("The maximum time  must be positive", MAX_TIME);
		}


		// NaN counts as unset. Only the upper bound of 1 is enforced; no lower bound is checked.
		if(getWobjMin() == null || Double.isNaN(getWobjMin())) {

			msgList.addError("The minimal WOBJ value must be set", WOBJ_MIN);

		} else if(getWobjMin() > 1) {

			msgList.addError("The minimal WOBJ value must be lower than or equal to 1", WOBJ_MIN);
		}

		if(getWobjFunction() == null || getWobjFunction().getActivePartNumber() == 0) {

			msgList.addError("The WOBJ function value must be set", WOBJ_FUNCTION);
		}

		// Checks only descriptors with a non-zero weight. The variable must be used by the model,
		// and only when it is does the input data need its column.
		for(ObjectiveFunctionDescriptor descriptor : getWobjFunction().getDescriptors()) {

			if (descriptor.getWeight() != 0) {

				if (!getModel().useVar(descriptor.getVarname())) {

					msgList.addError("The WOBJ function uses an inactive element: " + descriptor.getVarname().getLabel(), WOBJ_FUNCTION);

				} else if (!getInputData().contains(descriptor.getVarname().getColumnName())) {

					msgList.addError("The WOBJ function uses a missing element in the input data: " + descriptor.getVarname().getLabel(), WOBJ_FUNCTION);
				}
			}
		}

		// A null output directory skips every directory check.
		if(getOutputDirectory() != null) {

			File d = new File(getOutputDirectory());
			if(!d.exists()) {
				if (!d.mkdirs()) {
					msgList.addError("Unable to create the output directory", OUTPUT_DIRECTORY);

				}
			} else {
				if(d.isFile()) {
					msgList.addError("The output directory must not be set to an existing file", OUTPUT_DIRECTORY);
				}
			}

			// Existence is tested again because mkdirs above may have just created the directory.
			if(d.exists() && d.isDirectory()) {

				// Check that a file can be written in the directory
				byte[] b = new byte[19];
				Arrays.fill(b, (byte) 65);
				// The probe name is built from a fixed byte array plus ".csv". createNewFile
				// returns false when a file of that name already exists, and that case is also
				// reported as an error.
				final File f = new File(getOutputDirectory(), new String(b) + ".csv");
				try {
					if (!f.createNewFile()) {
						msgList.addError("Unable to create the output files in the output directory", OUTPUT_DIRECTORY);
					} else {
						// Removes the probe, so validation leaves at most the directory behind.
						f.delete();
					}
				} catch (IOException e) {
					msgList.addError("Unable to create the output files in the output directory", OUTPUT_DIRECTORY);
				}
			}
		}

		return msgList;
	}

	/**
	 * Writes each setting as text, with "" for a null number. The stages are stored in their text
	 * form, and the objective function writes its own keys under the WOBJ_FUNCTION prefix.
	 */
	public void save(Properties pProperties) {

		pProperties.put(WARMUP_BEGINNING, getWarmupBeginning()== null ? "" : String.valueOf(getWarmupBeginning()));

		String calibrationStages = fCalibrationStagesProperty.get();
		pProperties.put(CALIBRATION, calibrationStages == null ? "" : String.valueOf(calibrationStages));

		String validationStages = fValidationStagesProperty.get();
		pProperties.put(VALIDATION, validationStages == null ? "" : String.valueOf(validationStages));

		pProperties.put(SIMULATION_NUMBER, getNObj()== null ? "" : String.valueOf(getNObj()));
		pProperties.put(MAX_TIME, getMaxTime()== null ? "" : String.valueOf(getMaxTime()));
		pProperties.put(WOBJ_MIN, getWobjMin()== null ? "" : String.valueOf(getWobjMin()));

		pProperties.put(OUTPUT_DIRECTORY, getOutputDirectory());

		getWobjFunction().save(pProperties, WOBJ_FUNCTION);
	}

	public void load(Properties pProperties) throws Exception {

		// All seven plain keys must exist before any value is applied, so a missing key throws
		// without partly changing the settings. The objective-function keys are not part of this
		// check.
		for(String key : new String[] {WARMUP_BEGINNING, CALIBRATION, VALIDATION, SIMULATION_NUMBER, MAX_TIME, WOBJ_MIN, OUTPUT_DIRECTORY }) {

			if(!pProperties.containsKey(key)) {

				throw  new Exception (Messages.getString("JRunParams.17") + " : " + key);
			}
		}

		setWarmupBeginning(Integer.valueOf(pProperties.getProperty(WARMUP_BEGINNING)));
		// Setting the stage text fires the listeners, which parse it against the current input
		// data size.
		fCalibrationStagesProperty.set(pProperties.getProperty(CALIBRATION));
		fValidationStagesProperty.set(pProperties.getProperty(VALIDATION));
		setWobjMin(Double.valueOf(pProperties.getProperty(WOBJ_MIN)));
		setMaxTime(Integer.valueOf(pProperties.getProperty(MAX_TIME)));
		setSimulationNumber(Integer.valueOf(pProperties.getProperty(SIMULATION_NUMBER)));

		setOutputDirectory(pProperties.getProperty(OUTPUT_DIRECTORY));

		fWobjFunction.load(pProperties, WOBJ_FUNCTION);
	}
	
	public InputData getInputData() {
		return fInputData;
	}

	public StringProperty calibrationStagesProperty() {
		return fCalibrationStagesProperty;
	}

	public StringProperty validationStagesProperty() {
		return fValidationStagesProperty;
	}
	
	public Model getModel() {
		return fModel;
	}

	/**
	 * Runs a full validate, including its directory side effects, and is true only when no message
	 * is of type ERROR.
	 */
	public boolean isValid() {
		return !validate().has(MessageType.ERROR);
	}
}
