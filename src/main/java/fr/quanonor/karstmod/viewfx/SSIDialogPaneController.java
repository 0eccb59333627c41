/*
 * Runs an SSI computation for the dialog on a background JavaFX Service while a progress bar and
 * indicator follow the monitor's run count. setConfig creates the SSIMonitor, wires progress,
 * checks the global stage end against the input size and the warmup against the IO shift, then
 * starts a fresh run. continuePrevious reuses that same monitor, so setConfig must have run first.
 * Every run ends in dispose, which hides the window and so releases the dialog's showAndWait.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterSSI;
import fr.quanonor.karstmod.run.SSIMonitor;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.Pane;

public class SSIDialogPaneController {
	@FXML
	private Pane				rootPane;
	@FXML
	private ProgressBar			progressBar;
	@FXML
	private ProgressIndicator	progressIndicator;
	@FXML
	private Button				cancelButton;
	private SSIMonitor					fMonitor;
	private ResultsPaneController	fResultsPane;
	/**
	 * Kept as a double so that pNbRun / fNbRunTot is a decimal fraction, for example 50 of 200
	 * runs gives 0.25.
	 */
	private double						fNbRunTot;

	@FXML
	private void initialize() {
	}

	public void setConfig(KarstModConfig pConfig, ResultsPaneController pResultsPane, int pNbRunTot) {
		fResultsPane = pResultsPane;
		fNbRunTot = pNbRunTot;
		cancelButton.setDisable(false);
		// Setting the progress of a bound property throws in JavaFX, so any binding is removed
		// before setProgress is used.
		progressBar.progressProperty().unbind();
		progressIndicator.progressProperty().unbind();
		cancelButton.setDisable(false);
		fMonitor = new SSIMonitor(pConfig);
		// Skips progress updates while a previous one is still pending on the FX thread
		AtomicBoolean aff = new AtomicBoolean(false);
		fMonitor.addListener(pNbRun -> {
			if (!aff.get()) {
				aff.set(true);
				Platform.runLater(() -> {
					progressBar.setProgress(pNbRun / fNbRunTot);
					progressIndicator.setProgress(pNbRun / fNbRunTot);
					try {
						// The 10 ms pause on the FX thread, with the flag still set, limits how
						// often progress can be redrawn.
						Thread.sleep(10L);
					} catch (InterruptedException ignore) {
					}
					aff.set(false);
				});
			}
		});
		// on vérifie que la fin de la grande période est < nb de données
		InputData inputData = pConfig.getInputData();
		// With 500 values the last index is 499, so a global stage ending at 500 or more is
		// rejected and the alert shows 499 as the limit.
		if (fMonitor.getGlobalStage().getFin() >= inputData.size()) {
			// Hiding is posted with runLater, so it runs after the dialog's showAndWait has opened
			// the window and closes it right away.
			dispose();
			Platform.runLater(() -> new ModalResizableAlert(Alert.AlertType.ERROR, Messages.getString("JRun.19") + " ("
					+ fMonitor.getGlobalStage().getFin() + ") " + Messages.getString("JRun.20") + " (" + (inputData.size() - 1) + ")", ButtonType.OK)
							.showAndWait());
			return;
		}
		// Warmup beginning minus IO-shift must be non-negative
		if (fMonitor.getWarmupBeginning() < inputData.getIOShift()) {
			dispose();
			Platform.runLater(() -> {
				new ModalResizableAlert(Alert.AlertType.ERROR, Messages.getString("JRun.22") + " (" + fMonitor.getWarmupBeginning() + ") "
						+ Messages.getString("JRun.23") + " (" + inputData.getIOShift() + ")", ButtonType.OK).showAndWait();
			});
			return;
		}
		// The cancel handler is assigned after the run has started.
		doRun(false);
		cancelButton.setOnAction(e -> doCancel());
	}

	void doCancel() {
		fMonitor.cancel();
	}

	public void continuePrevious(int pNbRunTot) {
		cancelButton.setDisable(false);
		fNbRunTot = pNbRunTot;
		doRun(true);
	}

	private void doRun(boolean pContinue) {
		Service<Void> runService = new Service<Void>() {
			protected Task<Void> createTask() {
				return new Task<Void>() {
					protected Void call() {
						StringBuilder sbErr = new StringBuilder();
						try {
							Map<Parameter, ParameterSSI> res;
							if (pContinue) {
								// Continuing calls compute, while a fresh run calls
								// computeIndexes; both receive the total run count.
								res = fMonitor.compute((int) fNbRunTot);
							} else {
								res = fMonitor.computeIndexes((int) fNbRunTot);
							}
							fResultsPane.majSSI(res, pContinue);
						} catch (Exception ex) {
							ex.printStackTrace();
							sbErr.append(ex.getMessage());
						} finally {
							// Runs on success and on failure: the window is hidden and the monitor
							// cancelled, and any exception message is shown afterwards in an alert
							// on the FX thread.
							dispose();
							if (fMonitor != null) {
								fMonitor.cancel();
							}
							if (sbErr.length() > 0) {
								Platform.runLater(() -> new ModalResizableAlert(Alert.AlertType.ERROR, sbErr.toString(), ButtonType.OK).showAndWait());
							}
						}
						return null;
					}
				};
			}
		};
		runService.start();
	}

	private void dispose() {
		// Requests a garbage collection, then hides the window on the FX thread.
		System.gc();
		Platform.runLater(() -> rootPane.getScene().getWindow().hide());
	}
}
