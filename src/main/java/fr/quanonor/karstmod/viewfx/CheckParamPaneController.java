package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;

/**
 * Checkbox view of a boolean parameter, kept in sync with the model.
 */
public class CheckParamPaneController extends AbstractParamPaneController {

    private final CheckBox fCheckBox = new CheckBox();

    public CheckParamPaneController(Parameter pParameter) {
        super();
        // Hidden checkboxes take no layout space.
        fCheckBox.managedProperty().bind(fCheckBox.visibleProperty());
        HtmlTextBox cbTextBox = new HtmlTextBox(pParameter.getHtmlLabel());
        // Shifts the label away from the box.
        cbTextBox.setTranslateX(5.0);    // horizontal gap between checkbox and its label
        // Keeps the label text following the parameter's label.
        pParameter.htmlLabelProperty().addListener((pObservable, pOldValue, pNewValue) -> cbTextBox.setLabel(pNewValue));
        fCheckBox.setGraphic(cbTextBox);
        fCheckBox.setPrefHeight(27.0);
        // Setup two way binding between model property and checkbox property
        fCheckBox.selectedProperty().bindBidirectional(pParameter.selectedProperty());
        // Runs on both user clicks and model changes.
        pParameter.selectedProperty().addListener((pObservable, pOldValue, pNewValue) -> {
            cbTextBox.setTextColor(StylesV2.getDefaultParamColor(pParameter.isSelected()));
            // validate other panes that could be affected
            validateChained();
        });
        // bind visibility with parent(s) visibility
        pParameter.getParentsHandler().addActiveListener(observable -> fCheckBox.setVisible(pParameter.getParentsHandler().isActive()));
        // init text color
        cbTextBox.setTextColor(StylesV2.getDefaultParamColor(pParameter.isSelected()));
        // init visible
        fCheckBox.setVisible(pParameter.isActivable() && pParameter.getParentsHandler().isActive());
    }

    @Override
    public Node getRootNode() {
        return fCheckBox;
    }

    @Override
    public void validate() {
        // nothing to do
    }
}
