/*
 * Builds and drives the configuration view: setConfig fills the model, parameter, data,
 * run-parameter, calibration and results panes from one KarstModConfig, and the @FXML handlers
 * open, save, reset, run, and launch confidence-interval and sensitivity-index work on that same
 * config. setConfig must run before any handler, since every handler reads fConfig. Two property
 * snapshots are kept: fLastSavedProperties, the baseline for configChanged, and
 * fLastRunProperties, compared with the current config to show or hide configChangedPane.
 * Results-pane setup runs on the Swing thread and then returns to the FX thread to re-enable the
 * buttons. Confidence intervals are computed by a background Service, which reports back through
 * Platform.runLater.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.KarstModPreferences;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.compute.ConfidenceInterval;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.Message;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.MessageType;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.viewfx.draw.ModelPaneController;
import fr.quanonor.karstmod.viewfx.utils.MyTooltip;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import javax.swing.SwingUtilities;

/**
 * Holds the injected FXML nodes plus the current config, the two property snapshots and the
 * controllers that RunDialog and SSIDialog update.
 */
public class KarstModPaneController {
  /**
   * Size of the model drawing; the model pane's minimum size adds 4 and 22 pixels to it, giving
   * 604 x 397.
   */
  private static final double MODEL_WIDTH  = 600;
  private static final double MODEL_HEIGHT = 375;
  /**
   * Confidence intervals with fewer entries than this are still computed, but doCI shows one
   * warning after the loop.
   */
  private static final int MIN_CI_SIZE = 1600;
  
  private static final String PROPERTIES_EXTENSION = ".properties";
  /**
   * The %d is filled with the column count the toggle would switch to next, not the current one.
   */
  private static final String SWITCH_COLUMNS_NUMBER_TOOLTIP_TEXT = "Switch to %d columns display";
  
  @FXML private Pane modelPane;
  @FXML private Pane dataPane;
  @FXML private Pane modelParamsPane;
  @FXML private Pane runParamsPane;
  @FXML private Pane calibrationResultsPane;
  @FXML private Pane buttonsPane;
  @FXML private Pane resultsPane;
  @FXML private Pane configChangedPane;
  @FXML private Button openButton;
  @FXML private Button saveButton;
  @FXML private Button resetButton;
  @FXML private Button runButton;
  @FXML private Button siButton;
  @FXML private Button ciButton;
  @FXML private CheckBox fixedModeCheckBox;
  @FXML private RadioButton rbFixedBest;
  @FXML private RadioButton rbFixedMulti;
  @FXML private ToggleGroup tgFixed;
  @FXML private CheckBox ciCheckBox;
  @FXML private SplitPane verticalSplitPane;
  private KarstModConfig fConfig;
  /**
   * Null until a run has finished and again while a run is starting; while null, the config
   * listener leaves configChangedPane alone.
   */
  private Properties fLastRunProperties;
  /**
   * Baseline for configChanged, replaced by setConfig, by a successful open and by a successful
   * save.
   */
  private Properties fLastSavedProperties;
  private CalibrationResultsPaneController fCalibrationResultsPaneController;
  private ResultsPaneController fResultsPaneController;
  
  @FXML private void initialize() {
    // Binding managed to visible makes the hidden notice take no layout space.
    configChangedPane.managedProperty().bind(configChangedPane.visibleProperty());
    configChangedPane.setVisible(false);
    // The CI button stays disabled until a run leaves a non-empty interval for every used variable
    // (see ciPossible); it is only visible while ciCheckBox is ticked.
    ciButton.setDisable(true);
    Tooltip.install(ciCheckBox,new Tooltip("Compute Confidence Interval on Run"));
    ciButton.visibleProperty().bind(ciCheckBox.selectedProperty());
  }
  
  /**
   * call when changing config property 
   * to update view accordingly
   * 
   * @param pConfig the config to set
   * @throws IOException if the results pane cannot be loaded
   */
  public void setConfig(KarstModConfig pConfig) throws IOException {
    // disable ui while loading configuration
    setDisabled(true);
    // Buttons stay disabled from here until the Swing-side results setup posts its FX callback
    // below.
    fConfig = pConfig;
    // save loaded config to properties
    fLastSavedProperties = fConfig.saveProperties();

    // reset split pane divider position
    verticalSplitPane.setDividerPosition(0,0);

    // model pane
    final ModelPaneController modelPaneController = ModelPaneController.create(MODEL_WIDTH,MODEL_HEIGHT);
    modelPaneController.setModel(fConfig.getModel());
    final StackPane modelTitle = TitledBorderedPaneController.create("Model",modelPaneController.getRootPane());
    // Minimum size: 600+4 = 604 wide and 375+2+20 = 397 high.
    modelPane.setMinSize(MODEL_WIDTH+4,MODEL_HEIGHT+2+20);
    modelPane.getChildren().add(modelTitle);

    // model params pane
    ModelParamsPaneController modelParamsPaneController = ModelParamsPaneController.create();
    modelParamsPaneController.setConfig(fConfig);
    ScrollPane sp = new ScrollPane(modelParamsPaneController.getRootPane());
    sp.setStyle("-fx-background-color:transparent;");
    ToggleButton btModelParamsCols = new ToggleButton();
    ImageView imgCols = new ImageView();
    // A fit size of 0 leaves the image at its own size; the style class supplies its look.
    imgCols.setFitHeight(0);
    imgCols.setFitWidth(0);
    imgCols.getStyleClass().add("col-toggle");
    btModelParamsCols.setGraphic(imgCols);
    btModelParamsCols.getStyleClass().add("toggle-button-col-model-params");
    Tooltip tooltipToggleColsNum = new Tooltip(
        String.format(SWITCH_COLUMNS_NUMBER_TOOLTIP_TEXT,5));
    Tooltip.install(btModelParamsCols,tooltipToggleColsNum);
    Image img2Cols = new Image(getClass().getResource("resources/2cols.png").toExternalForm());
    Image img4Cols = new Image(getClass().getResource("resources/4cols.png").toExternalForm());
    final StackPane modelParamTitle = TitledBorderedPaneController.create("Model parameters", sp,btModelParamsCols);
    AnchorPane.setBottomAnchor(sp,0d);
    AnchorPane.setLeftAnchor(sp,0d);
    AnchorPane.setRightAnchor(sp,0d);
    AnchorPane.setTopAnchor(sp,0d);
    modelParamsPane.getChildren().add(modelParamTitle);
    // Starts with the 4-column image while the tooltip offers 5 columns; the handler reads the
    // current image to decide the next column count.
    imgCols.setImage(img4Cols);
    btModelParamsCols.setOnAction((ActionEvent event) -> {
      // Images are compared by identity. First click: image is img4Cols, so 5 columns are set, the
      // image becomes img2Cols and the tooltip offers 2. Next click: 2 columns, img4Cols, tooltip
      // offers 5.
      int newColsNum = (imgCols.getImage() == img2Cols ? 2 : 5);
      modelParamsPaneController.setColumnsNumber(newColsNum);
      imgCols.setImage(newColsNum == 5 ? img2Cols : img4Cols);
      tooltipToggleColsNum.setText(
          String.format(SWITCH_COLUMNS_NUMBER_TOOLTIP_TEXT,newColsNum == 2 ? 5 : 2));
    });

    // data pane
    final DataPaneController dataPaneController = DataPaneController.create(fConfig.getInputData());
    final StackPane dataTitle = TitledBorderedPaneController.create("Data", dataPaneController.getRootPane());
    dataPane.getChildren().add(dataTitle);

    // results
    FXMLLoader loader = new FXMLLoader();
    // The class loader is set explicitly so the FXML's controller classes resolve through this
    // class's loader; load throws IOException, which setConfig declares.
    loader.setClassLoader(getClass().getClassLoader());
    loader.setLocation(ResultsPaneController.class.getResource("ResultsPane.fxml"));
    Node n = loader.load();
    // Kept hidden until fResultsPaneController.setConfig has finished, with the wait box shown in
    // its place.
    n.setVisible(false);
    AnchorPane.setTopAnchor(n,0d);
    AnchorPane.setRightAnchor(n,0d);
    AnchorPane.setBottomAnchor(n,0d);
    AnchorPane.setLeftAnchor(n,0d);
    resultsPane.getChildren().add(n);
    fResultsPaneController = loader.getController();
    // show a progress bar till fResultsPaneController init
    ProgressBar pb = new ProgressBar();
    VBox waitBox = new VBox(pb,new Label("Loading..."));
    AnchorPane.setTopAnchor(waitBox,0d);
    AnchorPane.setRightAnchor(waitBox,0d);
    AnchorPane.setBottomAnchor(waitBox,0d);
    AnchorPane.setLeftAnchor(waitBox,0d);
    waitBox.setAlignment(Pos.CENTER);
    resultsPane.getChildren().add(waitBox);
    // init results section
    SwingUtilities.invokeLater(() -> {
      fResultsPaneController.setConfig(fConfig);
      Platform.runLater(() -> {
        // enable view & hide progress bar
        setDisabled(false);
        resultsPane.getChildren().remove(waitBox);
        n.setVisible(true);
      });
    });
    final StackPane resultsTitle = TitledBorderedPaneController.create("Results and graphs", n);
    resultsPane.getChildren().add(resultsTitle);

    // run parameters pane
    RunParametersPaneController runParamsPaneController = RunParametersPaneController.create();
    runParamsPaneController.setConfig(fConfig);
    Image warningImg = new Image(getClass().getResource("resources/orange-error-24.png").toExternalForm());
    ImageView imgWarn = new ImageView(warningImg);
    imgWarn.setFitHeight(12);
    imgWarn.setFitWidth(12);
    // The warning icon is placed in the title next to the run parameters, with a 12 x 12 fit.
    final HBox warnBox = new HBox(imgWarn);
    warnBox.setAlignment(Pos.CENTER);
    final MyTooltip warnRunParametersTooltip = new MyTooltip();
    warnRunParametersTooltip.setText("Beware! Time-step indexes start from 0");
    Tooltip.install(imgWarn,warnRunParametersTooltip);
    final StackPane runParamsTitle =
        TitledBorderedPaneController.create("Run parameters",runParamsPaneController.getRootPane(),warnBox);
    runParamsPane.getChildren().add(runParamsTitle);

    // calibration results pane
    fCalibrationResultsPaneController = CalibrationResultsPaneController.create();
    final StackPane calibrationResultsTitle =
        TitledBorderedPaneController.create("Calibration results",fCalibrationResultsPaneController.getRootPane());
    // Anchoring on all four sides makes the calibration results fill their pane.
    AnchorPane.setRightAnchor(fCalibrationResultsPaneController.getRootPane(),0d);
    AnchorPane.setLeftAnchor(fCalibrationResultsPaneController.getRootPane(),0d);
    AnchorPane.setTopAnchor(fCalibrationResultsPaneController.getRootPane(),0d);
    AnchorPane.setBottomAnchor(fCalibrationResultsPaneController.getRootPane(),0d);
    calibrationResultsPane.getChildren().add(calibrationResultsTitle);

    // watch for props changes
    fConfig.addListener(pObservable -> {
      if (fLastRunProperties != null) {
        configChangedPane.setVisible(!fLastRunProperties.equals(saveConfig()));
      }
    });
  }
  
  /**
   * disable run, si/ci, reset, open and save buttons
   * 
   * @param pDisabled true to disable the buttons
   */
  public void setDisabled(boolean pDisabled) {
    runButton.setDisable(pDisabled);
    siButton.setDisable(pDisabled);
    // Enabling the buttons does not by itself re-enable CI: it also needs ciPossible, which has
    // side effects on the cursor and the CI tooltip.
    ciButton.setDisable(pDisabled || !ciPossible());
    resetButton.setDisable(pDisabled);
    openButton.setDisable(pDisabled);
    saveButton.setDisable(pDisabled);
  }
  
  /**
   * @return current configuration as properties
   */
  protected Properties saveConfig() {
    Properties ret;
    try {
      // Any failure while serialising yields an empty Properties, so callers comparing snapshots
      // see a difference instead of an exception.
      ret = fConfig.saveProperties();
    }
    catch (Exception e) {
      e.printStackTrace();
      ret = new Properties();
    }
    return ret;
  }
  // --------------------------
  // EVENT HANDLING
  // --------------------------
  /**
   * open a configuration file
   */
  @FXML private void handleOpen() {
    final FileChooser fileChooser = new FileChooser();
    fileChooser.setTitle("Open config");

    fileChooser.getExtensionFilters().addAll(
        new FileChooser.ExtensionFilter("KarstMod properties file", "*"+PROPERTIES_EXTENSION));
    File dir;
    // Initial directory: the current config file's folder, else the LAST_OPEN_DIR preference, else
    // ".".
    if (fConfig.getConfigFile() != null) {
      dir = fConfig.getConfigFile().getParentFile();
    }
    else {
      // use lastOpenDir for default dir
      dir = new File(KarstModPreferences.get(KarstModPreferences.Key.LAST_OPEN_DIR, "."));
    }
    // Applied only when the candidate exists and is a directory; otherwise the chooser opens at
    // its own default.
    if (dir != null && dir.exists() && dir.isDirectory()) {
      fileChooser.setInitialDirectory(dir);
    }
    // Null when the dialog is cancelled, which leaves the config untouched.
    File selectedFile = fileChooser.showOpenDialog(runParamsPane.getScene().getWindow());

    if (selectedFile != null) {
      // clean selected file (user can have ommited extension)
      if (!selectedFile.getName().endsWith(PROPERTIES_EXTENSION)) {
        // For example, "run1" becomes "run1.properties"; a name already ending in the extension is
        // kept as is.
        selectedFile = new File(selectedFile.getAbsolutePath()+PROPERTIES_EXTENSION);
      }
      // save last open dir
      KarstModPreferences.put(KarstModPreferences.Key.LAST_OPEN_DIR,
          selectedFile.getParentFile().getAbsolutePath());
      // save last conf
      KarstModPreferences.put(KarstModPreferences.Key.LAST_CONF,
          selectedFile.getAbsolutePath());
      try {
        // load file into config
        fLastSavedProperties = fConfig.load(selectedFile);
      }
      catch (Exception ex) {
        // On any load failure the message is shown and fLastSavedProperties keeps its previous
        // value.
        new ModalResizableAlert(Alert.AlertType.ERROR,ex.getMessage(),ButtonType.OK).showAndWait();
      }
    }
  }
  
  /**
   * save configuration
   * @return true if save was successfull
   */
  @FXML public boolean handleSave() {
    // Returns true only when the file was written; a cancelled dialog or an IOException returns
    // false, and other exceptions propagate.
    final FileChooser fileChooser = new FileChooser();
    fileChooser.setTitle("Save config as");

    fileChooser.getExtensionFilters().addAll(
        new FileChooser.ExtensionFilter("KarstMod properties file", "*"+PROPERTIES_EXTENSION));
    File dir;
    if (fConfig.getConfigFile() != null) {
      File f = fConfig.getConfigFile();
      // use current config name for default name
      fileChooser.setInitialFileName(f.getName());
      // use current config dir for default dir
      dir = f.getParentFile();
    }
    else {
      // use lastOpenDir for default dir
      dir = new File(KarstModPreferences.get(KarstModPreferences.Key.LAST_OPEN_DIR, "."));
    }
    if (dir != null && dir.exists() && dir.isDirectory()) {
      fileChooser.setInitialDirectory(dir);
    }
    
    File selectedFile = fileChooser.showSaveDialog(runParamsPane.getScene().getWindow());

    if (selectedFile != null) {
      // clean selected file (user can ommit extension)
      if (!selectedFile.getName().endsWith(PROPERTIES_EXTENSION)) {
        selectedFile = new File(selectedFile.getAbsolutePath()+PROPERTIES_EXTENSION);
      }
      // save last open dir
      KarstModPreferences.put(KarstModPreferences.Key.LAST_OPEN_DIR,
          selectedFile.getParentFile().getAbsolutePath());
      // save last conf
      KarstModPreferences.put(KarstModPreferences.Key.LAST_CONF,
          selectedFile.getAbsolutePath());
      try {
        // save file from config
        fLastSavedProperties = fConfig.save(selectedFile);
        return true;
      }
      catch (IOException ex) {
        new ModalResizableAlert(Alert.AlertType.ERROR,ex.getMessage(),ButtonType.OK).showAndWait();
      }
    }
    return false;
  }
  
  /**
   * reset model
   */
  @FXML private void handleReset() {
    // Resets the model in place through its raz method; fConfig and the snapshots are not touched.
    fConfig.getModel().raz();
  }
  
  /**
   * run
   */
  @FXML private void handleRun() {
    // The run button is re-enabled in the finally block even if validation, fitting or the dialog
    // throws.
    runButton.setDisable(true);
    try {
      // on classe les pas de temps et les steps pour les paquets
      fConfig.getRunParameters().fitStages();
      // on valide la configuration
      MessageList msgList = fConfig.validate();
      // With any ERROR message the run is skipped and the list is shown; warnings alone do not
      // block.
      if (msgList.has(MessageType.ERROR)) {
        //--- Y a des erreurs
        Platform.runLater(() -> new ModalResizableAlert(Alert.AlertType.ERROR,
            msgList.toString(),
            ButtonType.OK).showAndWait());
      }
      else {
        // forget last run config and hide the "config changed" notice
        fLastRunProperties = null;
        // Clearing fLastRunProperties first keeps the listener from toggling the notice while the
        // run changes the config.
        Platform.runLater(() -> configChangedPane.setVisible(false));
        // RUN
        RunDialog.getInstance().showDialog(
            fConfig,
            fResultsPaneController,
            fCalibrationResultsPaneController,
            ciCheckBox.isSelected());
        // Re-evaluated after the run, since the dialog may have produced confidence intervals.
        ciButton.setDisable(!ciPossible());
        // save last run config
        fLastRunProperties = saveConfig();
        // test if config has changed since last run and show it if it is the case
        configChangedPane.setVisible(!fLastRunProperties.equals(saveConfig()));
      }
    } finally {
      runButton.setDisable(false);
    }
  }
  
  /**
   * @return true if ci is possible, ie. a run has been done before
   */
  private boolean ciPossible() {
    // Returns true only if every variable the model uses has a non-null, non-empty interval; a
    // model using no variable returns true. On the first missing interval it resets the cursor,
    // sets the "Click <Run> before" tooltip and stops.
    for (Varname varname: Varname.values()) {
      if (fConfig.getModel().useVar(varname)) {
        // Intervalle de confiance
        ConfidenceInterval confidenceInterval = RunDialog.getInstance().getConfidenceInterval(varname);
        if ((confidenceInterval == null) || confidenceInterval.isEmpty()) {
          modelPane.getScene().setCursor(Cursor.DEFAULT);
          // Clic Run before
          ciButton.setTooltip(new Tooltip("Click <Run> before"));
          return false;
        }
      }
    }
    ciButton.setTooltip(null);
    return true;
  }

  /**
   * Confidence Interval
   */
  @FXML private void handleCI() {
    // The wait cursor and disabled root are set on the FX thread before the background task
    // starts; the task's finally restores both through runLater even if doCI throws.
    final Scene scene = modelPane.getScene();
    scene.setCursor(Cursor.WAIT);
    scene.getRoot().setDisable(true);
    // Service.start runs the task on a background thread, so doCI does not block the FX thread.
    Service<Void> service = new Service<Void>() {
      @Override
      protected Task<Void> createTask() {
        return new Task<Void>() {
          @Override
          protected Void call() throws Exception {
            try {
              doCI(true);
            }
            finally {
              Platform.runLater(() -> {
                scene.setCursor(Cursor.DEFAULT);
                scene.getRoot().setDisable(false);
              });
            }
            return null;
          }

        };
      }
    };
    service.start();
  }

  /**
   * Computes & displays confidence interval for each model variable
   * @param pShow whether the computed intervals are shown
   */
  private void doCI(boolean pShow) {
    // Runs off the FX thread, which is why cursor changes and alerts go through Platform.runLater.
    try {
      boolean warn = false;
      for (Varname varname: Varname.values()) {
        if (fConfig.getModel().useVar(varname)) {
          // Intervalle de confiance
          ConfidenceInterval confidenceInterval = RunDialog.getInstance().getConfidenceInterval(varname);
          // The first used variable without an interval aborts with a warning; variables before it
          // have already been computed and passed to the results pane.
          if ((confidenceInterval == null) || confidenceInterval.isEmpty()) {
            Platform.runLater(() -> modelPane.getScene().setCursor(Cursor.DEFAULT));
            Platform.runLater(() -> new ModalResizableAlert(Alert.AlertType.WARNING,
                // Clic Run before
                "Clic <Run> before",
                ButtonType.OK).showAndWait());
            return;
          }
          // A small interval only sets warn; computing and display continue, and a single warning
          // follows the loop however many variables were small.
          if (confidenceInterval.size() < MIN_CI_SIZE) {
            Platform.runLater(() -> modelPane.getScene().setCursor(Cursor.DEFAULT));
            warn = true;
          }
          confidenceInterval.compute(30,0.05,0.95);
          fResultsPaneController.majConfidenceInterval(varname,confidenceInterval,pShow);
        }
      }
      if (warn) {
        Platform.runLater(() -> new ModalResizableAlert(Alert.AlertType.WARNING,
            Messages.getString("JCodeModulaire.26"),
            ButtonType.OK).showAndWait());
      }
    }
    catch (Exception ex) {
      Platform.runLater(() -> modelPane.getScene().setCursor(Cursor.DEFAULT));
      Platform.runLater(() -> new ModalResizableAlert(Alert.AlertType.ERROR,
          ex.getMessage(),
          ButtonType.OK).showAndWait());
    }
  }

  /**
   * Sensitivity Indices
   */
  @FXML private void handleSI() {
    MessageList messages = fConfig.validate();
    // Errors stop here; warnings are shown but the analysis still starts.
    if (!traiteMessages(messages)) {
      return;
    }
    
    // Sample count grows with the calibrated parameters: with 3 of them, n = 1000 * (2 + 3) =
    // 5000.
    int n = 1000*(2+fConfig.getModel().getCalibrateParameters().size());
    SSIDialog.getInstance().showDialog(fConfig,fResultsPaneController,n);
  }
  
  @FXML private void runModeChanged() {
    // The two radio buttons are enabled only while the fixed-mode box is ticked.
    rbFixedBest.setDisable(!fixedModeCheckBox.isSelected());
    rbFixedMulti.setDisable(!fixedModeCheckBox.isSelected());
    if (fixedModeCheckBox.isSelected()) {
      // Ticked with "best": mode RUN, and the params-from-file flag keeps its value. Ticked with
      // "multi": CALIBRATION with params from file. Unticked: CALIBRATION without params from
      // file.
      if (rbFixedBest.isSelected()) {
        fConfig.setMode(ModeKarstMod.RUN);
      }
      else {
        fConfig.setMode(ModeKarstMod.CALIBRATION);
        fConfig.setParamsFromFile(true);
      }
    }
    else {
      fConfig.setMode(ModeKarstMod.CALIBRATION);
      fConfig.setParamsFromFile(false);    }
  }

  /**
   * display error/warning
   * 
   * @param pMessages MessageList to display
   * @return true if no error was detected
   */
  private boolean traiteMessages(MessageList pMessages) {
    // Errors take precedence: when any exist, only they are shown and false is returned; warnings
    // are listed only in an error-free list.
    final StringBuilder stbErrors = new StringBuilder();
    final StringBuilder stbWarnings = new StringBuilder();
    if (pMessages.has(MessageType.ERROR)) {
      for (Message message: pMessages.getMessages(MessageType.ERROR)) {
        // Each message ends with the platform line separator, so the text has a trailing newline.
        stbErrors.append(message.getMessage()).append(System.getProperty("line.separator"));
      }
      // The alert is posted with runLater, so it appears after the calling handler returns, and
      // the return value does not wait for it.
      Platform.runLater(() -> {
        new ModalResizableAlert(Alert.AlertType.ERROR,
            stbErrors.toString(),
            ButtonType.OK).showAndWait();
      });
      return false;
    }
    else if (pMessages.has(MessageType.WARNING)) {
      for (Message message: pMessages.getMessages(MessageType.WARNING)) {
        stbWarnings.append(message.getMessage()).append(System.getProperty("line.separator"));
      }
      Platform.runLater(() -> {
        new ModalResizableAlert(Alert.AlertType.WARNING,
            stbWarnings.toString(),
            ButtonType.OK).showAndWait();
      });
    }
    return true;
  }

  /**
   * @return true if config has been edited since last save
   */
  public boolean configChanged() {
    // A fresh snapshot is compared with the baseline from setConfig, the last successful open or
    // the last successful save.
    return !fConfig.saveProperties().equals(fLastSavedProperties);
  }

  
}
