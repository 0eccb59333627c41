/*
 * Provides one application-wide, application-modal, undecorated stage that shows a run in
 * progress, with content and controller loaded from RunDialogPane.fxml. showDialog hands the run
 * settings to the controller and blocks until the stage closes. getConfidenceInterval and hasCI
 * delegate to that same controller.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.compute.ConfidenceInterval;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.obj.parser.Varname;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class RunDialog extends Stage
{
	public static RunDialog getInstance()
	{
		return RunDialogHolder.INSTANCE;
	}

	private RunDialogPaneController fController;

	/**
	 * INSTANCE is created on the first getInstance call, and class initialization guarantees it is
	 * built once even across threads.
	 */
	private static class RunDialogHolder
	{
		private static final RunDialog INSTANCE = new RunDialog();
	}

	private RunDialog()
	{
		final FXMLLoader loader = new FXMLLoader();
		loader.setClassLoader(getClass().getClassLoader());
		loader.setLocation(getClass().getResource("RunDialogPane.fxml"));

		Pane dialogContent;
		try
		{
			dialogContent = loader.load();

		}
		catch (IOException e)
		{
			// A load failure is fatal: an error alert is shown, then the process exits with status
			// 1. The return keeps dialogContent definitely assigned for the code below.
			e.printStackTrace();

			new ModalResizableAlert(Alert.AlertType.ERROR, "Internal error when loading run dialog. Karstmod is going to be closed").showAndWait();

			System.exit(1);

			return;
		}

		fController = loader.getController();

		this.setTitle("Run in progress...");

		this.initModality(Modality.APPLICATION_MODAL);
		this.initStyle(StageStyle.UNDECORATED);

		final Scene scene = new Scene(new FormDecorator(this, dialogContent));
		// A null fill leaves the scene background transparent around the decorated content.
		scene.setFill(null);
		scene.getStylesheets().add(StylesV2.class.getResource(StylesV2.CSS_FILE).toExternalForm());
		this.setScene(scene);
	}

	public void showDialog(KarstModConfig pConfig, ResultsPaneController pResultsPane, CalibrationResultsPaneController pCalibrationResultsPaneController, boolean pComputeCI)
	{
		fController.setConfig(pConfig, pResultsPane, pCalibrationResultsPaneController, pComputeCI);
		// Blocks the caller until the dialog is closed.
		showAndWait();
	}

	public ConfidenceInterval getConfidenceInterval(Varname pVarname)
	{
		return fController.getConfidenceInterval(pVarname);
	}

	public boolean hasCI()
	{
		return fController.hasCI();
	}
}
