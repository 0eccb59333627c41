/*
 * Builds a model parameter panel from a KarstModConfig and arranges it in VBox columns. setConfig
 * loads one sub-pane per reservoir, a general block (the getFluxQPumpS element and the Exutoire
 * recharge-area parameter) and a routines block (PET and snow). setColumnsNumber only moves those
 * built nodes between columns, so setConfig must run first. Each block is shown only while its
 * model element is active, and the snow block keeps a subcatchment checkbox and count in step with
 * the snow routine's subcatchment table.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.Exutoire;
import fr.quanonor.karstmod.modele.IBaseElement;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.ParamChoiceType;
import fr.quanonor.karstmod.modele.Reservoir;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ModelParamsPaneController {

    @FXML
    private VBox column1;
    @FXML
    private VBox column2;
    @FXML
    private VBox column3;
    @FXML
    private VBox column4;
    @FXML
    private VBox column5;
    @FXML
    private Pane rootPane;

    /**
     * Largest column1 width seen so far; widthChanged only ever raises it, so the column anchors
     * never move back when column1 narrows.
     */
    private double fWidth = 0;
    private VBox boxGen;
    private VBox boxRoutines;

    /**
     * One loaded ReservoirPane per model reservoir, in getReservoirs() order; setColumnsNumber
     * reads indices 0 to 3, so both layouts need at least four reservoirs.
     */
    private Node[] reservoirPanes;

    /**
     * Loads ModelParamsPane.fxml with this class's class loader and returns the controller that
     * the loader created and injected.
     */
    public static ModelParamsPaneController create() throws IOException {
        FXMLLoader loader = new FXMLLoader();
        loader.setClassLoader(ModelParamsPaneController.class.getClassLoader());
        loader.setLocation(ModelParamsPaneController.class.getResource("ModelParamsPane.fxml"));
        loader.load();
        return loader.getController();
    }

    @FXML
    private void initialize() {
    }

    /**
     * Rebuilds every block from the config's model: the columns are emptied, the blocks are
     * rebuilt from fresh FXML loads, and the two-column layout is applied at the end. Each call
     * creates new panes and bindings rather than reusing the earlier ones.
     */
    public void setConfig(final KarstModConfig pConfig) throws IOException {
        Model model = pConfig.getModel();

        clearColumns();
        boxGen = new VBox();
        boxRoutines = new VBox();

        VBox boxRa = new VBox(5);
        boxRa.getStyleClass().add("model-params-block");
        FXMLLoader loader = new FXMLLoader();
        loader.setClassLoader(getClass().getClassLoader());
        loader.setLocation(ElementPaneController.class.getResource("ElementPane.fxml"));
        Node qpsBox = loader.load();
        ElementPaneController qpsPaneController = loader.getController();
        qpsPaneController.setElement(model.getFluxQPumpS());
        boxRa.getChildren().add(qpsBox);
        // The Exutoire's AIRE_RECHARGE parameter gets a CHECK-type pane, placed under the
        // getFluxQPumpS element pane.
        boxRa.getChildren().add(ParamPaneFactory.createPaneController(model.getExutoire().getParameter(Exutoire.AIRE_RECHARGE),
                ParamChoiceType.CHECK).getRootNode());
        boxGen.getChildren().add(boxRa);

        reservoirPanes = new Node[model.getReservoirs().length];
        int i = 0;
        for (Reservoir reservoir : model.getReservoirs()) {
            loader = new FXMLLoader();
            loader.setClassLoader(getClass().getClassLoader());
            loader.setLocation(ReservoirPaneController.class.getResource("ReservoirPane.fxml"));
            // A new loader per reservoir gives each pane its own ReservoirPaneController; index i
            // keeps reservoirPanes aligned with the model's reservoir order.
            reservoirPanes[i] = loader.load();
            ReservoirPaneController reservoirPaneController = loader.getController();
            reservoirPaneController.setReservoir(reservoir);
            hideIfNotSelected(reservoirPanes[i], reservoir);
            i++;
        }

        // Routines
        loader = new FXMLLoader();
        loader.setClassLoader(getClass().getClassLoader());
        loader.setLocation(ParamPaneController.class.getResource("ElementPane.fxml"));
        Node eltBox = loader.load();
        ElementPaneController eltPaneController = loader.getController();
        eltPaneController.setElement(model.getPetRoutine(), "PET routine ");
        VBox boxPet = new VBox(5);
        boxPet.getStyleClass().add("model-params-block");
        boxPet.getChildren().add(eltBox);
        // Unlike the getFluxQPumpS block, the routine blocks also show the controller's params box
        // below the element header.
        boxPet.getChildren().add(eltPaneController.getParamsBox());
        hideIfNotSelected(boxPet, model.getPetRoutine());
        boxRoutines.getChildren().add(boxPet);

        loader = new FXMLLoader();
        loader.setClassLoader(getClass().getClassLoader());
        loader.setLocation(ParamPaneController.class.getResource("ElementPane.fxml"));
        eltBox = loader.load();
        eltPaneController = loader.getController();
        eltPaneController.setElement(model.getSnowRoutine(), "Snow routine ");
        VBox boxSnow = new VBox(5);
        boxSnow.getStyleClass().add("model-params-block");
        boxSnow.getChildren().add(eltBox);

        HBox boxSubCatchments = new HBox(5);
        boxSubCatchments.paddingProperty().set(new Insets(0, 0, 0, 15));
        // The label shows the current table size; for example, a table of three entries gives
        // "Subcatchments (3)". The listener below keeps it current.
        CheckBox cbSubcatchments = new CheckBox("Subcatchments (" + model.getSnowRoutine().getSubcatchmentTable().size() + ")");
        boxSubCatchments.setAlignment(Pos.BASELINE_LEFT);
        boxSubCatchments.getChildren().add(cbSubcatchments);
        Button btSubCatchments = new Button("...");
        btSubCatchments.setOnAction(event -> SubcatchmentsDialog.getInstance().showDialog(model.getSnowRoutine()));
        // The "..." button opens the subcatchments dialog and is enabled only while the table is
        // active; this line sets its starting state.
        btSubCatchments.setDisable(!model.getSnowRoutine().getSubcatchmentTable().activeProperty().get());
        boxSubCatchments.getChildren().add(btSubCatchments);
        boxSnow.getChildren().add(boxSubCatchments);
        boxSnow.getChildren().add(eltPaneController.getParamsBox());
        hideIfNotSelected(boxSnow, model.getSnowRoutine());
        boxRoutines.getChildren().add(boxSnow);
        cbSubcatchments.selectedProperty().bindBidirectional(model.getSnowRoutine().getSubcatchmentTable().activeProperty());
        // Table changes are applied through Platform.runLater, so the label and button are updated
        // on the JavaFX application thread.
        model.getSnowRoutine().getSubcatchmentTable().addListener(e -> Platform.runLater(() ->
        {
            cbSubcatchments.setText("Subcatchments (" + model.getSnowRoutine().getSubcatchmentTable().size() + ")");
            btSubCatchments.setDisable(!model.getSnowRoutine().getSubcatchmentTable().activeProperty().get());
        }));

        // This is queued rather than called now, so column1 is measured after setConfig returns
        // and the scene has had a chance to lay it out.
        Platform.runLater(ModelParamsPaneController.this::widthChanged);

        setColumnsNumber(2);
    }

    /**
     * Binding managed to visible makes a hidden node take no layout space. Visible then follows
     * the element's active flag, so managed does too.
     */
    private void hideIfNotSelected(Node pNode, IBaseElement pElt) {
        pNode.managedProperty().bindBidirectional(pNode.visibleProperty());
        pNode.visibleProperty().bind(pElt.activeProperty());
    }

    private void clearColumns() {
        column1.getChildren().clear();
        column2.getChildren().clear();
        column3.getChildren().clear();
        column4.getChildren().clear();
        column5.getChildren().clear();
    }

    /**
     * The columns are cleared first, so any count other than 2 or 5 leaves all five columns empty.
     */
    public void setColumnsNumber(int pNbCols) {
        clearColumns();

        switch (pNbCols) {
            case 2:
                column1.getChildren().addAll(reservoirPanes[0], reservoirPanes[1]);
                column2.getChildren().addAll(reservoirPanes[2], reservoirPanes[3], boxGen, boxRoutines);
                break;
            case 5:
                column1.getChildren().add(reservoirPanes[0]);
                column2.getChildren().addAll(reservoirPanes[1], boxGen);
                column3.getChildren().add(reservoirPanes[2]);
                column4.getChildren().add(reservoirPanes[3]);
                column5.getChildren().add(boxRoutines);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the gap from column1's widest measured width plus 20 pixels. For example, a 300-pixel
     * column1 sets column2's left anchor and column1's right anchor to 320.
     */
    public void widthChanged() {
        if (column1.getWidth() > fWidth) {
            fWidth = column1.getWidth();
            AnchorPane.setLeftAnchor(column2, fWidth + 20);
            AnchorPane.setRightAnchor(column1, fWidth + 20);
        }
    }

    public Pane getRootPane() {
        return rootPane;
    }
}
