/*
 * Builds the pane for one reservoir. The reservoir's name goes either on a checkbox or in a fixed
 * label. Each data flow on its inputs and outputs gets an element pane, and its piezometer gets
 * one more. Each configuration gets a radio button that swaps the config pane shown below.
 * setReservoir is meant to run once, after FXML injection and initialize. It binds controls to the
 * reservoir's and configs' properties and adds listeners that keep visibility and text colour in
 * step with later model changes. The content box is shown only while the reservoir is active.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.flow.DataFlow;
import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfig;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ReservoirPaneController
{
	@FXML
	private VBox contentBox;
	@FXML
	private CheckBox checkBox;
	@FXML
	private Pane configPane;
	@FXML
	private Pane namePane;
	@FXML
	private Pane cpltPane;
	@FXML
	private HBox dataFlowsBox;
	@FXML
	private HBox configChoiceBox;

	@FXML
	private void initialize()
	{
		// Binding managed to visible makes the layout give up the content box's space whenever it
		// is hidden, instead of leaving an empty gap.
		contentBox.managedProperty().bind(contentBox.visibleProperty());
	}

	public void setReservoir(final Reservoir pReservoir) throws IOException
	{
		// An activable reservoir shows its label on the checkbox, two-way bound to its selected
		// flag. Any other reservoir gets a disabled, always-checked box with the label in namePane
		// instead.
		if (pReservoir.isActivable())
		{
			HtmlTextBox cbTextBox = new HtmlTextBox("Reservoir " + pReservoir.getHtmlLabel());
			cbTextBox.setTranslateX(5);
			checkBox.setGraphic(cbTextBox);
			cbTextBox.setTextColor(StylesV2.getDefaultParamColor(pReservoir.isSelected()));

			namePane.managedProperty().bind(namePane.visibleProperty());
			namePane.setVisible(false);
			checkBox.selectedProperty().bindBidirectional(pReservoir.selectedProperty());

			// The reservoir's own active flag and its parents' activity can each change, so both
			// listeners recompute isActive and update contentBox.
			pReservoir.activeProperty().addListener((p, oldValue, newValue) -> { contentBox.setVisible(pReservoir.isActive()); });

			pReservoir.getParentsHandler().addActiveListener((p) -> { contentBox.setVisible(pReservoir.isActive()); });

			pReservoir.selectedProperty().addListener((p, oldValue, newValue) -> { cbTextBox.setTextColor(StylesV2.getDefaultParamColor(pReservoir.isSelected())); });
		}
		else
		{
			namePane.managedProperty().bind(namePane.visibleProperty());
			namePane.setVisible(true);
			checkBox.setSelected(true);
			checkBox.setDisable(true);
			namePane.getChildren().add(new HtmlTextBox("Reservoir " + pReservoir.getHtmlLabel()));
		}

		// The complementary label pane is rebuilt on each change; a null or blank value leaves it
		// empty.
		pReservoir.htmlLabelCpltProperty().addListener((p, oldValue, newValue) -> { cpltPane.getChildren().clear();

			if (newValue != null && newValue.trim().length() > 0)
			{
				HtmlTextBox tb = new HtmlTextBox(newValue);
				cpltPane.getChildren().add(tb);
			}
		});

		// Only DataFlow instances are kept, inputs first and then outputs, which fixes their order
		// in dataFlowsBox. Input flows come typed as IChild, hence the cast.
		List<Flow> dataFlows = new ArrayList<Flow>();
		for (IChild flow : pReservoir.getInputFlows())
		{
			if (flow instanceof DataFlow)
			{
				dataFlows.add((DataFlow) flow);
			}
		}

		for (Flow flow : pReservoir.getOutputFlows())
		{
			if (flow instanceof DataFlow)
			{
				dataFlows.add(flow);
			}
		}

		for (Flow flow : dataFlows)
		{
			// A fresh loader per flow, since each load yields its own node and controller.
			final FXMLLoader loader = new FXMLLoader();
			loader.setClassLoader(getClass().getClassLoader());
			loader.setLocation(ParamPaneController.class.getResource("ElementPane.fxml"));
			final Node eltBox = loader.load();
			final ElementPaneController eltPaneController = loader.getController();

			eltPaneController.setElement(flow);
			dataFlowsBox.getChildren().add(eltBox);
		}

		final FXMLLoader loader = new FXMLLoader();
		loader.setClassLoader(getClass().getClassLoader());
		loader.setLocation(ParamPaneController.class.getResource("ElementPane.fxml"));
		final Node eltBox = loader.load();
		final ElementPaneController eltPaneController = loader.getController();

		eltPaneController.setElement(pReservoir.getPiezo(), "Piezometer " + pReservoir.getPiezo().getHtmlLabel());
		dataFlowsBox.getChildren().add(eltBox);

		// The piezometer's params box is appended after its element pane, so it sits last in the
		// row.
		dataFlowsBox.getChildren().add(eltPaneController.getParamsBox());

		// The group makes the radio buttons exclusive. Because each is two-way bound to its
		// config's selected flag, picking one also clears the others in the model.
		ToggleGroup configGroup = new ToggleGroup();

		for (ReservoirConfig config : pReservoir.getConfigs())
		{
			ReservoirConfigPaneController reservoirConfigPaneController = new ReservoirConfigPaneController();
			reservoirConfigPaneController.setReservoirConfig(config);
			RadioButton rb = new RadioButton(config.getType().getLabel());
			rb.setToggleGroup(configGroup);
			rb.selectedProperty().bindBidirectional(config.selectedProperty());
			rb.setTextFill(StylesV2.getDefaultParamColor(config.isSelected()));
			rb.setVisible(config.getParentsHandler().isActive());
			config.getParentsHandler().addActiveListener((p) -> { rb.setVisible(config.getParentsHandler().isActive()); });
			config.selectedProperty().addListener((p, oldValue, newValue) -> { rb.setTextFill(StylesV2.getDefaultParamColor(config.isSelected())); });

			// When a config turns active, its pane replaces whatever configPane holds. Turning
			// inactive leaves the pane in place until another config becomes active.
			final ChangeListener<Boolean> configListener = (p, oldValue, newValue) -> {
				if (newValue)
				{
					configPane.getChildren().clear();
					configPane.getChildren().add(reservoirConfigPaneController.getRootPane());
				}
			};

			config.activeProperty().addListener(configListener);
			// Called once by hand with the current state, so an already-active config is shown at
			// once. The lambda ignores the null observable and old value.
			configListener.changed(null, null, config.isActive());
			configChoiceBox.getChildren().add(rb);
		}

		// Listeners only fire on later changes, so the initial state is set here.
		contentBox.setVisible(pReservoir.isActive());

		// Only null is skipped here, unlike the listener above, which also skips blank text.
		if (pReservoir.getHtmlLabelCplt() != null)
		{
			cpltPane.getChildren().add(new HtmlTextBox(pReservoir.getHtmlLabelCplt()));
		}
	}
}
