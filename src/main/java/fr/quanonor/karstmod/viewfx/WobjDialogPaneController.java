/*
 * Backs a JavaFX dialog that edits a weighted objective function, either as two standard
 * objectives weighted w and 1 - w or as a typed expression parsed by WobjExpression. initialize
 * fills the function lists and wires listeners. setFunction loads a RunParameters object into the
 * form, and every later edit reruns validate, which enables or disables the OK button. handleOk
 * clears the GlobalObjectiveFunction held in fFunction and refills it from the form, so
 * setFunction must run before OK can be handled. The caller then reads getButtonType and
 * getFunction.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.RunParameters;
import fr.quanonor.karstmod.modele.obj.AbstractObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.BE;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.KGE;
import fr.quanonor.karstmod.modele.obj.KGENP;
import fr.quanonor.karstmod.modele.obj.NSE;
import fr.quanonor.karstmod.modele.obj.ObjectiveFunctionDescriptor;
import fr.quanonor.karstmod.modele.obj.ObjectiveFunctionFactory;
import fr.quanonor.karstmod.modele.obj.RPearson;
import fr.quanonor.karstmod.modele.obj.RSpearman;
import fr.quanonor.karstmod.modele.obj.VE;
import fr.quanonor.karstmod.modele.obj.WobjDataConverter;
import fr.quanonor.karstmod.modele.obj.parser.Part;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.modele.obj.parser.WobjExpression;
import fr.quanonor.karstmod.utils.csv.DoubleRange;
import fr.quanonor.karstmod.viewfx.utils.DecimalFormatter;
import fr.quanonor.karstmod.viewfx.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

public class WobjDialogPaneController {
	/**
	 * Static list shared by both function combo boxes; its order is the order the entries are
	 * shown in.
	 */
	static final List<Fct> FUNCTION_LIST = new ArrayList<>();

	static {
		FUNCTION_LIST.add(new Fct(NSE.class));
		FUNCTION_LIST.add(new Fct(BE.class));
		FUNCTION_LIST.add(new Fct(VE.class));
		FUNCTION_LIST.add(new Fct(KGE.class));
		FUNCTION_LIST.add(new Fct(KGENP.class));
		FUNCTION_LIST.add(new Fct(RPearson.class));
		FUNCTION_LIST.add(new Fct(RSpearman.class));
	}

	@FXML
	private VBox stdBox;
	@FXML
	private ComboBox<Fct> obj1FctComboBox;
	@FXML
	private ComboBox<Varname> obj1VarComboBox;
	@FXML
	private ComboBox<Transform> obj1TransformComboBox;
	@FXML
	private TextField obj1LowField;
	@FXML
	private TextField obj1HighField;
	@FXML
	private Label obj1Label;

	@FXML
	private ComboBox<Fct> obj2FctComboBox;
	@FXML
	private ComboBox<Varname> obj2VarComboBox;
	@FXML
	private ComboBox<Transform> obj2TransformComboBox;
	@FXML
	private TextField obj2LowField;
	@FXML
	private TextField obj2HighField;
	@FXML
	private Label obj2Label;

	@FXML
	private TextField wField;

	@FXML
	private TextArea exprField;

	@FXML
	private Label libErrUserDefined;

	@FXML
	private RadioButton rbStd;

	@FXML
	private RadioButton rbUserDefined;

	@FXML
	private ToggleGroup typeGroup;

	@FXML
	private Button okButton;

	private GlobalObjectiveFunction fFunction;

	private ButtonType fButtonType;

	@FXML
	private void initialize() {
		// Both combo boxes hold the same Fct instances, so either box shows the same choices.
		for (var fct : FUNCTION_LIST) {
			obj1FctComboBox.getItems().add(fct);
			obj2FctComboBox.getItems().add(fct);
		}

		// Rebuilds the transform list for the selected variable, keeping the selected converter
		ChangeListener<Object> obj1Listener = (pObservable, pOldValue, pNewValue) -> {
			Varname varname = obj1VarComboBox.getSelectionModel().getSelectedItem();
			obj1Label.setText(String.format("≤ %s ≤", varname == null ? "?" : varname.getLabel()));
			WobjDataConverter selectedConverter = null;
			// The converter is captured before the list is cleared so the same converter can be
			// reselected for the new variable; for example, IDENTITY stays selected when the
			// variable changes from one entry to another.
			if (obj1TransformComboBox.getSelectionModel().getSelectedIndex() >= 0) {
				selectedConverter = obj1TransformComboBox.getSelectionModel().getSelectedItem().getConverter();
			}
			// The new items are fresh Transform objects, and setValue with one of them selects it
			// because Transform compares converter and variable.
			obj1TransformComboBox.getItems().clear();
			obj1TransformComboBox.getSelectionModel().clearSelection();
			for (WobjDataConverter converter : WobjDataConverter.values()) {
				Transform t = new Transform(varname, converter);
				obj1TransformComboBox.getItems().add(t);
				if (converter.equals(selectedConverter)) {
					obj1TransformComboBox.setValue(t);
				}
			}
		};

		// Same rebuild as obj1Listener, applied to the OBJ2 row.
		ChangeListener<Object> obj2Listener = (pObservable, pOldValue, pNewValue) -> {
			Varname varname = obj2VarComboBox.getSelectionModel().getSelectedItem();
			obj2Label.setText(String.format("≤ %s ≤", varname == null ? "?" : varname.getLabel()));
			WobjDataConverter selectedConverter = null;
			if (obj2TransformComboBox.getSelectionModel().getSelectedIndex() >= 0) {
				selectedConverter = obj2TransformComboBox.getSelectionModel().getSelectedItem().getConverter();
			}
			obj2TransformComboBox.getItems().clear();
			obj2TransformComboBox.getSelectionModel().clearSelection();
			for (WobjDataConverter converter : WobjDataConverter.values()) {
				Transform t = new Transform(varname, converter);
				obj2TransformComboBox.getItems().add(t);
				if (converter.equals(selectedConverter)) {
					obj2TransformComboBox.setValue(t);
				}
			}
		};
		// Each listener is registered on both the function and the variable box, so changing
		// either one rebuilds that row's transform list and label.
		obj1FctComboBox.valueProperty().addListener(obj1Listener);
		obj1VarComboBox.valueProperty().addListener(obj1Listener);
		obj2FctComboBox.valueProperty().addListener(obj2Listener);
		obj2VarComboBox.valueProperty().addListener(obj2Listener);

		obj1LowField.setTextFormatter(new DecimalFormatter());
		obj1HighField.setTextFormatter(new DecimalFormatter());
		obj2LowField.setTextFormatter(new DecimalFormatter());
		obj2HighField.setTextFormatter(new DecimalFormatter());
		// The weight field's formatter is built with 0 and 1, the same span handleOk splits into w
		// and 1 - w.
		wField.setTextFormatter(new DecimalFormatter(0D, 1D));
		// Every input change reruns validate, so the OK button state always reflects the current
		// form.
		ChangeListener<Object> listener = (pObservable, pOldValue, pNewValue) -> {
			validate();
		};
		obj1LowField.textProperty().addListener(listener);
		obj1HighField.textProperty().addListener(listener);
		obj2LowField.textProperty().addListener(listener);
		obj2HighField.textProperty().addListener(listener);
		wField.textProperty().addListener(listener);
		exprField.textProperty().addListener(listener);
		rbStd.selectedProperty().addListener(listener);
		rbUserDefined.selectedProperty().addListener(listener);
		obj1FctComboBox.valueProperty().addListener(listener);
		obj1VarComboBox.valueProperty().addListener(listener);
		obj1TransformComboBox.valueProperty().addListener(listener);
		obj2FctComboBox.valueProperty().addListener(listener);
		obj2VarComboBox.valueProperty().addListener(listener);
		obj2TransformComboBox.valueProperty().addListener(listener);

		// Enables only the section that matches the selected radio button; it is attached to both
		// buttons because selecting one deselects the other in the group.
		ChangeListener<? super Boolean> typeListener = (pObservable, pOldValue, pNewValue) -> {
			exprField.setDisable(rbStd.isSelected());
			stdBox.setDisable(rbUserDefined.isSelected());
			if (rbUserDefined.isSelected()) {
				exprField.requestFocus();
			}
		};
		rbUserDefined.selectedProperty().addListener(typeListener);
		rbStd.selectedProperty().addListener(typeListener);
	}

	/**
	 * Resets the result to CANCEL and rebuilds the variable lists for the given run, then fills
	 * the form from its objective function and applies defaults where nothing was loaded.
	 */
	public void setFunction(RunParameters pRunParameters) {
		fButtonType = ButtonType.CANCEL;
		// The previous selections are kept so they can be restored if the variable is still
		// offered for the new run.
		Varname selectedVarname1 = obj1VarComboBox.getSelectionModel().getSelectedItem();
		Varname selectedVarname2 = obj2VarComboBox.getSelectionModel().getSelectedItem();

		obj1VarComboBox.getItems().clear();
		obj1VarComboBox.getSelectionModel().clearSelection();
		obj2VarComboBox.getItems().clear();
		obj2VarComboBox.getSelectionModel().clearSelection();
		for (Varname var : Varname.values()) {
			// A variable is offered only if the model uses it and the input data has its column.
			if (pRunParameters.getModel().useVar(var) && pRunParameters.getInputData().contains(var.getColumnName())) {
				obj1VarComboBox.getItems().add(var);
				obj2VarComboBox.getItems().add(var);
				if (var == selectedVarname1) {
					obj1VarComboBox.setValue(var);
				}
				if (var == selectedVarname2) {
					obj2VarComboBox.setValue(var);
				}
			}
		}

		// handleOk later clears and refills the object held in this field.
		fFunction = pRunParameters.getWobjFunction();
		if (fFunction.isFromExpression()) {
			rbUserDefined.setSelected(true);
			// An expression-based function is shown as its toString text in the expression area.
			exprField.setText(fFunction.toString());
		} else {
			// Only a two-descriptor function is loaded into the standard form; any other count
			// leaves the standard fields as they were.
			if (fFunction.getDescriptors().size() == 2) {
				rbStd.setSelected(true);
				ObjectiveFunctionDescriptor descriptor1 = fFunction.getDescriptors().get(0);
				ObjectiveFunctionDescriptor descriptor2 = fFunction.getDescriptors().get(1);
				// Fct compares by function name, so this new instance matches the list entry with
				// the same name.
				obj1FctComboBox.setValue(new Fct(descriptor1.getFunctionClass()));
				obj1VarComboBox.setValue(descriptor1.getVarname());
				// The transform is set after the variable because setting the variable fires
				// obj1Listener, which rebuilds the transform list; the equal Transform then
				// selects the rebuilt item.
				obj1TransformComboBox.setValue(new Transform(descriptor1.getVarname(), descriptor1.getConverter()));
				// With no range both fields are emptied; otherwise each bound is shown only when
				// it is non-null, so a range with only a max leaves the low field empty.
				if (descriptor1.getRange() == null) {
					obj1LowField.setText("");
					obj1HighField.setText("");
				} else {
					Double d;
					obj1LowField.setText((d = descriptor1.getRange().min()) == null ? "" : String.valueOf(d));
					obj1HighField.setText((d = descriptor1.getRange().max()) == null ? "" : String.valueOf(d));
				}
				obj2FctComboBox.setValue(new Fct(descriptor2.getFunctionClass()));
				obj2VarComboBox.setValue(descriptor2.getVarname());
				obj2TransformComboBox.setValue(new Transform(descriptor2.getVarname(), descriptor2.getConverter()));
				if (descriptor2.getRange() == null) {
					obj2LowField.setText("");
					obj2HighField.setText("");
				} else {
					Double d;
					obj2LowField.setText((d = descriptor2.getRange().min()) == null ? "" : String.valueOf(d));
					obj2HighField.setText((d = descriptor2.getRange().max()) == null ? "" : String.valueOf(d));
				}
				// Only the first descriptor's weight is shown, because handleOk gives the second
				// objective 1 - w.
				wField.setText(String.valueOf(descriptor1.getWeight()));
			}
		}

		// Defaults apply only where nothing was loaded or restored: NSE, QS and the IDENTITY
		// converter.
		if (obj1FctComboBox.getValue() == null) {
			obj1FctComboBox.setValue(new Fct(NSE.class));
		}
		if (obj2FctComboBox.getValue() == null) {
			obj2FctComboBox.setValue(new Fct(NSE.class));
		}
		if (obj1VarComboBox.getValue() == null) {
			obj1VarComboBox.setValue(Varname.QS);
		}
		if (obj2VarComboBox.getValue() == null) {
			obj2VarComboBox.setValue(Varname.QS);
		}
		if (obj1TransformComboBox.getValue() == null) {
			obj1TransformComboBox.setValue(new Transform(obj1VarComboBox.getValue(), WobjDataConverter.IDENTITY));
		}
		if (obj2TransformComboBox.getValue() == null) {
			obj2TransformComboBox.setValue(new Transform(obj2VarComboBox.getValue(), WobjDataConverter.IDENTITY));
		}

		// Runs once after loading so the OK button state is right before the user edits anything.
		validate();
	}

	/**
	 * Returns "OBJ1" when no function is chosen, the function name followed by "(?)" when there is
	 * no variable, and otherwise the variable label.
	 */
	private Object getObj1Name() {
		if (obj1FctComboBox.getValue() == null) {
			return "OBJ1";
		}
		if (obj1VarComboBox.getValue() == null) {
			return String.format("%s(?)",
					ObjectiveFunctionFactory.createFunction(obj1FctComboBox.getValue().getFctClass()).getFunctionName());
		}
		return obj1VarComboBox.getValue().getLabel();
	}

	private Object getObj2Name() {
		if (obj2FctComboBox.getValue() == null) {
			return "OBJ2";
		}
		if (obj2VarComboBox.getValue() == null) {
			return String.format("%s(?)",
					ObjectiveFunctionFactory.createFunction(obj2FctComboBox.getValue().getFctClass()).getFunctionName());
		}
		return String.format("%s", obj2VarComboBox.getValue().getLabel());
	}

	/**
	 * ko collects any failure; in standard mode every error mark is cleared first and then
	 * re-added, so marks from an earlier pass never linger.
	 */
	private void validate() {
		boolean ko = false;

		if (rbStd.isSelected()) {
			libErrUserDefined.setVisible(false);

			ValidationUtils.clearError(obj1LowField);
			ValidationUtils.clearError(obj1HighField);
			ValidationUtils.clearError(obj2LowField);
			ValidationUtils.clearError(obj2HighField);
			ValidationUtils.clearError(wField);
			ValidationUtils.clearError(obj1FctComboBox);
			ValidationUtils.clearError(obj1VarComboBox);
			ValidationUtils.clearError(obj1TransformComboBox);
			ValidationUtils.clearError(obj2FctComboBox);
			ValidationUtils.clearError(obj2VarComboBox);
			ValidationUtils.clearError(obj2TransformComboBox);

			if (!ValidationUtils.isSet(wField)) {
				ValidationUtils.addError(wField, "w must be set");
				ko = true;
			} else {
				// Commas are replaced so "0,5" parses as 0.5.
				double w = Double.parseDouble(wField.getText().replace(',', '.'));
				// w > 0 means OBJ1 has weight and must be complete, and w < 1 means OBJ2 must be
				// complete; with w = 1 only OBJ1 is checked, with w = 0.3 both are.
				if (w > 0) {
					if (obj1VarComboBox.getSelectionModel().getSelectedIndex() < 0) {
						ValidationUtils.addError(obj1VarComboBox, "OBJ1 variable must be set");
						ko = true;
					}

					if (obj1TransformComboBox.getSelectionModel().getSelectedIndex() < 0) {
						ValidationUtils.addError(obj1TransformComboBox, "OBJ1 transform must be set");
						ko = true;
					}

					// The order of the thresholds is checked only when ValidationUtils.isSet
					// accepts both fields; low 5 and high 5 fails because min >= max.
					if (ValidationUtils.isSet(obj1LowField, obj1HighField)) {
						try {
							double min = Double.parseDouble(obj1LowField.getText().replace(',', '.'));
							double max = Double.parseDouble(obj1HighField.getText().replace(',', '.'));
							if (min >= max) {
								String msg = "OBJ1 low threshold must be lesser than OBJ1 high threshold";
								ValidationUtils.addError(obj1LowField, msg);
								ValidationUtils.addError(obj1HighField, msg);
								ko = true;
							}
						} catch (Exception e) {
							// unparsable thresholds are ignored here
						}
					}
				}
				if (w < 1) {
					if (obj2VarComboBox.getSelectionModel().getSelectedIndex() < 0) {
						ValidationUtils.addError(obj2VarComboBox, "OBJ2 variable must be set");
						ko = true;
					}

					if (obj2TransformComboBox.getSelectionModel().getSelectedIndex() < 0) {
						ValidationUtils.addError(obj2TransformComboBox, "OBJ2 transform must be set");
						ko = true;
					}

					if (ValidationUtils.isSet(obj2LowField, obj2HighField)) {
						try {
							double min = Double.parseDouble(obj2LowField.getText().replace(',', '.'));
							double max = Double.parseDouble(obj2HighField.getText().replace(',', '.'));
							if (min >= max) {
								String msg = "OBJ2 low threshold must be lesser than OBJ2 high threshold";
								ValidationUtils.addError(obj2LowField, msg);
								ValidationUtils.addError(obj2HighField, msg);
								ko = true;
							}
						} catch (Exception e) {
							// unparsable thresholds are ignored here
						}
					}
				}
			}
		} else {
			// In expression mode the text is parsed only to test it, and the parser's message is
			// shown both in the label and as the field's error.
			ValidationUtils.clearError(exprField);
			try {
				WobjExpression.buildExpression(exprField.getText());
				libErrUserDefined.setVisible(false);
			} catch (Exception e) {
				ko = true;
				libErrUserDefined.setVisible(true);
				libErrUserDefined.setText(e.getMessage());
				ValidationUtils.addError(exprField, e.getMessage());
			}
		}

		// OK stays disabled while any check fails, which is what lets handleOk parse without
		// checks of its own.
		okButton.setDisable(ko);
	}

	@FXML
	private void handleCancel() {
		fButtonType = ButtonType.CANCEL;
		// The window is reached through any node in the scene; hiding it ends the dialog with
		// CANCEL.
		obj1Label.getScene().getWindow().hide();
	}

	@FXML
	private void handleOk() {
		// The function is rebuilt from scratch, so nothing from the previous definition survives.
		fFunction.clear();

		if (rbUserDefined.isSelected()) {
			fFunction.setFromExpression(true);
			// The text is parsed again; OK is enabled only after validate parsed this same text
			// without error.
			WobjExpression expr = WobjExpression.buildExpression(exprField.getText());
			for (Part part : expr.getParts()) {
				// Each parsed part becomes one descriptor in the function.
				fFunction.addPart(new ObjectiveFunctionDescriptor(part));
			}

		} else {
			fFunction.setFromExpression(false);
			// validate keeps OK disabled until wField is set, so this parse has text to work on.
			double w = Double.parseDouble(wField.getText().replace(',', '.'));

			DoubleRange r1 = null;
			// A range is built when either bound is set, and the missing side is null; low "2,5"
			// with an empty high gives DoubleRange(2.5, null).
			if (ValidationUtils.isSet(obj1LowField) || ValidationUtils.isSet(obj1HighField)) {
				r1 = new DoubleRange(ValidationUtils.isSet(obj1LowField)
						? Double.valueOf(obj1LowField.getText().replace(',', '.'))
						: null
						, ValidationUtils.isSet(obj1HighField)
								? Double.valueOf(obj1HighField.getText().replace(',', '.'))
								: null);
			}
			DoubleRange r2 = null;
			if (ValidationUtils.isSet(obj2LowField) || ValidationUtils.isSet(obj2HighField)) {
				r2 = new DoubleRange(ValidationUtils.isSet(obj2LowField)
						? Double.valueOf(obj2LowField.getText().replace(',', '.'))
						: null
						, ValidationUtils.isSet(obj2HighField)
								? Double.valueOf(obj2HighField.getText().replace(',', '.'))
								: null);
			}

			// The two objectives share the weight: w = 0.7 gives 0.7 to OBJ1 and 0.3 to OBJ2.
			fFunction.addPart(new ObjectiveFunctionDescriptor(w, obj1FctComboBox.getValue().getFctClass(),
					obj1VarComboBox.getValue(), obj1TransformComboBox.getValue().getConverter(), r1, null));
			fFunction.addPart(new ObjectiveFunctionDescriptor(1D - w, obj2FctComboBox.getValue().getFctClass(),
					obj2VarComboBox.getValue(), obj2TransformComboBox.getValue().getConverter(), r2, null));
		}
		// This is the only place the result becomes OK.
		fButtonType = ButtonType.OK;
		obj1Label.getScene().getWindow().hide();
	}

	public GlobalObjectiveFunction getFunction() {
		return fFunction;
	}

	/**
	 * setFunction sets this to CANCEL and only OK changes it, so closing the window any other way
	 * leaves it CANCEL.
	 */
	public ButtonType getButtonType() {
		return fButtonType;
	}

	/**
	 * Pairs a variable with a converter so the transform box can show the converted variable name;
	 * with no variable the label is empty.
	 */
	static class Transform {
		private final Varname fVarname;
		private final WobjDataConverter fConverter;

		public Transform(Varname pVarname, WobjDataConverter pConverter) {
			fVarname = pVarname;
			fConverter = pConverter;
		}

		public Varname getVarname() {
			return fVarname;
		}

		@Override
		public String toString() {
			if (fVarname == null) {
				return "";
			}
			return fConverter.getVarnameConverter().apply(fVarname);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((fConverter == null) ? 0 : fConverter.hashCode());
			result = prime * result + ((fVarname == null) ? 0 : fVarname.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Transform other = (Transform) obj;
			return Objects.equals(fConverter, other.fConverter) && Objects.equals(fVarname, other.fVarname);
		}

		public WobjDataConverter getConverter() {
			return fConverter;
		}
	}

	/**
	 * Wraps an objective function class for the combo boxes; each toString call builds an instance
	 * through the factory to read its name.
	 */
	static class Fct {
		private final Class<? extends AbstractObjectiveFunction> fFctClass;

		public Fct(Class<? extends AbstractObjectiveFunction> pObjFct) {
			fFctClass = pObjFct;
		}

		public Class<? extends AbstractObjectiveFunction> getFctClass() {
			return fFctClass;
		}

		@Override
		public String toString() {
			return ObjectiveFunctionFactory.createFunction(fFctClass).getFunctionName();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((fFctClass == null) ? 0 : fFctClass.hashCode());
			return result;
		}

		// Two entries are equal when they show the same function name
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Fct other = (Fct) obj;
			return toString().equals(other.toString());
		}
	}

}
