/*
 * Binds one FXML-loaded parameter row to a Parameter, and setParameter must be called once after
 * FXML initialize before the row is used. After that, each text field and the model's min, max or
 * value property update each other through paired listeners. Every text edit is parsed into the
 * model and then runs validate and validateChained. A model change rewrites the field only when
 * its parsed number differs, so an edit does not bounce back. majState sets field visibility from
 * the checkbox and mode, constraintUpdated sets opacity from the constraint, and static width
 * state keeps the labels of all registered rows the same width.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.MessageType;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.Unit;
import fr.quanonor.karstmod.viewfx.utils.DecimalFormatHelper;
import fr.quanonor.karstmod.viewfx.utils.DecimalFormatter;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;
import fr.quanonor.karstmod.viewfx.utils.MyTooltip;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

public class ParamPaneController extends AbstractParamPaneController {

    /**
     * Widest label measured so far across all rows; it only grows, so every registered row is
     * sized to the widest label ever created.
     */
    private static double maxWidth = 0;
    /**
     * Every controller whose setParameter has run; updateInstanceWidths walks it to widen earlier
     * rows when a wider label arrives.
     */
    private static final List<ParamPaneController> instances = new ArrayList<>();
    /**
     * Added on top of maxWidth for checkbox rows only, since their label sits beside the box
     * itself.
     */
    private static final double CB_BASE_WIDTH = 21;
    // FXML elements
    @FXML
    private HBox root;
    @FXML
    private CheckBox checkBox;
    @FXML
    private HBox cbBox;
    @FXML
    private Pane namePane;
    @FXML
    private TextField minField;
    @FXML
    private Label toLabel;
    @FXML
    private TextField maxField;
    @FXML
    private TextField valueField;
    @FXML
    private Pane unitPane;
    @FXML
    private ImageView errorImage;
    @FXML
    private ImageView warningImage;
    
    // linked elements
    private Parameter fParameter;
    private MyTooltip imageTooltip;

    @FXML
    private void initialize() {
        // Binding managed to visible makes a hidden node give up its layout space instead of
        // leaving a gap; the same pattern is repeated below.
        root.managedProperty().bind(root.visibleProperty());
        namePane.managedProperty().bind(namePane.visibleProperty());

        // tooltip
        imageTooltip = new MyTooltip(null, 0.0, 60000.0, 200.0); // Durée d'affichage
        // The tooltip shows only its graphic, and validate replaces that graphic with the current
        // messages; one tooltip is shared by both icons.
        imageTooltip.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        Tooltip.install(errorImage, imageTooltip);
        Tooltip.install(warningImage, imageTooltip);
        // format des champs
        minField.setTextFormatter(new DecimalFormatter());
        maxField.setTextFormatter(new DecimalFormatter());
        valueField.setTextFormatter(new DecimalFormatter());

        // infos Mode
        checkBox.selectedProperty().addListener((pObservable, pOldValue, pNewValue) -> majState(pNewValue));
        valueField.managedProperty().bind(valueField.visibleProperty());
        minField.managedProperty().bind(minField.visibleProperty());
        maxField.managedProperty().bind(maxField.visibleProperty());
        toLabel.managedProperty().bind(toLabel.visibleProperty());
        errorImage.managedProperty().bind(errorImage.visibleProperty());
        warningImage.managedProperty().bind(warningImage.visibleProperty());
        // These start hidden; majState and validate set their real visibility once a Parameter is
        // attached.
        valueField.setVisible(false);
        errorImage.setVisible(false);
        warningImage.setVisible(false);
    }

    /**
     * A second call throws, so each controller serves one Parameter. Left padding is level times
     * 24, e.g. 48 at level 2.
     */
    public void setParameter(Parameter pParameter) {
        if (fParameter != null)
            throw new IllegalArgumentException("Can't change Parameter");
        fParameter = pParameter;

        // padding first level
        root.paddingProperty().set(new Insets(0, 0, 0, fParameter.getLevel() * 20 + fParameter.getLevel() * 4.0));

        // nom
        checkBox.setVisible(fParameter.isActivable());
        // Activable parameters show their label as the checkbox graphic, others show it in
        // namePane, so only one of the two is visible.
        namePane.setVisible(!fParameter.isActivable());
        HtmlTextBox cbTextBox = new HtmlTextBox(fParameter.getHtmlLabel());
        //Translate
        cbTextBox.setTranslateX(5);
        if (fParameter.isActivable()) {
            checkBox.setGraphic(cbTextBox);

            // Width is measured before this row is registered, so updateInstanceWidths only
            // resizes earlier rows and this row then sizes itself from the possibly larger
            // maxWidth.
            double w = cbTextBox.getComputedWidth();

            if (w > maxWidth) {
                maxWidth = w;
                updateInstanceWidths();
            }
            instances.add(this);

            // Example: a widest label of 120 gives checkbox rows 141 here and name-pane rows 120
            // below.
            checkBox.setPrefWidth(maxWidth + CB_BASE_WIDTH);
            checkBox.setMinWidth(maxWidth + CB_BASE_WIDTH);
        }
        else {
            namePane.getChildren().add(new HtmlTextBox(fParameter.getHtmlLabel()));

            double w = ((HtmlTextBox) namePane.getChildren().get(0)).getComputedWidth();

            if (w > maxWidth) {
                maxWidth = w;
                updateInstanceWidths();
            }
            instances.add(this);

            namePane.setPrefWidth(maxWidth);
            namePane.setMinWidth(maxWidth);
        }

        // unité
        HtmlTextBox unitTextBox = new HtmlTextBox(Unit.getInstance().getBase().get(fParameter.getDimension()));
        // unitTextBox is captured by the listener below so the unit text follows later changes to
        // the base unit map.
        unitPane.getChildren().add(unitTextBox);

        // bindings
        //- nom & mode
        Unit.getInstance().baseProperty().addListener((pObservable, pOldValue, pNewValue) ->
                unitTextBox.setLabel(Unit.getInstance().getBase().get(fParameter.getDimension())));
        // The binding may leave the checkbox value unchanged and fire no event, so majState is
        // also called directly for the starting state.
        checkBox.selectedProperty().bindBidirectional(fParameter.selectedProperty());
        majState(checkBox.isSelected());
        // Recolours the label when calibration status changes, using the same colour rule as the
        // initial setup.
        fParameter.calibrateProperty().addListener((pObservable, pOldValue, pNewValue) -> {
            if (fParameter.isActivable())
                ((HtmlTextBox) checkBox.getGraphic()).setTextColor(getParamColor());
            else for (Node text : namePane.getChildren())
                ((HtmlTextBox) text).setTextColor(getParamColor());
        });
        fParameter.activeProperty().addListener((pObservable, pOldValue, pNewValue) -> {
            validate(); validateChained();
        });
        // The row is hidden, and through the initialize binding takes no space, while the parent
        // parameters are inactive; the next line sets the starting state.
        fParameter.getParentsHandler().addActiveListener(observable -> root.setVisible(fParameter.getParentsHandler().isActive()));
        root.setVisible(fParameter.getParentsHandler().isActive());

        // données
        //- Min
        fParameter.minProperty().addListener((pObservable, pOldValue, pNewValue) -> {
            // Model to field: the text is replaced only if empty or parsing to a different number,
            // so typed text such as an equal value in another spelling is kept. Unparsable text is
            // left as is, and NaN clears the field and marks it with error-field.
            minField.getStyleClass().remove("error-field");
            try {
                String textValue = DecimalFormatHelper.preformat(minField.textProperty().get());
                if (textValue.isEmpty() || NumberFormat.getNumberInstance().parse(textValue).doubleValue() != pNewValue.doubleValue())
                    minField.textProperty().set(Double.isNaN(pNewValue.doubleValue()) ? "" : String.valueOf(pNewValue));
            } catch (ParseException e) {}

            if (Double.isNaN(pNewValue.doubleValue()))
                minField.getStyleClass().add("error-field");
        });
        minField.textProperty().addListener((pObservable, pOldValue, pNewValue) -> {
            // Field to model: whatever parseExact returns, NaN included, is stored, and the model
            // listener above then styles the field.
            fParameter.minProperty().set(DecimalFormatHelper.parseExact(pNewValue));
            validate(); validateChained();
        });
        //- Max
        fParameter.maxProperty().addListener((pObservable, pOldValue, pNewValue) -> {
            // Same two-way scheme as min, for max.
            maxField.getStyleClass().remove("error-field");
            try {
                String textValue = DecimalFormatHelper.preformat(maxField.textProperty().get());
                if (textValue.isEmpty() || NumberFormat.getNumberInstance().parse(textValue).doubleValue() != pNewValue.doubleValue())
                    maxField.textProperty().set(Double.isNaN(pNewValue.doubleValue()) ? "" : String.valueOf(pNewValue));
            } catch (ParseException e) { }

            if (Double.isNaN(pNewValue.doubleValue()))
                maxField.getStyleClass().add("error-field");
        });
        maxField.textProperty().addListener((pObservable, pOldValue, pNewValue) -> {
            fParameter.maxProperty().set(DecimalFormatHelper.parseExact(pNewValue));
            validate(); validateChained();
        });
        //- Valeur
        fParameter.valueProperty().addListener((pObservable, pOldValue, pNewValue) -> {
            valueField.getStyleClass().remove("error-field");
            try {
                String textValue = DecimalFormatHelper.preformat(valueField.textProperty().get());
                // Unlike min and max, value is written with seven significant digits, e.g. 2.5
                // becomes 2.500000.
                if (textValue.isEmpty() || NumberFormat.getNumberInstance().parse(textValue).doubleValue() != pNewValue.doubleValue())
                    valueField.textProperty().set(Double.isNaN(pNewValue.doubleValue()) ? "" : String.format("%.7g", pNewValue));
            } catch (ParseException e) { }

            if (Double.isNaN(pNewValue.doubleValue()))
                valueField.getStyleClass().add("error-field");
        });
        valueField.textProperty().addListener((pObservable, pOldValue, pNewValue) -> {
            fParameter.valueProperty().set(DecimalFormatHelper.parseExact(pNewValue));
            validate(); validateChained();
        });

        //- Mode
        fParameter.modeProperty().addListener((pObservable, pOldValue, pNewValue) -> {
            // A mode switch changes which fields majState shows and what validation reports.
            validate();
            validateChained();
            majState(checkBox.isSelected());
        });

        // Contrainte
        if (fParameter.getConstraint() != null) {
            // Any change to the constraint type, its activity or the linked parameter's value, min
            // or max reruns constraintUpdated, which ends in validate.
            fParameter.getConstraint().typeProperty().addListener((pObservable, pOldValue, pNewValue) -> constraintUpdated());
            fParameter.getConstraint().activeProperty().addListener((pObservable, pOldValue, pNewValue) -> constraintUpdated());
            fParameter.getConstraint().getParameter().valueProperty().addListener((pObservable, pOldValue, pNewValue) -> constraintUpdated());
            fParameter.getConstraint().getParameter().minProperty().addListener((pObservable, pOldValue, pNewValue) -> constraintUpdated());
            fParameter.getConstraint().getParameter().maxProperty().addListener((pObservable, pOldValue, pNewValue) -> constraintUpdated());
        }

        // initialise données
        minField.textProperty().set(String.valueOf(fParameter.getMin()));
        // Writing the fields fires the text listeners, which push parsed numbers to the model and
        // validate; any model change this causes meets equal numbers and leaves the text alone.
        maxField.textProperty().set(String.valueOf(fParameter.getMax()));
        valueField.textProperty().set(String.valueOf(fParameter.getValue()));

        // mainteint et installe l'état visuel du cmp
        cbTextBox.setTextColor(getParamColor());
        for (Node text : namePane.getChildren())
            ((HtmlTextBox) text).setTextColor(getParamColor());

        // Applies constraint opacities once at start, which also shows the first validation
        // result.
        constraintUpdated();

        // majState also keeps toLabel and maxField hidden for constant parameters on later calls.
        if (fParameter.isConstant()) {
            toLabel.setVisible(false);
            maxField.setVisible(false);
        }

    }

    /**
     * Resizes every registered row to the current maxWidth, checkbox rows with CB_BASE_WIDTH
     * added.
     */
    private static void updateInstanceWidths() {
        for (ParamPaneController instance : instances) {
            if (instance.fParameter.isActivable()) {
                instance.checkBox.setPrefWidth(maxWidth + CB_BASE_WIDTH);
                instance.checkBox.setMinWidth(maxWidth + CB_BASE_WIDTH);
            } else {
                instance.namePane.setPrefWidth(maxWidth);
                instance.namePane.setMinWidth(maxWidth);
            }
        }
    }

    /**
     * Min shows only when checked in calibration mode, and the "to" label and max also need a
     * non-constant parameter. Value shows only when checked in run mode. The icons change opacity,
     * not visibility, so validate keeps control of which one is visible.
     */
    private void majState(boolean pChecked) {
        minField.setVisible(pChecked && fParameter.getMode() == ModeKarstMod.CALIBRATION);
        toLabel.setVisible(pChecked && fParameter.getMode() == ModeKarstMod.CALIBRATION && !fParameter.isConstant());
        maxField.setVisible(pChecked && fParameter.getMode() == ModeKarstMod.CALIBRATION && !fParameter.isConstant());
        valueField.setVisible(pChecked && fParameter.getMode() == ModeKarstMod.RUN);
        unitPane.setVisible(pChecked);
        errorImage.setOpacity(pChecked ? 1 : 0); warningImage.setOpacity(pChecked ? 1 : 0);
    }

    /**
     * Uses opacity, not visibility, so fields keep their layout space and stay independent of
     * majState. EQUAL hides every input, LESSER keeps min and value, and GREATER keeps the "to"
     * label, max and value.
     */
    private void constraintUpdated() {
        if (fParameter.getConstraint() != null && fParameter.getConstraint().isActive()) {
            switch (fParameter.getConstraint().getType()) {
                case EQUAL:
                    minField.setOpacity(0);
                    toLabel.setOpacity(0);
                    maxField.setOpacity(0);
                    valueField.setOpacity(0);
                    unitPane.setOpacity(0);
                    break;
                case LESSER:
                    minField.setOpacity(1);
                    toLabel.setOpacity(0);
                    maxField.setOpacity(0);
                    valueField.setOpacity(1);
                    unitPane.setOpacity(1);
                    break;
                case GREATER:
                    minField.setOpacity(0);
                    toLabel.setOpacity(1);
                    maxField.setOpacity(1);
                    valueField.setOpacity(1);
                    unitPane.setOpacity(1);
                    break;
            }
        }
        else {// Reset ALL
            minField.setOpacity(1);
            toLabel.setOpacity(1);
            maxField.setOpacity(1);
            valueField.setOpacity(1);
            unitPane.setOpacity(1);
        }
        validate();
    }

    /**
     * Affiche les messages de validation du paramètre (icône d'erreur ou d'avertissement et infobulle)
     */
    @Override
    public void validate() {
        // Error wins over warning; the tooltip receives the whole message list even when no icon
        // is shown.
        MessageList msgs = fParameter.validate();

        imageTooltip.setGraphic(new HtmlTextBox(msgs.toBasicString()));

        if (msgs.has(MessageType.ERROR)) {
            errorImage.setVisible(true);
            warningImage.setVisible(false);
        }
        else if (msgs.has(MessageType.WARNING)) {
            warningImage.setVisible(true);
            errorImage.setVisible(false);
        }
        else { warningImage.setVisible(false); errorImage.setVisible(false); }
    }

    private Color getParamColor() {
        // A parameter needing calibration overrides the selected or unselected default colour.
        return fParameter.needsCalibration() ?
                StylesV2.COLOR_PARAMETER_TO_CALIBRATE :
                StylesV2.getDefaultParamColor(fParameter.isSelected());
    }

    /**
     * @return la racine du graphe associé à la paire de labels et le nom & saisie des valeurs
     */
    @Override
    public Node getRootNode() {
        return root;
    }

}
