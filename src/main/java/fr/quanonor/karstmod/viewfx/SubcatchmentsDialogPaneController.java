/*
 * Backs the subcatchments pane, where each subcatchment is a grid row holding a number label, a
 * proportion field, a temperature-shift field and a delete button, mirrored by an entry in
 * fSubcatchments. setSnowRoutine clears the rows and rebuilds them from the routine's table. Every
 * add, delete or text edit reruns validate, which disables OK unless all values are present and
 * parse, no proportion is zero and the proportions sum to 1. handleOk writes the rows back into
 * the routine's table and records OK for SubcatchmentsDialog to read.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.SnowRoutine;
import fr.quanonor.karstmod.run.routine.SubcatchmentTable;
import fr.quanonor.karstmod.viewfx.utils.DecimalFormatter;
import fr.quanonor.karstmod.viewfx.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class SubcatchmentsDialogPaneController {

	@FXML private GridPane grid;
	@FXML private Label errorLabel;
	@FXML private Button okButton;
	
	private SnowRoutine fSnowRoutine;
	private ButtonType fButtonType;
	/**
	 * List entry i always sits in grid row i + 1, with row 0 left to the pane's own content;
	 * handleAddSubcatchment and deleteRow keep list positions and row indexes in step.
	 */
	private List<Subcatchment> fSubcatchments;

	public SubcatchmentsDialogPaneController() {}
	
	@FXML
	private void initialize() {
		fSubcatchments = new ArrayList<>();
		// Tying managed to visible means the label takes no layout space while hidden.
		errorLabel.managedProperty().bindBidirectional(errorLabel.visibleProperty());
		errorLabel.setVisible(false);
		// The list is still empty here, so this pass leaves OK enabled.
		validate();
	}
	
	public void setSnowRoutine(SnowRoutine pSnowRoutine) {
		fSnowRoutine = pSnowRoutine;
		// Reset on each opening so an earlier OK does not carry over; the loop below then removes
		// grid rows from the last one down to row 1, keeping row 0.
		fButtonType = ButtonType.CANCEL;
		// delete existing rows
		for (int i = grid.getRowCount(); i >= 2; i--)
			deleteRow(i-1);
		if (!pSnowRoutine.getSubcatchmentTable().isEmpty()) {
			for (int i = 0; i < pSnowRoutine.getSubcatchmentTable().size(); i++) {
				// Each call appends a blank row, so fSubcatchments.get(i) is the row just added;
				// setting its text fires the validation listeners.
				handleAddSubcatchment();
				fSubcatchments.get(i).proportionField().setText(String.valueOf(pSnowRoutine.getSubcatchmentTable().getProportion(i)));
				fSubcatchments.get(i).tempShiftField().setText(String.valueOf(pSnowRoutine.getSubcatchmentTable().getTempShift(i)));
			}
		}
		// Also needed when the table is empty, since then no listener fired.
		validate();
	}
	
	@FXML
	private void handleAddSubcatchment() {
		Subcatchment subcatchment = new Subcatchment(new Label(), new TextField(), new TextField(), new Button());
		subcatchment.numLabel().setText(String.valueOf(fSubcatchments.size()+1));
		// Bounds handed to DecimalFormatter: 0 to 1 for proportions, -100 to 100 for temperature
		// shifts.
		subcatchment.proportionField().setTextFormatter(new DecimalFormatter(0, 1));
		subcatchment.tempShiftField().setTextFormatter(new DecimalFormatter(-100, 100));
		subcatchment.removeButton().setGraphic(new ImageView(new Image(getClass().getResourceAsStream("resources/delete.png"))));
		subcatchment.removeButton().setTooltip(new Tooltip("Delete"));
		// The row is read when the button is clicked, not captured here, because deleting an
		// earlier row moves this button up one row.
		subcatchment.removeButton().setOnAction(e -> {
			deleteRow(GridPane.getRowIndex(subcatchment.removeButton()));
		});
		fSubcatchments.add(subcatchment);
		// The new size is the grid row: the first subcatchment goes to row 1, the second to row 2.
		int rowNum = fSubcatchments.size();
		grid.add(subcatchment.numLabel(), 0, rowNum);
		grid.add(subcatchment.proportionField(), 1, rowNum);
		grid.add(subcatchment.tempShiftField(), 2, rowNum);
		grid.add(subcatchment.removeButton(), 3, rowNum);
		// listeners
		ChangeListener<Object> listener = (pObservable, pOldValue, pNewValue) -> validate();
		subcatchment.proportionField().textProperty().addListener(listener);
		subcatchment.tempShiftField().textProperty().addListener(listener);
		// The new row is blank, so OK becomes disabled until it is filled.
		validate();
	}
	
	private void validate() {
		
		// Vérifier que pour chaque sous-bassin les valeurs sont OK
		// Globalement vérifier que la somme des proportions fournit 1.
		
		boolean ko = false;
		// Blank fields are counted as missing rather than marked as errors, and that message is
		// shown only when the sum check passes.
		boolean missing = false;
		errorLabel.setText("");
		errorLabel.setVisible(false);
		SubcatchmentTable tab = new SubcatchmentTable();
		if (fSubcatchments.isEmpty()) {
			tab.setRows();
		} else {
			double propSum = 0;
			for (Subcatchment sc : fSubcatchments) {
				// Marks from the previous pass are cleared before each field is rechecked.
				ValidationUtils.clearError(sc.proportionField);
				ValidationUtils.clearError(sc.tempShiftField);
				if (sc.proportionField().getText().isBlank()) {
					missing = true;
				} else {
					try {
						// A comma is accepted as decimal separator, so "0,25" parses as 0.25.
						double prop = Double.parseDouble(sc.proportionField().getText().replace(',', '.'));
						if (prop == 0.) {
							ValidationUtils.addError(sc.proportionField(), "0 is not a valid value");
							ko = true;
						} else {
							propSum += prop;
						}
					} catch (NumberFormatException e) {
						ValidationUtils.addError(sc.proportionField(), "Bad numeric format");
						ko = true;
					}
				}
				if (sc.tempShiftField().getText().isBlank()) {
					missing = true;
				} else {
					try {
						Double.parseDouble(sc.tempShiftField().getText().replace(',', '.'));
					} catch (NumberFormatException e) {
						ValidationUtils.addError(sc.tempShiftField(), "Bad numeric format");
						ko = true;
					}
				}
			}
			// The tolerance absorbs rounding: 0.1 + 0.2 + 0.7 is not exactly 1 in doubles but
			// passes. The sum check comes first, so with proportions 0.5 and a blank one the
			// message is about the sum, not the missing value.
			if (!ko && Math.abs(propSum-1.) > 1E-7) {
				errorLabel.setVisible(true);
				errorLabel.setText("The sum of proportions must be equal to 1");
				ko = true;
			} else if (!ko && missing) {
				errorLabel.setVisible(true);
				errorLabel.setText("All values are required");
				ko = true;
			}
		}
		// With no rows, ko stays false and OK stays enabled.
		okButton.setDisable(ko);
	}

	/**
	 * row is a grid row index of at least 1; its list entry is at row - 1.
	 */
	private void deleteRow(int row) {
		Set<Node> deleteNodes = new HashSet<>();
		for (Node child : grid.getChildren()) {
			Integer rowIndex = GridPane.getRowIndex(child);
			// GridPane treats a child without a row index as row 0.
			int r = rowIndex == null ? 0 : rowIndex;
			// Rows below the deleted one move up one; the doomed nodes are collected in a set and
			// removed after the loop so the child list is not changed while being iterated.
			if (r > row) {
				GridPane.setRowIndex(child, r-1);
			} else if (r == row) {
				deleteNodes.add(child);
			}
		}
		grid.getChildren().removeAll(deleteNodes);
		fSubcatchments.remove(row-1);
		// Labels are renumbered from their new row index: deleting row 2 of 3 turns the old third
		// row's label into "2".
		for (Subcatchment subcatchment : fSubcatchments)
			subcatchment.numLabel().setText(String.valueOf(GridPane.getRowIndex(subcatchment.numLabel())));
		validate();
	}
	
	@FXML
	private void handleCancel() {
		fButtonType = ButtonType.CANCEL;
		// Hiding the window ends showAndWait in SubcatchmentsDialog.showDialog.
		grid.getScene().getWindow().hide();
	}
	
	@FXML
	private void handleOk() {
		try {
			// With no rows, the table's setRows is called with no arguments.
			if (fSubcatchments.isEmpty()) {
				fSnowRoutine.getSubcatchmentTable().setRows();
			} else {
				SubcatchmentTable.Row[] rows = new SubcatchmentTable.Row[fSubcatchments.size()];
				for (int i = 0; i < fSubcatchments.size(); i++) {
					// Parsed with the same comma rule as validate; any exception here is printed,
					// leaving the window open and the button type unchanged.
					rows[i] = new SubcatchmentTable.Row(
							Double.parseDouble(fSubcatchments.get(i).proportionField().getText().replace(',', '.')),
							Double.parseDouble(fSubcatchments.get(i).tempShiftField().getText().replace(',', '.'))
							);
				}
				fSnowRoutine.getSubcatchmentTable().setRows(rows);
			}
			// Set only after the table has been updated.
			fButtonType = ButtonType.OK;
			grid.getScene().getWindow().hide();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public ButtonType getButtonType() { return fButtonType; }
	
	/**
	 * Holds the four controls of one grid row.
	 */
	private static class Subcatchment {
		private final Label numLabel;
		private final TextField proportionField;
		private final TextField tempShiftField;
		private final Button removeButton;
		
		public Subcatchment(Label pNumLabel, TextField pProportionField, TextField pTempShiftField, Button pRemoveButton) {
			this.numLabel = pNumLabel;
			this.proportionField = pProportionField;
			this.tempShiftField = pTempShiftField;
			this.removeButton = pRemoveButton;
		}

		public Label numLabel() { return numLabel; }
		public TextField proportionField() { return proportionField; }
		public TextField tempShiftField() { return tempShiftField; }
		public Button removeButton() { return removeButton; }
		
	}

}
