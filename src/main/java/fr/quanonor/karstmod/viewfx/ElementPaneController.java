/*
 * Builds the view of one model element as a label row and a box of parameter panes, and keeps
 * their visibility in step with the element. setElement must run after FXML injection. It binds
 * the checkbox both ways to the element's selected flag and registers listeners that call
 * majVisibility or a parameter counter. Both of these write labelBox and paramsBox visibility, so
 * whichever runs last decides it.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.AbstractElement;
import fr.quanonor.karstmod.modele.ParamChoiceType;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;
import fr.quanonor.karstmod.viewfx.utils.MyTooltip;

import java.io.IOException;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ElementPaneController {
	@FXML
	private CheckBox checkBox;
	@FXML
	private HBox hBox;
	@FXML
	private HBox labelBox;
	@FXML
	private Pane namePane;
	@FXML
	private ImageView errorImage;
	@FXML
	private ImageView warningImage;
	
	private Pane paramsBox;
	
	private AbstractElement fElement;
	private InvalidationListener fListenerRadio;
	private final Pane emptyPane = new Pane();
	
	private HtmlTextBox cbTextBox;
	
	@FXML
	private void initialize() {
		// One tooltip is shared by the error and warning icons.
		MyTooltip imageTooltip = new MyTooltip(null, 0f, 60000f, 200f);
		Tooltip.install(errorImage, imageTooltip);
		Tooltip.install(warningImage, imageTooltip);
		
		// With managed bound to visible, a hidden icon takes no layout space. Both icons start
		// hidden.
		errorImage.managedProperty().bind(errorImage.visibleProperty());
		warningImage.managedProperty().bind(warningImage.visibleProperty());
		warningImage.setVisible(false);
		errorImage.setVisible(false);
	}
	
	public void setElement(AbstractElement pElement)
		throws IOException
	{ setElement(pElement, pElement.getHtmlLabel()); }
	
	public void setElement(AbstractElement pElement, String pHtmlLabel)
		throws IOException
	{
        fElement = pElement;
        paramsBox = null;
		// An element that can't be activated and has a single parameter without a value gets no
		// label and no params box. paramsBox stays null, so getParamsBox then returns null, and no
		// listener is registered.
		if (!fElement.isActivable()
				&& fElement.getParameters().size()==1 
				&& !fElement.getParameters().get(0).hasValue()) {
			labelBox.setVisible(false);
			return;
		}
        
        paramsBox = new VBox(0);
        
        labelBox.managedProperty().bind(labelBox.visibleProperty());
		paramsBox.managedProperty().bind(paramsBox.visibleProperty());
		
		// Two boxes are built from one label because a node can have only one parent. cbTextBox
		// becomes the checkbox graphic when the element is activable, and textBox sits in namePane
		// otherwise.
		cbTextBox = new HtmlTextBox(pHtmlLabel);
		cbTextBox.setTranslateX(5.);
		cbTextBox.setTextColor(StylesV2.getDefaultParamColor(fElement.isSelected()));
		HtmlTextBox textBox = new HtmlTextBox(pHtmlLabel);
		textBox.setTranslateX(5.);
		namePane.getChildren().add(textBox);
		// The pane width is the text width plus 10, e.g. 80 gives 90, which leaves room for the 5
		// px shift.
		double w = textBox.getComputedWidth();
		namePane.setPrefWidth(w+10.);
		namePane.setMinWidth(w+10.);
		namePane.managedProperty().bind(namePane.visibleProperty());
		
		fElement.showLabelProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> majVisibility());
		checkBox.selectedProperty().bindBidirectional(fElement.selectedProperty());
		fElement.activeProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> majVisibility());
		fElement.getParentsHandler().addActiveListener(observable -> majVisibility());
		fElement.activableProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> majVisibility());
		fElement.selectedProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> cbTextBox.setTextColor(StylesV2.getDefaultParamColor(fElement.isSelected())));
		majVisibility();
		
		ParamPaneFactory.createAll(paramsBox, fElement, true);
		// For a radio choice on an inactive element, both boxes show only when more than one
		// parameter's parents are active, e.g. 3 parameters with 1 active hides them.
		if (!fElement.activeProperty().get() && fElement.getParamChoiceType()==ParamChoiceType.RADIO) {
			fListenerRadio =(pObservable) -> {
				int n = 0;
				for (Parameter pp : fElement.getParameters()) {
					if (pp.getParentsHandler().isActive())
						n++;
				}
				labelBox.setVisible(n>1);
				paramsBox.setVisible(n>1);
			};
			
			for (Parameter p : fElement.getParameters())
				p.getParentsHandler().addActiveListener(fListenerRadio);
			// Running once now overrides the visibility majVisibility just set.
			fListenerRadio.invalidated(null);
		} else {
			// Here the listener is attached to each parameter's own active flag but still counts
			// parameters whose parents are active. The boxes show when at least one counts or the
			// element is always visible.
			fListenerRadio =(pObservable) -> {
				int n = 0;
				for (Parameter pp : fElement.getParameters()) {
					if (pp.getParentsHandler().isActive())
						n++;
				}
				labelBox.setVisible(n>0 || fElement.isAlwaysVisible());
				paramsBox.setVisible(n>0 || fElement.isAlwaysVisible());
			};
			
			for (Parameter p : fElement.getParameters())
				p.activeProperty().addListener(fListenerRadio);
			fListenerRadio.invalidated(null);
		}
	}
	
	private void majVisibility() {
		// When activable, the checkbox carries the coloured label. Otherwise it shrinks to 16 px
		// with an empty graphic and namePane shows the label, so only one copy of the label is
		// visible.
		checkBox.setVisible(fElement.isActivable());
		if (fElement.isActivable()) {
			checkBox.setGraphic(cbTextBox);
			double w = ((HtmlTextBox)checkBox.getGraphic()).getComputedWidth();
			// 24 px are added to the text width for the check mark, e.g. 60 gives 84.
			checkBox.setPrefWidth(w+24.);
			checkBox.setMinWidth(w+24.);
		} else {
			checkBox.setPrefWidth(16.);
			checkBox.setMinWidth(16.);
			checkBox.setGraphic(emptyPane);
		}
		namePane.setVisible(!fElement.isActivable());
		
		paramsBox.setVisible(fElement.isActive());
		labelBox.setVisible(fElement.isActive() && fElement.isShowLabel());
	}
	
	/** @return the view for this panel */
	public Node getLabelBox() { return labelBox; }

	/** @return the view for this panel */
	public Node getParamsBox() { return paramsBox; }
}
