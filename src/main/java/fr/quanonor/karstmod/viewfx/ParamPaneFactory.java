package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.IParametrable;
import fr.quanonor.karstmod.modele.ParamChoiceType;
import fr.quanonor.karstmod.modele.Parameter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

/**
 * Builds parameter rows and adds them to a pane.
 */
public class ParamPaneFactory {

    /**
     * Crée le panneau approprié en fonction du type de paramètre
     * @param pParameter le {@link Parameter} à représenter
     * @param pChoiceType le style de pane
     * @return le {@link AbstractParamPaneController} approprié
     * @throws IOException SI erreur chargement pane
     */
    public static AbstractParamPaneController createPaneController(Parameter pParameter, ParamChoiceType pChoiceType) throws IOException {
        AbstractParamPaneController paramPaneController;
        // Parameters with a value get the FXML row. Others become radio controls for RADIO and
        // check controls for any other choice type.
        if (pParameter.hasValue()) {
            // Load Pane
            FXMLLoader loader = new FXMLLoader();
            loader.setClassLoader(ParamPaneFactory.class.getClassLoader());
            loader.setLocation(
                    ParamPaneController.class.getResource("ParamPane.fxml")
            );
            // load() must run before getController(), which returns null until then.
            loader.load(); // Creates the FXMLLoaders documentRoot and its controller

            // Controller is now available.
            ParamPaneController valuePaneController = loader.getController();
            // Set Parameter
            valuePaneController.setParameter(pParameter);
            paramPaneController = valuePaneController;
        }
        else {
            switch (pChoiceType) {
                case RADIO:
                    paramPaneController = new ChoiceParamPaneController(pParameter);
                    break;
                default:
                    paramPaneController = new CheckParamPaneController(pParameter);
                    break;
            }
        }
        return paramPaneController;
    }

    /**
     * Adds rows only for parameters whose isTop matches pTop, in list order.
     */
    public static void createAll(Pane pRoot, IParametrable pParametrable, boolean pTop) throws IOException {
        List<Parameter> parameters = pParametrable.getParameters();

        // An empty list adds nothing, not even the HBox.
        if (parameters.size() == 0)
            return;

        HBox hParamsBox = new HBox(10);
        ToggleGroup toggleGroup = new ToggleGroup();
        AbstractParamPaneController n;
        Map<Parameter, AbstractParamPaneController> map = new HashMap<>();
        // Init panes et bind
        for (Parameter parameter : parameters) {
            if (pTop != parameter.isTop())
                continue;

            // Parameters named "to ..." are gathered in one HBox, inserted at index 0 of pRoot so
            // they sit above every other row.
            if (parameter.getAttrName().startsWith("to ")) // Cas spécial où les params sont avec la phrase incomplète
                hParamsBox.getChildren().add((n = ParamPaneFactory.createPaneController(parameter, pParametrable.getParamChoiceType())).getRootNode());
            else {
                pRoot.getChildren().add((n = ParamPaneFactory.createPaneController(parameter, pParametrable.getParamChoiceType())).getRootNode());
            }
            map.put(parameter, n);
            // Radio roots from one call share a toggle group, so only one can be selected.
            if (n.getRootNode() instanceof RadioButton)
                ((RadioButton) n.getRootNode()).setToggleGroup(toggleGroup);
            // Constraint
            if (parameter.getConstraint() != null) {
                FXMLLoader loader = new FXMLLoader();
                loader.setClassLoader(ParamPaneFactory.class.getClassLoader());
                loader.setLocation(
                        ParamConstraintPaneController.class.getResource("ParamConstraintPane.fxml")
                );
                Node paramBox = loader.load(); // Loads the FXMLLoaders documentRoot

                ParamConstraintPaneController paramConstraintPaneController = loader.getController();
                paramConstraintPaneController.setParameter(parameter);
                pRoot.getChildren().add(paramBox);
            }
        }
        // Post-init panes (validations chainées)
        for (Map.Entry<Parameter, AbstractParamPaneController> entry : map.entrySet()) {
            for (Parameter param : entry.getKey().getValidateChainedParameters())
                entry.getValue().addChainedValidationFor( map.get(param) );
        }
        // Cas spécial où les params sont avec la phrase incomplète
        if (!hParamsBox.getChildren().isEmpty())
            pRoot.getChildren().add(0, hParamsBox);
    }

}
