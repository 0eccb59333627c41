/*
 * Drives the run dialog for a single run, a multi-run over parameter sets read from a file, or a
 * calibration. setConfig resets the progress widgets, creates the RunMonitor, starts a timer
 * service whose progress feeds the time bars, and starts a run service that picks a mode and
 * blocks in the monitor on a background thread. Widget updates are posted with Platform.runLater,
 * while results panes and output files are filled on extra plain threads. fConfig and fRunMonitor
 * are set in setConfig and shared by all these threads, so setConfig must come before doCancel,
 * hasCI or any run.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.KarstModLogger;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.compute.ConfidenceInterval;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.RunParameters;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.run.RunMonitor;
import fr.quanonor.karstmod.run.model.RunModel;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;
import fr.quanonor.karstmod.viewfx.utils.ModelInput;
import fr.quanonor.karstmod.viewfx.utils.ModelOutput;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

/**
 * Handle Run execution UI.<br />
 * Main job is to launch actual run and calibrate the model.<br />
 * UI is composed of:<br />
 * - 1 progressbar dedicated to elapsed time,<br />
 * - 1 progressbar dedicated to number of objective functions.
 *
 */
public class RunDialogPaneController {

  /** Root pane. */
  @FXML private VBox              rootPane;
  /** Progress results pane. */
  @FXML private HBox              resultProgressPane;
  /** Grid pane. */
  @FXML private Label             gridPane;
  /** Message to display during computation.<br /> */
  @FXML private Label             computeMessage;

  /** Elapsed time progress bar. */
  @FXML private ProgressBar       timeProgress;
  /** Number of objective functions progress bar. */
  @FXML private ProgressBar       nObjProgress;

  /**
   * Indeterminate bar inside resultProgressPane, shown once calibration has returned and results
   * are being prepared.
   */
  @FXML private ProgressBar       resultsProgress;

  /**
   * Indicator bound to the timer service's progress, alongside timeProgress.
   */
  @FXML private ProgressIndicator piTime;
  /**
   * Mirrors nObjProgress; both are always set together.
   */
  @FXML private ProgressIndicator piNObj;

  /** Pane holding N<sub>obj</sub> label. */
  @FXML private Pane              nObjLabelPane;

  /** Cancel button. */
  @FXML private Button            cancelButton;

  /**
   * Hold Tmax display.<br />
   * Needed to show/hide it (calibration only).
   */
  @FXML private Label             lblTMax;
  /**
   * Shown or hidden together with lblTMax by setTimeProgressVisible: shown for calibration, hidden
   * for a single run and for multi-runs.
   */
  @FXML private HBox              boxTMax;

  /** Used configuration (run, calibrate). */
  private KarstModConfig             fConfig;

  /** Run monitor. */
  private RunMonitor              fRunMonitor;

  /** Used to display global progression. */
  private Service<Void>           fTimeProgressService;

  /**
   * Nothing is set up here; widgets are reset on every setConfig call instead.
   */
  @FXML
  private void initialize() {
  }

  /**
   * Resets the dialog, starts the timer service, then the run service; pComputeCI is handed to the
   * new RunMonitor.
   */
  public void setConfig(final KarstModConfig pConfig, final ResultsPaneController pResultsPane,
      final CalibrationResultsPaneController pCalibrationResultsPaneController,
      final boolean pComputeCI) {

    // Negative progress makes the bar animate without a value.
    resultsProgress.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
    rootPane.setVisible(true);
    resultProgressPane.setVisible(false);
    // Binding managed to visible makes a hidden pane take no layout space, so only one of the two
    // panes occupies the dialog.
    resultProgressPane.managedProperty().bind(resultProgressPane.visibleProperty());
    rootPane.managedProperty().bind(rootPane.visibleProperty());

    cancelButton.setDisable(false);
    // A bound progress property cannot be set, so the bindings from a previous call must be
    // removed before the setProgress(0) calls below.
    timeProgress.progressProperty().unbind();
    piTime.progressProperty().unbind();
    nObjProgress.setProgress(0);
    timeProgress.setProgress(0);

    fConfig = pConfig;
    nObjLabelPane.getChildren().clear();
    // Label shows the threshold, e.g. a WobjMin of 0.5 gives "nobj(WOBJ ≥ 0.5):".
    nObjLabelPane.getChildren().add(new HtmlTextBox(
        String.format("<html>n<sub>obj</sub>(WOBJ \u2265 %s):</html>", fConfig.getRunParameters().getWobjMin())));

    pResultsPane.clearQsim(false);
    pCalibrationResultsPaneController.clear();

    if (fConfig.getMode() == ModeKarstMod.CALIBRATION) {
      pCalibrationResultsPaneController.setObjNum("-");
    }

    cancelButton.setDisable(false);
    fRunMonitor = new RunMonitor(fConfig, pComputeCI);
    // getMaxTime is in seconds; the service converts it to milliseconds.
    fTimeProgressService = createTimeProgressService(fConfig.getRunParameters().getMaxTime());
    timeProgress.progressProperty().bind(fTimeProgressService.progressProperty());
    piTime.progressProperty().bind(fTimeProgressService.progressProperty());

    fTimeProgressService.start();

    // Service dedicated to run.
    final Service<Void> runService = createRunService(pResultsPane, pCalibrationResultsPaneController);

    // Stops the run only when the timer task reports SUCCEEDED. Cancelling the timer leads to
    // CANCELLED, so the cancel in the run service's finally block does not call back here.
    fTimeProgressService.stateProperty().addListener((pObservable, pOldValue, pNewValue) -> {
      if (pNewValue == Worker.State.SUCCEEDED) {
        fRunMonitor.cancel();
      }
    });
    // Replaces any handler set by an earlier call.
    cancelButton.setOnAction(event -> doCancel());
    runService.start();
  }

  /**
   * Called when 'Cancel' button is clicked.
   */
  void doCancel() {
    // Only signals the monitor; closing the window and stopping the timer are left to the run
    // service's finally block.
    fRunMonitor.cancel();
  }

  /**
   * The task loops while it is not done, reporting elapsed milliseconds against pTMax seconds;
   * with pTMax = 60, after 15 s the progress is 15000 / 60000 = 0.25. Thread.yield lets other
   * threads run between updates.
   */
  private Service<Void> createTimeProgressService(final int pTMax) {
    return new Service<Void>() {

      @Override
      protected Task<Void> createTask() {
        return new Task<Void>() {

          @Override
          protected Void call() throws Exception {
            final double top = System.currentTimeMillis();
            final double tMaxMs = 1000d * pTMax;

            while (!isDone()) {
              updateProgress(System.currentTimeMillis() - top, tMaxMs);
              Thread.yield();
            }
            return null;
          }
        };
      }
    };
  }

  /**
   * Task body runs off the FX thread: it picks doRun, doMulti or doCalibration from the mode, then
   * checks the best model, and always tears the dialog down in finally.
   */
  private Service<Void> createRunService(final ResultsPaneController pResultsPaneController,
      final CalibrationResultsPaneController pCalibrationResultsPaneController) {
    return new Service<Void>() {

      @Override
      protected Task<Void> createTask() {
        return new Task<Void>() {

          @Override
          protected Void call() throws Exception {
            try {
              // Clears the objective-count bars and hides the results pane before any run starts.
              Platform.runLater(() -> {
                nObjProgress.setProgress(0);
                piNObj.setProgress(0);
                pResultsPaneController.setVisible(false);
              });
              if (fConfig.getMode() == ModeKarstMod.RUN) {
                doRun(pResultsPaneController, pCalibrationResultsPaneController);
              } else if (fConfig.getMode() == ModeKarstMod.CALIBRATION) {
                if (fConfig.isParamsFromFile()) {
                  // Multi-runs
                  doMulti(pResultsPaneController, pCalibrationResultsPaneController);
                } else {
                  // Actual calibration.
                  doCalibration(pResultsPaneController, pCalibrationResultsPaneController);
                }
              }
              // Applies to every mode; getBestRunModel may return null, which checkAppDom ignores.
              checkAppDom(fRunMonitor.getBestRunModel());
            } catch (final Exception ex) {
              // Any failure of the run is reported in an error dialog rather than left in the
              // task's exception.
              KarstModLogger.dialogError(ex.getMessage());
            } finally {
              // Window is hidden, the monitor cancelled, and the timer cancelled on the FX thread,
              // which makes the timer's loop see isDone and exit.
              dispose();
              if (fRunMonitor != null) {
                fRunMonitor.cancel();
              }
              Platform.runLater(() -> {
                fTimeProgressService.cancel();
                pResultsPaneController.setVisible(true);
            });
            }
            return null;
          }
        };
      }
    };
  }

  /**
   * Calibration bounded by Tmax: progress comes from the monitor's listener, and the final values
   * and output files are produced after doCalibration returns.
   */
  private void doCalibration(final ResultsPaneController pResultsPaneController,
      final CalibrationResultsPaneController pCalibrationResultsPaneController) throws Exception {

    setTimeProgressVisible(true);
    fRunMonitor.setUseTmax(true);
    final Model model = fConfig.getModel();
    final RunParameters runParameters = fConfig.getRunParameters();

    // Current value of OBJ
    final double coefProgressNObj = 1.0 / runParameters.getNObj();
    // While one update is queued on the FX thread, further listener calls are dropped; the flag is
    // cleared only after the queued update has run, so the FX queue holds at most one pending
    // update.
    final AtomicBoolean aff = new AtomicBoolean(false);
    fRunMonitor.addListener((pWObjCalibration, pWObjValidation, pNobjRun) -> {
      if (!aff.get()) {
        aff.set(true);
      Platform.runLater(() -> {
        nObjProgress.setProgress(pNobjRun * coefProgressNObj);
        piNObj.setProgress(pNobjRun * coefProgressNObj);
        pCalibrationResultsPaneController.setObjNum(String.valueOf(pNobjRun));
        pCalibrationResultsPaneController.setValues(pWObjCalibration.getRes(), pWObjValidation.getRes());
          aff.set(false);
      });
      }
    });

    // Blocks the run-service thread until the monitor returns.
    final WobjRunResults results = fRunMonitor.doCalibration();

    // End of calibration. We can display results.
    showResultsMessage();

    Platform.runLater(() -> {
      pCalibrationResultsPaneController.setObjNum("" + fRunMonitor.getNobjRun());
      pCalibrationResultsPaneController.setValues(fRunMonitor.getWobjCalibrationBest().getRes(),
          fRunMonitor.getWobjValidationForCalibrationBest().getRes());
      nObjProgress.setProgress(fRunMonitor.getNobjRun() * coefProgressNObj);
      piNObj.setProgress(fRunMonitor.getNobjRun() * coefProgressNObj);
      // Run is over, so cancelling no longer applies.
      cancelButton.setDisable(true);

      // Results pane, parameter graph and file output are filled on a separate thread so this FX
      // callback returns at once.
      final Thread thread = new Thread(() -> {
        // A count of zero means no run reached WobjMin; the error message quotes the threshold.
        if (fRunMonitor.getNobjRun() > 0) {
          pResultsPaneController.getGraphiqueParametres().setValues(fRunMonitor.getParamsOutArray());
          pResultsPaneController.repaintSelectedTab();
          pResultsPaneController.update(fRunMonitor, results, model.getCalibrateParameters());
          if (hasCI()) {
            doCI(pResultsPaneController);
          }
          try {
            // Files go into the configured output directory with a null name prefix.
            new ModelOutput(fRunMonitor, runParameters.getOutputDirectory(), null, true, false).saveAll(fConfig.getMode(), fRunMonitor.getBestRunModel());
          } catch (final IOException e) {
            KarstModLogger.dialogError(e.getMessage());
          }
        } else {
          pResultsPaneController.clearQsim(true);
          KarstModLogger.dialogError(Messages.getString("JRun.53") + " \u2265 " + runParameters.getWobjMin());
        }
      });
      thread.start();
    });
  }

  /**
   * Single run with no Tmax, so the time panel is hidden; results are written under
   * output_fixed_best.
   */
  private void doRun(final ResultsPaneController pResultsPaneController,
      final CalibrationResultsPaneController pCalibrationResultsPaneController) {

    setTimeProgressVisible(false);

    fRunMonitor.setUseTmax(false);
    final Model model = fConfig.getModel();
    final RunParameters runParameters = fConfig.getRunParameters();

    final Double wobjMinSav = runParameters.getWobjMin();
    final WobjRunResults results;
    try {
      // With the threshold at -Double.MAX_VALUE no WOBJ value falls below it; the saved threshold
      // is restored in finally even if doRun throws.
      fRunMonitor.setWobjMin(-Double.MAX_VALUE);
      results = fRunMonitor.doRun(true);
    } finally {
      fRunMonitor.setWobjMin(wobjMinSav);
    }
    Platform.runLater(() -> {
      // No objective count applies to a single run.
      pCalibrationResultsPaneController.setObjNum("-");
      pCalibrationResultsPaneController.setValues(results.getWobjCalibrationBest().getRes(),
          results.getWobjValidationForCalibrationBest().getRes());
    });
    // Exceptions on this thread, including the one below, are not caught by the run service's
    // catch block.
    final Thread thread = new Thread(() -> {
      pResultsPaneController.update(model.getCalibrateParameters(), results, fRunMonitor);
      pResultsPaneController.getGraphiqueParametres().setValues(fRunMonitor.getParamsOutArray());
      pResultsPaneController.repaintSelectedTab();

      final String outputDir = runParameters.getOutputDirectory() + "/output_fixed_best";
      final File dir = new File(outputDir);
      // An existing directory is reused; otherwise it is created with any missing parents.
      if (!dir.isDirectory() && !dir.mkdirs()) {
        throw new IllegalArgumentException("Impossible to create output directory " + outputDir);
      }
      try {
        new ModelOutput(fRunMonitor, outputDir, "run", true, false).saveAll(fConfig.getMode(), fRunMonitor.getBestRunModel());
      } catch (final IOException e) {
        KarstModLogger.dialogError(e.getMessage());
      }
    });
    thread.start();
  }

  /**
   * Run for a set of parameters given in file.
   *
   * @param pResultsPaneController Results pane controller
   * @param pCalibrationResultsPaneController Calibration results pane controller
   * @throws Exception
   */
  private void doMulti(final ResultsPaneController pResultsPaneController,
      final CalibrationResultsPaneController pCalibrationResultsPaneController) throws Exception {

    // Runs each parameter set from the file with no Tmax, writing into output_fixed_multi under
    // the output directory.
    setTimeProgressVisible(false);

    fRunMonitor.setUseTmax(false);
    final Model model = fConfig.getModel();
    final RunParameters runParameters = fConfig.getRunParameters();

    // changer le repertoire de sortie
    final String outputDir = runParameters.getOutputDirectory() + "/output_fixed_multi";
    final File dir = new File(outputDir);
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IllegalArgumentException("Impossible to create output directory " + outputDir);
    }
    // Parameter sets come from params_out.csv in the main output directory, one array of values
    // per Parameter.
    final Map<Parameter, double[]> paramValues = ModelInput.loadParamsOut(runParameters.getOutputDirectory() + "/params_out.csv", model);

    // Current value of OBJ
    final AtomicBoolean aff = new AtomicBoolean(false);
    // Same single-pending-update throttling as in doCalibration.
    fRunMonitor.addListener((pWObjCalibration, pWObjValidation, pNobjRun) -> {
      if (!aff.get()) {
        aff.set(true);
      Platform.runLater(() -> {
        // Cast keeps the division fractional, e.g. 25 runs of 100 gives 0.25.
        nObjProgress.setProgress((double) pNobjRun / fRunMonitor.getNObj());
        piNObj.setProgress((double) pNobjRun / fRunMonitor.getNObj());
        pCalibrationResultsPaneController.setObjNum(String.valueOf(pNobjRun));
        pCalibrationResultsPaneController.setValues(pWObjCalibration.getRes(), pWObjValidation.getRes());
          aff.set(false);
      });
      }
    });
    final Double wobjMinSav = runParameters.getWobjMin();
    final WobjRunResults results;
    try {
      // Threshold lowered for the same reason as in doRun and restored in finally.
      fRunMonitor.setWobjMin(-Double.MAX_VALUE);
      // The loaded sets and the multi output directory are handed to the monitor.
      results = fRunMonitor.doCalibration(paramValues, outputDir);
    } finally {
      fRunMonitor.setWobjMin(wobjMinSav);
    }
    Platform.runLater(() -> {
      pCalibrationResultsPaneController.setObjNum("" + fRunMonitor.getNobjRun());
      pCalibrationResultsPaneController.setValues(fRunMonitor.getWobjCalibrationBest().getRes(),
          fRunMonitor.getWobjValidationForCalibrationBest().getRes());
      // Unlike calibration, the bars are reset to zero once the runs are done.
      nObjProgress.setProgress(0);
      piNObj.setProgress(0);
      cancelButton.setDisable(true);

      final Thread thread = new Thread(() -> {
        if (fRunMonitor.getNobjRun() > 0) {
          pResultsPaneController.getGraphiqueParametres().setValues(fRunMonitor.getParamsOutArray());
          pResultsPaneController.repaintSelectedTab();
          pResultsPaneController.update(fRunMonitor, results, model.getCalibrateParameters());
          if (hasCI()) {
            doCI(pResultsPaneController);
          }
          try {
            // Same output directory as the per-run files, with an "_all" name prefix.
            new ModelOutput(fRunMonitor, outputDir, "_all", true, false).saveAll(fConfig.getMode(), fRunMonitor.getBestRunModel());
          } catch (final IOException e) {
            KarstModLogger.dialogError(e.getMessage());
          }
        } else {
          pResultsPaneController.clearQsim(true);
          KarstModLogger.dialogError(Messages.getString("JRun.53") + " \u2265 " + runParameters.getWobjMin());
        }
      });
      thread.start();
    });
  }

  /**
   * Swaps the progress pane for the indeterminate results pane; managed bindings from setConfig
   * collapse the hidden one.
   */
  private void showResultsMessage() {
    Platform.runLater(() -> {
      rootPane.setVisible(false);
      resultProgressPane.setVisible(true);
    });
  }

  /**
   * Hides the window that holds rootPane, on the FX thread.
   */
  private void dispose() {
    Platform.runLater(() -> rootPane.getScene().getWindow().hide());
  }

  public ConfidenceInterval getConfidenceInterval(final Varname pVarname) {
    // Null until setConfig has created a monitor.
    if (fRunMonitor == null) {
      return null;
    }
    return fRunMonitor.getConfidenceInterval(pVarname);
  }

  /**
   * Warns when the best model has time steps with an inaccurate linearized solution, e.g.
   * getBadsolE() = 3 gives "on 3 time steps" and 1 gives "on 1 time step".
   */
  private void checkAppDom(final RunModel pModel) {
    if (pModel != null && pModel.getBadsolE() > 0) {
      Platform.runLater(() -> {
        new ModalResizableAlert(Alert.AlertType.ERROR,
            String.format("Warning ! Linearized solution of the flow equation is unaccurate on %d time step%s",
              pModel.getBadsolE(), pModel.getBadsolE() > 1 ? "s" : ""),
          ButtonType.OK).showAndWait();
      });
    }
  }

  /**
   * Reads the monitor created in setConfig, so it must be called after it.
   */
  public boolean hasCI() {
    return fRunMonitor.hasCI();
  }

  /**
   * For each variable the model uses, fetches its interval through the RunDialog singleton,
   * computes it and pushes it to the results pane.
   */
  private void doCI(final ResultsPaneController pResultsPaneController) {
    for (Varname varname : Varname.values()) {
      if (fConfig.getModel().useVar(varname)) {
        final ConfidenceInterval confidenceInterval = RunDialog.getInstance().getConfidenceInterval(varname);
        if (confidenceInterval == null || confidenceInterval.isEmpty()) {
          // Returns rather than skipping, so variables later in Varname order are not processed
          // either.
          return;
        }
        confidenceInterval.compute(30, 0.05, 0.95);
        pResultsPaneController.majConfidenceInterval(varname, confidenceInterval, true);
      }
    }
  }

  /**
   * Show or hide Tmax panel.
   * @param pVisible true to show it
   */
  public void setTimeProgressVisible(final boolean pVisible) {
    // Posted with runLater because it is called from the run-service thread.
    Platform.runLater(() -> {
      lblTMax.setVisible(pVisible);
      boxTMax.setVisible(pVisible);
    });
  }

}
