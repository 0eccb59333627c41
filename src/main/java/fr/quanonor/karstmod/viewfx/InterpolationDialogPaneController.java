/*
 * Drives the interpolation form. setInputData rebuilds a grid with one row per interpolator, and
 * each row's controls write the user's choices straight into that interpolator. interpolate asks
 * for confirmation when the data reports an info message, runs the interpolation, shows its
 * messages, optionally saves, then records OK and hides the window. cancel records CANCEL and
 * hides it. The owning dialog reads fButtonType after the window closes, so setInputData must
 * precede each showing.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.ColumnName;
import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.Interpolator;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.MessageType;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;
import fr.quanonor.karstmod.viewfx.utils.IntegerFormatter;
import fr.quanonor.karstmod.viewfx.utils.MyTooltip;

import java.io.File;
import java.util.Optional;
import java.util.prefs.Preferences;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

public class InterpolationDialogPaneController {
	@FXML
	private VBox rootBox;
	@FXML
	private CheckBox cbSaveAs;
	@FXML
	private TextField filepathField;
	@FXML
	private CheckBox cbUseNewFile;
	@FXML
	private TextField orderField;
	@FXML
	private Button browseButton;
	@FXML
	private Pane dataPane;
	@FXML
	private Button interpolateButton;

	private ButtonType fButtonType;

	private GridPane fGridPane;

	private InputData fInputData;
	
  @FXML
  private void initialize() {
  	orderField.setTextFormatter(new IntegerFormatter(1,2));
		Tooltip.install(orderField, new Tooltip("1 or 2"));
		// The output path, the browse button and the use-new-file option are usable only while
		// save-as is checked.
		cbSaveAs.selectedProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> {
			filepathField.setDisable(!newValue);
			cbUseNewFile.setDisable(!newValue);
			browseButton.setDisable(!newValue);
		});
  }
	
	public void setInputData(InputData pInputData) {
		// Clearing the pane and resetting to CANCEL lets one controller serve every showing. A
		// window closed by other means then reports CANCEL.
		dataPane.getChildren().clear();
		fButtonType = ButtonType.CANCEL;
		fInputData = pInputData;
		fGridPane = new GridPane();
		fGridPane.setVgap(10.);
		fGridPane.setHgap(5.);
		fGridPane.setGridLinesVisible(false);
		dataPane.getChildren().add(fGridPane);
		
		orderField.setText("2");
		
		File file =  new File(pInputData.getFilepath());
		// The default output sits beside the input with a prefix, e.g. /data/wells.csv gives
		// /data/interpolated_wells.csv. The caret goes to the end so the file name stays in view.
		filepathField.setText(file.getParentFile()+File.separator+"interpolated_"+file.getName());
    filepathField.positionCaret(filepathField.getText().length());
    // Toggling true then false always fires the listener, so the save-as fields end up disabled
    // even when the box was already unchecked.
    cbSaveAs.setSelected(true);
    cbSaveAs.setSelected(false);
		
    int i = 0;
		for (Interpolator interpolator : fInputData.getInterpolators()) {
			createInterpolatorPane(interpolator, i++);
		}
	}
	
	private void selectionUpdated() {
		
	}
	
	private void createInterpolatorPane(Interpolator pInterpolator, int pRowIndex) {
		CheckBox cb = new CheckBox();
		ImageView infoImg = new ImageView(new Image(getClass().getResourceAsStream("resources/info.png")));
		MyTooltip tooltip = new MyTooltip(null, 0f, 60000f, 200f);
		tooltip.setStyle("-fx-background-color: linear-gradient(#FFA, #FFD);-fx-text-fill: #000;");
		tooltip.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		Tooltip.install(infoImg, tooltip);
		
		HtmlTextBox cbTextBox = new HtmlTextBox(pInterpolator.getHtmlLabel());
		
		// The row's columns are checkbox, label, options box and info icon.
		fGridPane.add(cb, 0, pRowIndex);
		fGridPane.add(cbTextBox, 1, pRowIndex);
		ColumnName cn = pInterpolator.getColumnName();
		HBox box = new HBox();
    box.setSpacing(5);
    String tooltipText = "";
		// A required column's checkbox is disabled while selected, so its interpolator stays
		// active.
		if (cn.isInterpRequired()) {
			cb.setDisable(true);
			tooltipText = "values required.";
			if (cn.isZeroValue()) {
				// For zero-valued columns the limit is raised to the longest gap, so choosing
				// Interpolate covers every gap. The first radio is selected by default and makes
				// fillGapsWith0 true.
				pInterpolator.setMaxInterpolableGapSize(pInterpolator.getMaxGapLength());
				RadioButton radio1 = new RadioButton("Fill gaps with zero-value");
				radio1.setSelected(true);
				RadioButton radio2 = new RadioButton(String.format("Interpolate (max gap size = %d)", pInterpolator.getMaxGapLength()));
				ToggleGroup gr = new ToggleGroup();
				radio1.setToggleGroup(gr);
				radio2.setToggleGroup(gr);
		    box.getChildren().addAll(radio1, radio2);
		    pInterpolator.fillGapsWith0Property().bind(radio1.selectedProperty());
			} else {
		    Label labelMaxInterpolableGapSize = new Label(Messages.getString("InterpolatorBox.maxInterpolableGapSize")+": ");
		    labelMaxInterpolableGapSize.setPrefHeight(27.);
		    TextField interpolableGapSizeField = new TextField(String.valueOf(pInterpolator.getMaxGapLength()));
		    interpolableGapSizeField.setMaxWidth(40.);
		    interpolableGapSizeField.setTextFormatter(new IntegerFormatter(1, Integer.MAX_VALUE));
		    box.getChildren().addAll(labelMaxInterpolableGapSize, interpolableGapSizeField);
		    // This field is shown for information only: it is disabled and has no listener.
		    interpolableGapSizeField.setDisable(true);
			}
		} else {
			Label labelMaxInterpolableGapSize = new Label(Messages.getString("InterpolatorBox.maxInterpolableGapSize")+": ");
	    labelMaxInterpolableGapSize.setPrefHeight(27.);
	    TextField interpolableGapSizeField = new TextField(String.valueOf(pInterpolator.getMaxGapLength()));
	    interpolableGapSizeField.setMaxWidth(40.);
	    interpolableGapSizeField.setTextFormatter(new IntegerFormatter(1, Integer.MAX_VALUE));
	    box.getChildren().addAll(labelMaxInterpolableGapSize, interpolableGapSizeField);
	    interpolableGapSizeField.textProperty().addListener((ChangeListener<String>)(observable, oldValue, newValue) -> {
	    	// Empty text is written as 0, e.g. clearing the field sets a limit of 0.
	    	pInterpolator.setMaxInterpolableGapSize(Integer.valueOf(newValue==null || newValue.length()==0 ? "0" : newValue));
	    });
		}
		fGridPane.add(box, 2, pRowIndex);
		fGridPane.add(infoImg, 3, pRowIndex);
		tooltip.setGraphic(new HtmlTextBox(pInterpolator.getHtmlLabel()+": "+tooltipText+"<br/>"+pInterpolator.detail()));
		// The active flag follows the checkbox, and unchecking it disables the row's options.
		// Selecting it at the end fires the listener once, so every row starts active and enabled.
		pInterpolator.activeProperty().bind(cb.selectedProperty());
		cb.selectedProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> {
			box.setDisable(!newValue);
			selectionUpdated();
		});
		cb.setSelected(true);
	}
	
	@FXML
	private void browse() {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Choose output data file");
		fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("All Files", "*.*"));
		File dir;
		// The chooser starts in the folder of the typed path, proposing its file name. Otherwise
		// it starts in the folder remembered in user preferences, defaulting to ".".
		if (filepathField.getText()!=null && filepathField.getText().trim().length()>0) {
			File f = new File(filepathField.getText());
			dir = f.getParentFile();
			fileChooser.setInitialFileName(f.getName());
		} else {
			dir = new File(Preferences.userRoot().node(getClass().getName()).get("LAST_DIR", "."));
		}
    	
		// A parent that is null, missing or not a directory is not passed to the chooser.
		if (dir!=null && dir.exists() && dir.isDirectory()) 
			fileChooser.setInitialDirectory(dir);
		
		File selectedFile = fileChooser.showSaveDialog(filepathField.getScene().getWindow());
		if (selectedFile!=null) {
			// The chosen folder is remembered for a later browse that starts with an empty field.
			Preferences.userRoot().node(getClass().getName()).put("LAST_DIR", selectedFile.getParent());
			filepathField.setText(selectedFile.getAbsolutePath());
    	filepathField.positionCaret(selectedFile.getAbsolutePath().length());
		}
	}
	
	@FXML
	private void interpolate() {
		String infoMsg = fInputData.interpolateInfoMessage();
		Optional<ButtonType> resConfirm = Optional.empty();
    // A non-empty info message needs a YES before continuing. Without one, no question is asked
    // and resConfirm stays empty.
    if (infoMsg.length()>0) {
    	infoMsg += "Rows with missing values will not be used.\n\n"
    			+ " Do you wan't to proceed anyway?";
    	resConfirm = new ModalResizableAlert(Alert.AlertType.CONFIRMATION, infoMsg, ButtonType.YES, ButtonType.NO).showAndWait();
    }
    if (resConfirm.isEmpty() || resConfirm.get()==ButtonType.YES) {
	    MessageList msgLst = new MessageList();
	    msgLst.addAll(fInputData.interpolate());
	    // Any error keeps the window open and only shows the messages. Info or warning messages
	    // are shown but do not stop the run.
	    if (msgLst.getMessages(MessageType.ERROR).isEmpty()) {
		    if (!msgLst.getMessages(MessageType.INFO).isEmpty() 
		    		|| !msgLst.getMessages(MessageType.WARNING).isEmpty())
		    	new ModalResizableAlert(Alert.AlertType.INFORMATION, msgLst.toString(), ButtonType.OK).showAndWait();
		    // Saving happens only when save-as is checked, and use-new-file also points the data
		    // at the saved path.
		    if (cbSaveAs.isSelected()) {
		    	fInputData.saveAs(filepathField.getText());
		    	if (cbUseNewFile.isSelected())
		    		fInputData.setFilepath(filepathField.getText());
		    }
		    // Setting OK before hiding lets the waiting dialog report that interpolation was
		    // applied.
		    fButtonType = ButtonType.OK;
		    cbSaveAs.getScene().getWindow().hide();
	    } else {
	    	new ModalResizableAlert(Alert.AlertType.ERROR, msgLst.toString(), ButtonType.OK).showAndWait();
	    }
    }
	}
	
	@FXML
	private void cancel() {
		fButtonType =  ButtonType.CANCEL;
		cbSaveAs.getScene().getWindow().hide();
	}
	
	public ButtonType getButtonType() { return fButtonType; }
}
