/*
 * Writes the results of a model run as CSV files in one output directory, each file name
 * optionally prefixed. saveAll is the entry point: it switches the JVM default locale, then calls
 * the individual writers for parameters, discharge, water levels, thetaQr, subcatchments and, in
 * calibration mode, best parameters. The per-series writers build a list of output columns through
 * addColumnIfNotNull, which applies the two filtering flags fixed at construction, and hand the
 * list to CSVWriter together with the monitor's global stage bounds. Numbers are formatted with %g
 * and any comma is replaced by a dot.
 */
package fr.quanonor.karstmod.viewfx.utils;

import fr.dbe.graphique.Serie;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.ColumnName;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParamsOut;
import fr.quanonor.karstmod.modele.Unit;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;
import fr.quanonor.karstmod.run.RunMonitor;
import fr.quanonor.karstmod.run.model.RunModel;
import fr.quanonor.karstmod.run.routine.SubcatchmentTable;
import fr.quanonor.karstmod.utils.csv.CSVWriter;
import fr.quanonor.karstmod.utils.csv.DefaultOutputColumn;
import fr.quanonor.karstmod.utils.csv.IOutputColumn;
import fr.quanonor.karstmod.viewfx.KarstMod;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ModelOutput{	
	
	/**
	 * Source of the configuration, the global stage bounds, the probable discharge, the confidence
	 * intervals and the parameter results read by every writer.
	 */
	private final RunMonitor fMonitor;

	private final String fDirectory;
	
	private final String fPrefixe;

	/**
	 * When true, createColumn drops series that are null, zero-length, or hold only zeros and NaN
	 * inside the global stage.
	 */
	private final boolean fNonEmptyOnly;
	
	/**
	 * When true, addColumnIfNotNull keeps only columns whose activity flag is true, so series
	 * passed with false (confidence intervals, temperature, probable discharge) are left out.
	 */
	private final boolean fActiveOnly;
	
	public ModelOutput(RunMonitor pMonitor, String pDirectory, String pPrefixe, boolean pNonEmptyOnly, boolean pActiveOnly) {
		super();
		fMonitor = pMonitor;
		fDirectory = pDirectory;
		fPrefixe = pPrefixe;
		fActiveOnly = pActiveOnly;
		fNonEmptyOnly = pNonEmptyOnly;
	}
	
	/**
	 * Each group of writers runs in its own try block, so one failure does not stop the others;
	 * the error texts are joined with ", " and thrown as a single IOException once the locale has
	 * been restored.
	 */
	public void saveAll(ModeKarstMod pMode, RunModel pRunModel) throws IOException  {
		StringBuilder msg = new StringBuilder();
		
		// String.format without an explicit locale uses the JVM default locale, so the default is
		// set for the whole run and the previous one is put back in the finally block even if a
		// writer throws.
		Locale currentLocale = Locale.getDefault();
		try {
			Locale.setDefault(KarstMod.ORIGINAL_LOCALE);

			try {
				saveParamsOut();
			} catch (Exception e) {
				if (msg.length() > 0) {
					msg.append(", ");
				}
				msg.append(Messages.getString("JRun.54")).append(" : ").append(e.getMessage());
			}

			// Discharge and water level share one try block: if the discharge file fails, the
			// water level file is not attempted.
			try {
				saveDischargeOut(pRunModel);
				saveWaterLevel(pRunModel);
			} catch (Exception e) {
				if (msg.length() > 0) {
					msg.append(", ");
				}
				msg.append(Messages.getString("JRun.52")).append(" : ").append(e.getMessage());
			}
			
			try {
				saveThetaQr(pRunModel);
			} catch (Exception e) {
				if (msg.length() > 0) {
					msg.append(", ");
				}
				msg.append(Messages.getString("JRun.57")).append(" : ").append(e.getMessage());
			}
			
			try {
				saveSubcatchments();
			} catch (Exception e) {
				if (msg.length() > 0) {
					msg.append(", ");
				}
				msg.append(Messages.getString("JRun.58")).append(" : ").append(e.getMessage());
			}
			
			// Best parameters and best objective values only exist after a calibration, so this
			// file is written in that mode alone.
			if (pMode == ModeKarstMod.CALIBRATION) {
				try {
					saveParamsBest();
				} catch (Exception e) {
					if (msg.length() > 0) {
						msg.append(", ");
					}
					msg.append(Messages.getString("JRun.55")).append(" : ").append(e.getMessage());
				}
			}
			
		} finally {
			Locale.setDefault(currentLocale);	
		}
		
		if (msg.length() > 0) {
			throw new IOException(msg.toString());
		}       
	}
	
	/**
	 * Column order is fixed here and becomes the column order of discharge_out.csv; the time and
	 * label columns always come first.
	 */
	public void saveDischargeOut(RunModel pRunModel) throws IOException {			

		Model model = fMonitor.getConfig().getModel();
		InputData inputData = fMonitor.getConfig().getInputData();
		
		// 1 - Enregistrement du fichier de debit 
		List<IOutputColumn> columns = new ArrayList<IOutputColumn>();
		
		createFirstColumns(columns, inputData);
		addColumnIfNotNull(columns, model.getFluxRainfall().isActive(), "Rainfall (mm)", pRunModel.getPInputValues());
		addColumnIfNotNull(columns, model.getSnowRoutine().isActive(), "Psr (mm)", pRunModel.getPsrValues());
		// Without a subcatchment table, a single set of snow columns is read at index 0; with n
		// subcatchments, n sets are written, titled with 1-based numbers (index 0 becomes "[1]").
		if (model.getSnowRoutine().isActive()) {
			if (model.getSnowRoutine().getSubcatchmentTable().isEmpty()) {
				addColumnIfNotNull(columns, model.getSnowRoutine().isActive(), "Snow pack solid component (mm)", pRunModel.getSrSolidValues(0));
				addColumnIfNotNull(columns, model.getSnowRoutine().isActive(), "Snow pack liquid component (mm)", pRunModel.getSrLiquidValues(0));
				addColumnIfNotNull(columns, model.getSnowRoutine().isActive(), "Snow Melt (mm)", pRunModel.getSrMeltValues(0));
				addColumnIfNotNull(columns, model.getSnowRoutine().isActive(), "Refreezing water (mm)", pRunModel.getSrRefreezingValues(0));
			} else {
				for (int i =0; i< model.getSnowRoutine().getSubcatchmentTable().size(); i++) {
					addColumnIfNotNull(columns, model.getSnowRoutine().isActive(), String.format("Snow pack solid component [%d] (mm)", i + 1), pRunModel.getSrSolidValues(i));
					addColumnIfNotNull(columns, model.getSnowRoutine().isActive(), String.format("Snow pack liquid component [%d] (mm)", i + 1), pRunModel.getSrLiquidValues(i));
					addColumnIfNotNull(columns, model.getSnowRoutine().isActive(), String.format("Snow Melt [%d] (mm)", i + 1), pRunModel.getSrMeltValues(i));
					addColumnIfNotNull(columns, model.getSnowRoutine().isActive(), String.format("Refreezing water [%d] (mm)", i + 1), pRunModel.getSrRefreezingValues(i));
				}
			}
		}
		
		// The ET and effective ET columns count as active when either the ET flux or the PET
		// routine is active, while the PET Oudin column follows the PET routine alone.
		addColumnIfNotNull(columns, model.getFluxET().isActive() || model.getPetRoutine().isActive(), "ET (mm)", pRunModel.getETInputValues());
		addColumnIfNotNull(columns, model.getPetRoutine().isActive(), "PET Oudin (mm)", pRunModel.getPETValues());
		addColumnIfNotNull(columns, model.getFluxET().isActive() || model.getPetRoutine().isActive(), "ET effective (mm)", pRunModel.getETEffValues());

		addColumnIfNotNull(columns, true, "Observed discharge (m3/s)", pRunModel.getQobsValues());
		addColumnIfNotNull(columns, true, "Simulated discharge (m3/s)", pRunModel.getQSValues());
		// Probable discharge and confidence-interval series are passed with a false activity flag,
		// so they appear only when fActiveOnly is false and the monitor holds them.
		if (fMonitor.getProbableDischarge() != null) {
			addColumnIfNotNull(columns, false, "Qprob (m3/s))", fMonitor.getProbableDischarge().values());
			addColumnIfNotNull(columns, false, "Probable discharge (m3/s)", fMonitor.getProbableDischarge().values());
			addColumnIfNotNull(columns, false, "Min simulated discharge (m3/s)", fMonitor.getProbableDischarge().getMinValues());
			addColumnIfNotNull(columns, false, "Max simulated discharge (m3/s)", fMonitor.getProbableDischarge().getMaxValues());
		}
		
		if (fMonitor.getConfidenceInterval(Varname.QS)!= null) {
			addColumnIfNotNull(columns, false, "Discharge confidence interval low (m3/s)", fMonitor.getConfidenceInterval(Varname.QS).getBas());
			addColumnIfNotNull(columns, false, "Discharge confidence interval high (m3/s)", fMonitor.getConfidenceInterval(Varname.QS).getHaut());
		}
		addColumnIfNotNull(columns, false, "Temperature (\u00B0C)", fMonitor.getConfig().getInputData().getValues(ColumnName.T));
		addColumnIfNotNull(columns, false, "clear-sky solar radiation (W/m\u00B2)", fMonitor.getConfig().getInputData().getValues(ColumnName.SRAD));
		
		addColumnIfNotNull(columns, model.getQEL().isActive(), "QEL (m3/s)", pRunModel.getQELValues());
		addColumnIfNotNull(columns, model.getQEM().isActive(), "QEM (m3/s)", pRunModel.getQEMValues());
		addColumnIfNotNull(columns, model.getQEC().isActive() || model.getQrE().isActive(), "QEC (m3/s)", pRunModel.getQECValues());	
		addColumnIfNotNull(columns, model.getQE().isActive(), "QE (m3/s)", pRunModel.getQEValues());
		addColumnIfNotNull(columns, model.getQES().isActive(), "QES (m3/s)", pRunModel.getQESValues());
		
		
		addColumnIfNotNull(columns, model.getQhyEC().isActive(), "QhyEC (m3/s)", pRunModel.getQhyECValues());
		addColumnIfNotNull(columns, model.getQhyES().isActive(), "QhyES (m3/s)", pRunModel.getQhyESValues());	
		
		addColumnIfNotNull(columns, model.getQLS().isActive(), "QLS (m3/s)", pRunModel.getQLSValues());
		
		addColumnIfNotNull(columns, model.getQMS().isActive(), "QMS (m3/s)", pRunModel.getQMSValues());
		addColumnIfNotNull(columns, model.getQMC().isActive(), "QMC (m3/s)", pRunModel.getQMCValues());
		addColumnIfNotNull(columns, model.getQCS().isActive(), "QCS (m3/s)", pRunModel.getQCSValues());
		
		addColumnIfNotNull(columns, model.getQloss().isActive(), "Qloss (m3/s)", pRunModel.getQlossValues());				
		if (fMonitor.getConfidenceInterval(Varname.QLOSS)!= null) {
			addColumnIfNotNull(columns, false, "Qloss confidence interval low (m3/s)", fMonitor.getConfidenceInterval(Varname.QLOSS).getBas());
			addColumnIfNotNull(columns, false, "Qloss confidence interval high (m3/s)", fMonitor.getConfidenceInterval(Varname.QLOSS).getHaut());
		}
		
		// The loss columns take their activity from the parameter linking each reservoir's
		// recession flow to the loss, not from the recession flow itself.
		addColumnIfNotNull(columns, model.getQrE().getParameterTo(model.getLoss()).isActive(), "QrE_loss (m3/s)", pRunModel.getQrElossValues());
		addColumnIfNotNull(columns, model.getQbM().isActive(), "QbMS (m3/s)", pRunModel.getQbMValues());
		addColumnIfNotNull(columns, model.getQrM().isActive(), "QrMS (m3/s)", pRunModel.getQrMValues());	
		addColumnIfNotNull(columns, model.getQrM().getParameterTo(model.getLoss()).isActive(), "QrM_loss (m3/s)", pRunModel.getQrMlossValues());
		
		addColumnIfNotNull(columns, model.getQbL().isActive(), "QbLS (m3/s)", pRunModel.getQbLValues());
		addColumnIfNotNull(columns, model.getQrL().isActive(), "QrLS (m3/s)", pRunModel.getQrLValues());	
		addColumnIfNotNull(columns, model.getQrL().getParameterTo(model.getLoss()).isActive(), "QrL_loss (m3/s)", pRunModel.getQrLlossValues());
		
		addColumnIfNotNull(columns, model.getQbC().isActive(), "QbCS (m3/s)", pRunModel.getQbCValues());
		addColumnIfNotNull(columns, model.getQrC().isActive(), "QrCS (m3/s)", pRunModel.getQrCValues());	
		addColumnIfNotNull(columns, model.getQrC().getParameterTo(model.getLoss()).isActive(), "QrC_loss (m3/s)", pRunModel.getQrClossValues());
		
		addColumnIfNotNull(columns, model.getFluxQPumpS().isActive(), "Pumped discharge S (m3/s)", pRunModel.getQPumpSValues());
		addColumnIfNotNull(columns, model.getFluxQPumpL().isActive(), "Pumped discharge L (m3/s)", pRunModel.getQPumpLValues());
		addColumnIfNotNull(columns, model.getFluxQPumpM().isActive(), "Pumped discharge M (m3/s)", pRunModel.getQPumpMValues());
		addColumnIfNotNull(columns, model.getFluxQPumpC().isActive(), "Pumped discharge C (m3/s)", pRunModel.getQPumpCValues());
		
		
		// Rows are bounded by the monitor's global stage start and end; discharge uses the end as
		// given.
		CSVWriter.save(
				outputFile("discharge_out"), 
				columns,
				fMonitor.getGlobalStage().getDebut(),
				fMonitor.getGlobalStage().getFin());

	}
	
	/**
	 * Writes reservoir water levels and observed and simulated piezometry; each piezometry pair
	 * depends on the piezometer of its reservoir being active.
	 */
	public void saveWaterLevel(RunModel pRunModel) throws IOException {			

		Model model = fMonitor.getConfig().getModel();
		InputData inputData = fMonitor.getConfig().getInputData();
		
		// 2 - Enregistrement du fichier de niveaux d'eau
		List<IOutputColumn> columns = new ArrayList<IOutputColumn>();

		createFirstColumns(columns, inputData);
		
		addColumnIfNotNull(columns, model.getFluxRainfall().isActive(), "Rainfall (mm)", pRunModel.getPInputValues());
		addColumnIfNotNull(columns, model.getSnowRoutine().isActive(), "Psr (mm)", pRunModel.getPsrValues());
		
		addColumnIfNotNull(columns, model.getFluxET().isActive() || model.getPetRoutine().isActive(), "ET (mm)", pRunModel.getETInputValues());
		addColumnIfNotNull(columns, model.getPetRoutine().isActive(), "PET Oudin (mm)", pRunModel.getPETValues());
		
		// Reservoir values are multiplied by 0.001 before being written; mult returns null for a
		// null series so the column is still filtered out by createColumn.
		addColumnIfNotNull(columns, model.getReservoirE().isActive(), "Water level in E (mm)", mult(pRunModel.getEValues(), 0.001));
		addColumnIfNotNull(columns, model.getReservoirL().isActive(), "Water level in L (mm)", mult(pRunModel.getLValues(), 0.001));
		addColumnIfNotNull(columns, model.getReservoirM().isActive(), "Water level in M (mm)", mult(pRunModel.getMValues(), 0.001));
		addColumnIfNotNull(columns, model.getReservoirC().isActive(), "Water level in C (mm)", mult(pRunModel.getCValues(), 0.001));
		
		addColumnIfNotNull(columns, model.getReservoirE().getPiezo().isActive(), "Observed piezometry ZE (m)", pRunModel.getHObsZE());
		addColumnIfNotNull(columns, model.getReservoirE().getPiezo().isActive(), "Simulated piezometry ZE (m)", pRunModel.getZEValues());
		if (fMonitor.getConfidenceInterval(Varname.ZE) != null) {
			addColumnIfNotNull(columns, false, "Piezometry ZE confidence interval low (m3/s)", fMonitor.getConfidenceInterval(Varname.ZE).getBas());
			addColumnIfNotNull(columns, false, "Piezometry ZE confidence interval high (m3/s)", fMonitor.getConfidenceInterval(Varname.ZE).getHaut());				
		}
		addColumnIfNotNull(columns, model.getReservoirL().getPiezo().isActive(), "Observed piezometry ZL (m)", pRunModel.getHObsZL());
		addColumnIfNotNull(columns, model.getReservoirL().getPiezo().isActive(), "Simulated piezometry ZL (m)", pRunModel.getZLValues());
		if (fMonitor.getConfidenceInterval(Varname.ZL)!= null) {
			addColumnIfNotNull(columns, false, "Piezometry ZL confidence interval low (m3/s)", fMonitor.getConfidenceInterval(Varname.ZL).getBas());
			addColumnIfNotNull(columns, false, "Piezometry ZL confidence interval high (m3/s)", fMonitor.getConfidenceInterval(Varname.ZL).getHaut());				
		}
		addColumnIfNotNull(columns, model.getReservoirM().getPiezo().isActive(), "Observed piezometry ZM (m)", pRunModel.getHObsZM());
		addColumnIfNotNull(columns, model.getReservoirM().getPiezo().isActive(), "Simulated piezometry ZM (m)", pRunModel.getZMValues());
		if (fMonitor.getConfidenceInterval(Varname.ZM)!= null) {
			addColumnIfNotNull(columns, false, "Piezometry ZM confidence interval low (m3/s)", fMonitor.getConfidenceInterval(Varname.ZM).getBas());
			addColumnIfNotNull(columns, false, "Piezometry ZM confidence interval high (m3/s)", fMonitor.getConfidenceInterval(Varname.ZM).getHaut());				
		}
		addColumnIfNotNull(columns, model.getReservoirC().getPiezo().isActive(), "Observed piezometry ZC (m)", pRunModel.getHObsZC());
		addColumnIfNotNull(columns, model.getReservoirC().getPiezo().isActive(), "Simulated piezometry ZC (m)", pRunModel.getZCValues());
		if (fMonitor.getConfidenceInterval(Varname.ZC)!= null) {
			addColumnIfNotNull(columns, false, "Piezometry ZC confidence interval low (m3/s)", fMonitor.getConfidenceInterval(Varname.ZC).getBas());
			addColumnIfNotNull(columns, false, "Piezometry ZC confidence interval high (m3/s)", fMonitor.getConfidenceInterval(Varname.ZC).getHaut());				
		}
		
		
		// The end bound passed here is the global stage end plus one, so this file covers one step
		// more than discharge_out.
		CSVWriter.save(
				outputFile("water_level"), 
				columns, 
				fMonitor.getGlobalStage().getDebut(),
				fMonitor.getGlobalStage().getFin() + 1);
		
	}

	
	/**
	 * Writes one "label (unit);value" line per active parameter, followed by the best calibration
	 * objective and its matching validation objective.
	 */
	public void saveParamsBest() throws IOException {			

		// 3 - Enregistrement du fichier de meilleurs parametres
		
		// Liste des parametres actifs :
		List<Parameter> parameters = fMonitor.getConfig().getModel().getActiveParameters();


		PrintWriter pw = null;
		try {
			pw = new PrintWriter(outputFile("params_best"), StandardCharsets.UTF_8);

			for (Parameter parameter : parameters) {
				// The unit comes from the base unit map for the parameter's dimension; when it is
				// null or blank the label is written without parentheses.
				String unite = Unit.getInstance().getBase().get(parameter.getDimension());
				// Superscript three and superscript two are replaced by plain digits, so "m³" is
				// written as "m3".
				pw.print(parameter.getLabel() + (unite == null || unite.isBlank() ? "" : " (" + unite.replace('\u00B3', '3').replace('\u00B2', '2') + ")"));
				pw.print(";");
				pw.println(String.format(
						"%g", 
						parameter.getValue()
						).replace(',', '.'));
			}

			pw.print(Messages.getString("JRun.25") + ";");
			pw.println(String.format("%g", fMonitor.getWobjCalibrationBest().getRes()).replace(',', '.'));

			pw.print(Messages.getString("JRun.27") + ";");
			pw.println(String.format("%g", fMonitor.getWobjValidationForCalibrationBest().getRes()).replace(',', '.'));

			pw.flush();
			pw.close();
		} finally {
			if (pw != null) {
				pw.flush();
				pw.close();
			}
		}   
	}
	
	/**
	 * The file is produced only if at least one of the four reservoirs has its INFINITE_TC
	 * configuration active; otherwise nothing is written and no error is raised.
	 */
	public void saveThetaQr(RunModel pRunModel) throws IOException {			

		// Enregistrement du fichier des thetaQr
		if (fMonitor.getConfig().getModel().getReservoirE().getConfig(ReservoirConfigType.INFINITE_TC).isActive()
				|| fMonitor.getConfig().getModel().getReservoirL().getConfig(ReservoirConfigType.INFINITE_TC).isActive()
				|| fMonitor.getConfig().getModel().getReservoirM().getConfig(ReservoirConfigType.INFINITE_TC).isActive()
				|| fMonitor.getConfig().getModel().getReservoirC().getConfig(ReservoirConfigType.INFINITE_TC).isActive()) {
			
			PrintWriter pw = null;
			double[] thetaQrE = pRunModel.getThetaQrEValues();
			double[] thetaQrL = pRunModel.getThetaQrLValues();
			double[] thetaQrM = pRunModel.getThetaQrMValues();
			double[] thetaQrC = pRunModel.getThetaQrCValues();
			
			try {
				pw = new PrintWriter(outputFile("theta_qr"), StandardCharsets.UTF_8);
				pw.println("thetaQrE;thetaQrL;thetaQrM;thetaQrC");
				// The arrays are indexed by absolute step, from the global stage start to its end
				// inclusive, so a stage of 10 to 12 writes three data rows after the header.
				for (int i = fMonitor.getGlobalStage().getDebut(); i <= fMonitor.getGlobalStage().getFin(); i++) {
					pw.println(String.format("%g;%g;%g;%g", thetaQrE[i], thetaQrL[i], thetaQrM[i], thetaQrC[i]).replace(',', '.'));
				}
				
				pw.flush();
				pw.close();
			} finally {
				if (pw != null) {
					pw.flush();
					pw.close();
				}
			}   
		}
		
	}
	
	/**
	 * Writes the parameters and objectives of every stored simulation held by the monitor's
	 * params-out array.
	 */
	public void saveParamsOut() throws IOException {
		saveParamsOut(fMonitor.getParamsOutArray().getParameters(), fMonitor.getParamsOutArray().getParamsOut(), fMonitor.getParamsOutArray().getNbValues());
	}

	/**
	 * Writes the params_out file of a single run: its objectives and its active parameter values.
	 */
	public void saveParamsOut(double pWobjCalibration, double pWobjValidation, RunModel pRunModel) throws IOException {
		// Wraps the single run's objectives and active parameter values in a one-element array so
		// the shared writer can be reused with a count of one.
		saveParamsOut(pRunModel.getActiveParameters(), new ParamsOut[]{new ParamsOut(pWobjCalibration, pWobjValidation, pRunModel.activeParamValues())}, 1);
	}

	/**
	 * Header: calibration objective, validation objective, then one title per parameter; each data
	 * row follows the same order, with the value at index j of a ParamsOut matched to the
	 * parameter at index j.
	 */
	private void saveParamsOut(Parameter[] pParameters, ParamsOut[] pos, int pNbValues) throws IOException {		

		// Enregistrement du fichier des parametres de toutes les simulations
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(outputFile("params_out"), StandardCharsets.UTF_8);

			// Entete :
			pw.printf("%s;%s", Messages.getString("JRun.25"), Messages.getString("JRun.27"));
			for (Parameter param : pParameters) {
				pw.printf(";%s", param.columnTitle());
			}
			pw.println();


			// Donnees
			for (int i = 0; i < Math.max(1, pNbValues); i++) {
				ParamsOut po = pos[i];

				pw.print(String.format("%g;%g", po.getWobjCalibration(), po.getWobjValidation()).replace(',', '.'));
				for (int j = 0; j < pParameters.length; j++) {
					double x = po.getParamValues()[j];
					pw.print(";");
					pw.print(formatValue(x).replace(',', '.'));
				}
				pw.println();
			}
		} finally {
			if (pw != null) {
				pw.flush();
				pw.close();
			}
		}   
	}
	
	/**
	 * Written only when the snow routine is active and has at least one subcatchment; the file is
	 * tab-separated, unlike the other outputs.
	 */
	public void saveSubcatchments() throws IOException {		

		// Enregistrement du fichier des sous-bassins
		if (fMonitor.getConfig().getModel().getSnowRoutine().isActive()
				&& fMonitor.getConfig().getModel().getSnowRoutine().getSubcatchmentTable().size() > 0) {
		
			SubcatchmentTable table =  fMonitor.getConfig().getModel().getSnowRoutine().getSubcatchmentTable();

			// try-with-resources closes the writer even if formatting a row throws.
			try (PrintWriter pw = new PrintWriter(outputFile("subcatchments_out"), StandardCharsets.UTF_8)) {

				pw.println("id\tproportion\ttemp_shift");
				for (int i = 0; i < table.size(); i++) {
					// Ids are 1-based, e.g. the row for index 0 starts with "1".
					pw.println(String.format("%d\t%g\t%g", i + 1, table.getProportion(i), table.getTempShift(i)).replace(',', '.'));
				}
				pw.flush();
			}
		}   
	}


	
	/**
	 * Adds the time column only when date labels exist and are non-empty, titled with the base
	 * time unit, and the Labels column only when at least one label is not blank.
	 */
	private void createFirstColumns(List<IOutputColumn> columns, InputData inputData) {
		if (inputData.getDateLabels() != null && inputData.getDateLabels().length > 0) {
			columns.add(new DefaultOutputColumn("time (" + Unit.getInstance().getBase().get(Dimension.TIME) + ")", inputData.getDateLabels().length, i -> inputData.getDateLabels()[i]));
		}
		if (!isBlank(inputData.getLabels()) ) {
			columns.add(new DefaultOutputColumn("Labels", inputData.getLabels().size(), i -> inputData.getLabels().get(i)));
		}
	}

	/**
	 * Returns true for null, for an empty list, and for a list whose entries are all null or
	 * blank; one non-blank entry makes it false.
	 */
	public static boolean isBlank(List<String> pList) {
		if (pList == null || pList.isEmpty()) {
			return true;
		}
		for (String s : pList) {
			if (s != null && !s.isBlank()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null to mean "skip this series"; this only happens when pNonEmptyOnly is true.
	 */
	public IOutputColumn createColumn(boolean pNonEmptyOnly, String pTitle, double[] pData) {
		if (pNonEmptyOnly) {
			if (pData == null || pData.length == 0) {
				return null;
			}
			boolean empty = true;
			
			// Only scan indices that exist in the data and lie within the global stage
			int max = Math.min(pData.length - 1, fMonitor.getGlobalStage().getFin());
			
			for (int i = fMonitor.getGlobalStage().getDebut(); i <= max; i++) {
				double d = pData[i];
				// A value counts as content only if it is neither NaN nor zero: a series such as
				// [0, NaN, 0] is treated as empty and dropped.
				if (!Double.isNaN(d) && d != 0) {
					empty = false;
					break;
				}
			}
			if (empty) {
				return null;
			}
		}

		// Reached with null data only when filtering is off; a zero-length array gives a column
		// with no values instead of a null column.
		if (pData == null) {
			pData = new double[0];
		}
		
		// The lambda needs an effectively final reference, and pData is reassigned above.
		double[] finalPData = pData;
		// Values are formatted lazily, when the writer asks for index i.
		return new DefaultOutputColumn(pTitle, pData.length, i -> formatValue(finalPData[i]));
	}
	
	
	public static String formatValue(Serie pSerie, Integer pIndex) {
		return formatValue(pSerie.getY(pIndex));
	}
	
	/**
	 * %g gives six significant digits, e.g. 0.5 becomes "0.500000"; a comma decimal separator such
	 * as "0,500000" is turned into "0.500000".
	 */
	public static String formatValue(double pValue) {
		return String.format("%g", pValue).replace(',', '.');
	}
	
	/**
	 * A column is kept when createColumn produced one and either the series is active or
	 * fActiveOnly is off, e.g. an inactive series with fActiveOnly true is dropped even when it
	 * holds data.
	 */
	private void addColumnIfNotNull(List<IOutputColumn> columns, boolean active, String pTitle, double[] pData) {
		IOutputColumn column = createColumn(fNonEmptyOnly, pTitle, pData);
		if (column != null && (active || !fActiveOnly)) {
			columns.add(column);
		}
	}
	
	/**
	 * Returns a new array so the run model's series is left unchanged, and passes null through.
	 */
	private static double[] mult(double[] pValues, double pCoef) {
		if (pValues == null) {
			return null;
		}
		double[] res = new double[pValues.length];
		for (int i = 0; i < pValues.length; i++) {
			res[i] = pValues[i] * pCoef;
		}
		return res;
	}
	
	private String outputFile(final String pName) {
		// With prefix "run1" and name "water_level" the path is
		// "<directory>/run1_water_level.csv"; with a null prefix it is
		// "<directory>/water_level.csv".
		return new File(fDirectory, (fPrefixe == null ? "" : fPrefixe + "_") + pName + ".csv").getAbsolutePath();
    }
}
