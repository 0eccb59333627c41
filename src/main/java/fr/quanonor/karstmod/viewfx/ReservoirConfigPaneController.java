package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfig;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Builds a VBox with top-level parameters first, then a grid of flow rows, then lower-level
 * parameters.
 */
public class ReservoirConfigPaneController {

    private ReservoirConfig fReservoirConfig;
    private final VBox root;

    public ReservoirConfigPaneController() {
        root = new VBox(0.0);
        // 20 px left indent for the whole block.
        root.setPadding(new Insets(0, 0, 0, 20));
    }

    /**
     * Prend la conf et crée le panneau de paramètres associés
     * @param pReservoirConfig le {@link ReservoirConfig} paramètres dep & of
     */
    public void setReservoirConfig(ReservoirConfig pReservoirConfig) throws IOException {
        fReservoirConfig = pReservoirConfig;

        // The panel is shown only while the parents handler is active, and it follows later
        // changes.
        root.setVisible(fReservoirConfig.getParentsHandler().isActive());
        fReservoirConfig.getParentsHandler().addActiveListener(observable -> root.setVisible(fReservoirConfig.getParentsHandler().isActive()));

        // Créé les panes pour les paramètres de haut niveau
        ParamPaneFactory.createAll(root, fReservoirConfig, true);

        // Crée les paires
        GridPane gridPane = new GridPane();
        // Column 0 keeps its natural width and column 1 takes the rest, so every flow's parameter
        // box starts at the same x.
        ColumnConstraints column0 = new ColumnConstraints();
        column0.setHgrow(Priority.NEVER);
        gridPane.getColumnConstraints().add(column0);
        ColumnConstraints column1 = new ColumnConstraints();
        column1.setFillWidth(true);
        column1.setHgrow(Priority.ALWAYS);
        gridPane.getColumnConstraints().add(column1);
        gridPane.setVgap(0.0);
        int i = 0;
        for (Flow flow : fReservoirConfig.getFlows()) {
            // Load Pane
            FXMLLoader loader = new FXMLLoader();
            loader.setClassLoader(getClass().getClassLoader());
            loader.setLocation(ParamPaneController.class.getResource("ElementPane.fxml"));
            loader.load(); // Creates the FXMLLoaders documentRoot and its controller

            // Controller is now available.
            ElementPaneController eltPaneController = loader.getController();
            // Set Flow
            eltPaneController.setElement(flow);
            // Flows without a params box are skipped; i advances only on added rows, so the grid
            // has no empty rows.
            if (eltPaneController.getParamsBox() != null) {
                gridPane.add(eltPaneController.getLabelBox(), 0, i);
                gridPane.add(eltPaneController.getParamsBox(), 1, i);
                i++;
            }
        }
        root.getChildren().add(gridPane);

        // Créé les panes pour les paramètres de bas niveau
        ParamPaneFactory.createAll(root, fReservoirConfig, false);
    }

    // Getters

    public Pane getRootPane() {
        return root;
    }

}
