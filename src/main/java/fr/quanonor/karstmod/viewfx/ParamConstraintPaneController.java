/*
 * Binds one parameter's constraint to a small editor: a checkbox for the constraint's selected
 * flag and three radio buttons for equal, at most and at least, each labelled with the parameter's
 * HTML label. setParameter wires listeners both ways, from radio selection to the constraint type
 * and from type changes back to the radios, then shows the current type. Label colours mark the
 * choice in effect, and the row is shown only while the constraint's parents handler is active.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterConstraint;
import fr.quanonor.karstmod.modele.ParameterConstraintType;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

public class ParamConstraintPaneController {

    @FXML
    private CheckBox checkBox;
    @FXML
    private RadioButton rbEqual;
    @FXML
    private RadioButton rbLesser;
    @FXML
    private RadioButton rbGreater;
    @FXML
    private ToggleGroup constraintGroup;
    @FXML
    private HBox box;

    private HtmlTextBox fEqualField;
    private HtmlTextBox fLesserField;
    private HtmlTextBox fGreaterField;
    private ParameterConstraint fConstraint;

    @FXML
    private void initialize() {
        // A hidden box also drops out of layout, since managed follows visible.
        box.managedProperty().bind(box.visibleProperty());
    }

    public void setParameter(Parameter pParameter) {
        fConstraint = pParameter.getConstraint();

        fEqualField = new HtmlTextBox("= " + fConstraint.getParameter().getHtmlLabel());
        fLesserField = new HtmlTextBox("\u2264 " + fConstraint.getParameter().getHtmlLabel());
        fGreaterField = new HtmlTextBox("\u2265 " + fConstraint.getParameter().getHtmlLabel());
        fEqualField.setTranslateX(5);
        fLesserField.setTranslateX(5);
        fGreaterField.setTranslateX(5);
        rbEqual.setGraphic(fEqualField);
        rbLesser.setGraphic(fLesserField);
        rbGreater.setGraphic(fGreaterField);
        // Each preferred width is the label's measured width plus 10 pixels, leaving room for the
        // 5-pixel translateX shift, which layout does not count.
        fEqualField.setPrefWidth(fEqualField.getComputedWidth() + 10);
        fLesserField.setPrefWidth(fLesserField.getComputedWidth() + 10);
        fGreaterField.setPrefWidth(fGreaterField.getComputedWidth() + 10);
        // The listener is added before the bidirectional bind. If that bind's initial copy of the
        // constraint's selected value changes the box, the radios' disabled state is updated too.
        checkBox.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            boolean disable = !newValue;
            rbEqual.setDisable(disable);
            rbLesser.setDisable(disable);
            rbGreater.setDisable(disable);
        });

        checkBox.selectedProperty().bindBidirectional(fConstraint.selectedProperty());

        // When the parents' active state changes, the row is shown or hidden and the label colours
        // are recomputed.
        fConstraint.getParentsHandler().addActiveListener(observable -> {
            box.setVisible(fConstraint.getParentsHandler().isActive());
            majLabelColors();
        });

        fConstraint.addListener(o -> majLabelColors());

        // Keeps the radios in step with type changes made outside this pane.
        fConstraint.typeProperty().addListener((observable, oldValue, newValue) -> {
            switch (fConstraint.getType()) {
                case EQUAL:
                    rbEqual.setSelected(true);
                    break;
                case LESSER:
                    rbLesser.setSelected(true);
                    break;
                case GREATER:
                    rbGreater.setSelected(true);
                    break;
                default:
                    break;
            }
            majLabelColors();
        });

        // Only a newly selected button writes the type; a change to false is ignored, so
        // deselecting a button never changes the type.
        rbEqual.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            if (newValue) {
                fConstraint.setType(ParameterConstraintType.EQUAL);
            }
        });

        rbLesser.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            if (newValue) {
                fConstraint.setType(ParameterConstraintType.LESSER);
            }
        });

        rbGreater.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            if (newValue) {
                fConstraint.setType(ParameterConstraintType.GREATER);
            }
        });

        // The initial selection runs after the listeners exist, so the chosen button also writes
        // the same type back to the constraint.
        switch (fConstraint.getType()) {
            case EQUAL:
                rbEqual.setSelected(true);
                break;
            case LESSER:
                rbLesser.setSelected(true);
                break;
            case GREATER:
                rbGreater.setSelected(true);
                break;
            default:
                break;
        }
        box.setVisible(fConstraint.getParentsHandler().isActive());
    }

    /**
     * A label gets COLOR_DEFAULT only when the constraint is active and its type matches that
     * label. For example, an active LESSER constraint colours only the ≤ label this way and leaves
     * the other two in COLOR_PARAMETER_NOT_SELECTED. An inactive constraint puts all three in that
     * colour.
     */
    private void majLabelColors() {
        fEqualField.setTextColor(fConstraint.isActive() && fConstraint.getType() == ParameterConstraintType.EQUAL ? StylesV2.COLOR_DEFAULT : StylesV2.COLOR_PARAMETER_NOT_SELECTED);
        fLesserField.setTextColor(fConstraint.isActive() && fConstraint.getType() == ParameterConstraintType.LESSER ? StylesV2.COLOR_DEFAULT : StylesV2.COLOR_PARAMETER_NOT_SELECTED);
        fGreaterField.setTextColor(fConstraint.isActive() && fConstraint.getType() == ParameterConstraintType.GREATER ? StylesV2.COLOR_DEFAULT : StylesV2.COLOR_PARAMETER_NOT_SELECTED);
    }

}
