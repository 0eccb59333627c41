package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import javafx.scene.Node;
import javafx.scene.control.RadioButton;

/**
 * Radio button view of one choice parameter, kept in sync with the model.
 */
public class ChoiceParamPaneController extends AbstractParamPaneController {

    private final RadioButton fRadioButton = new RadioButton();

    public ChoiceParamPaneController(Parameter pParameter) {
        super();
        // Hidden radio buttons take no layout space.
        fRadioButton.managedProperty().bind(fRadioButton.visibleProperty());
        HtmlTextBox cbTextBox = new HtmlTextBox(pParameter.getHtmlLabel());
        cbTextBox.setTranslateX(5.0); // horizontal gap between radio button and its label
        fRadioButton.setGraphic(cbTextBox);
        fRadioButton.setPrefHeight(27.0);
        // Setup two way binding between model property and radio button property
        fRadioButton.selectedProperty().bindBidirectional(pParameter.selectedProperty());
        // Runs on both user clicks and model changes, recolouring the label and revalidating
        // dependent panes.
        pParameter.selectedProperty().addListener((pObservable, pOldValue, pNewValue) -> {
            cbTextBox.setTextColor(StylesV2.getDefaultParamColor(pParameter.isSelected()));
            // validate other panes that could be affected
            validateChained();
        });
        // bind visibility with parent(s) visibility
        pParameter.getParentsHandler().addActiveListener(observable -> fRadioButton.setVisible(pParameter.getParentsHandler().isActive()));
        // init text color
        cbTextBox.setTextColor(StylesV2.getDefaultParamColor(pParameter.isSelected()));
        // init visible
        fRadioButton.setVisible(pParameter.isActivable() && pParameter.getParentsHandler().isActive());
    }

    @Override
    public Node getRootNode() {
        return fRadioButton;
    }

    @Override
    public void validate() {
        // nothing to do
    }

}
