/*
 * Hosts the results view: a JavaFX pane whose tab-like buttons swap Swing charts and tables into
 * one SwingNode. setConfig must run once, after FXML injection. It builds every Courbe series, the
 * warm-up, calibration and validation backgrounds, and the charts that share them. It then wires
 * listeners so that changes to input data, stages, units or model activity refresh labels,
 * backgrounds and curve activity. New input data loads observed columns into curves and clears
 * simulated ones, while the two update methods copy a run's best model output into the simulated
 * curves and recompute derived charts on short-lived thread pools.
 */
package fr.quanonor.karstmod.viewfx;

import fr.dbe.graphique.Activable;
import fr.dbe.graphique.Busyable;
import fr.dbe.graphique.Courbe;
import fr.dbe.graphique.CourbeConstante;
import fr.dbe.graphique.Histogramme;
import fr.dbe.graphique.PolyLigne;
import fr.dbe.graphique.PolyLigneCreneau;
import fr.dbe.graphique.PositionBarreHistogramme;
import fr.dbe.graphique.Surface;
import fr.dbe.graphique.formatter.IFormatter;
import fr.dbe.graphique.formatter.LabelFormatter;
import fr.dbe.util.commun.ColorUtils;
import fr.dbe.util.commun.Plage;
import fr.dbe.util.ihm.SharedFrame;
import fr.dbe.util.ihm.Utils;
import fr.dbe.util.ihm.customdialog.CustomDialog;
import fr.dbe.util.ihm.customdialog.IntegerValidator;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.compute.ConfidenceInterval;
import fr.quanonor.karstmod.compute.ProbableDischarge;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.ihm.graphs.FondPlage;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueAutoCorr;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueBilanMasse;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueCumulsVolumes;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueDebitsClasses;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueObjCalVsObjVal;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueParametres;
import fr.quanonor.karstmod.ihm.graphs.JGraphiquePluiesDebits;
import fr.quanonor.karstmod.ihm.graphs.JGraphiquePluiesDebitsInternes;
import fr.quanonor.karstmod.ihm.graphs.JGraphiquePluiesHauteurs;
import fr.quanonor.karstmod.ihm.graphs.JGraphiquePluiesHauteursInternes;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueQSimMoinsQobs;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueQSimVsQobs;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueSSI;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueTAndET;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueXCorr;
import fr.quanonor.karstmod.ihm.graphs.JPanelModelEvaluation;
import fr.quanonor.karstmod.ihm.graphs.JPanelObj1vsObj2;
import fr.quanonor.karstmod.ihm.graphs.JPanelQSimVsQobs;
import fr.quanonor.karstmod.ihm.graphs.JTableauParametres;
import fr.quanonor.karstmod.ihm.graphs.JTableauWObj;
import fr.quanonor.karstmod.ihm.graphs.ssi.JTableauSSI;
import fr.quanonor.karstmod.modele.ColumnName;
import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterSSI;
import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.RunParameters;
import fr.quanonor.karstmod.modele.SensitivityIndexes;
import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.Unit;
import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.observable.ParentsHandler;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;
import fr.quanonor.karstmod.run.RunMonitor;
import fr.quanonor.karstmod.run.model.RunModel;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.embed.swing.SwingNode;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Work is split across threads: tab state and buttons change on the JavaFX thread through
 * Platform.runLater, Swing components are touched through SwingUtilities.invokeLater, and chart
 * recomputation runs on pool threads. A field read right after one of these queued calls can still
 * hold its old value.
 */
public class ResultsPaneController {

	/**
	 * Keys of fButtonMap; setup binds each constant to one button and one embedded component. The
	 * string is an optional description, and constants declared without one hold null.
	 */
	public enum TabName {
		OPTIMAL_PARAMETER_SET("Optimal parameter set"),
		T_AND_ET("Temperature and evapotranspiration"),
		P_AND_DISCHARGE("Rainfall and discharges"),
		P_AND_INTERNAL_DISCHARGES("Rainfall and internal discharges"),
		P_AND_WATER_LEVELS("Rainfall and water levels"),
		P_AND_INTERNAL_WATER_LEVELS("Rainfall and internal water levels"),
		/**
		 * These constants are declared without a description, so getTooltipText returns null for
		 * them.
		 */
		CUMUL_VOLUMES, MASS_BALANCE, QS_VS_QOBS, QS_MINUS_QOBS,
		MODEL_EVALUATION,
		PROBABILITY_PLOT("Probability plot"),
		CORRELATION_P_Q("Correlation P/Q"),
		CORRELATION_QOBS_QS("Correlation Qobs/QS"),
		AUTOCORRELATION_QOBS_QS("Autocorrelation Qobs and QS"),
		WOBJ_VS_PARAMETERS("WOBJ vs parameters"), OBJ1_VS_OBJ2,
		WOBJ_CAL_VS_VAL("WOBJ calibration vs WOBJ validation"),
		SSI("Sobol sensitivity indexes");

		private final String fTooltipText;

		TabName() { fTooltipText = null; }
		TabName(String pTooltipText) { fTooltipText = pTooltipText; }

		public String getTooltipText() { return fTooltipText; }

	}

	/**
	 * These labels are looked up once, when the class is initialised, so they keep the text
	 * Messages returned at that moment. The labels built in majOutputLabels, by contrast, are
	 * looked up again on every call.
	 */
	private final static String CALIBRATION = Messages
			.getString("JResults.0");
	private final static String VALIDATION = Messages.getString("JResults.1");
	private final static String CHAUFFE = Messages.getString("JResults.2");
	private final static String DEBIT_CALCULE = Messages
			.getString("JResults.3");
	private final static String DEBIT_OBSERVE = Messages
			.getString("JResults.4");
	private final static String DEBIT_POMPE = Messages
			.getString("pumpedDischarge.displayName");
	private final static String DEBIT_APPORT = Messages
			.getString("sinkedDischarge.displayName");
	private final static String ET = Messages.getString("JResults.6");
	private final static String ET_EFF = Messages.getString("JResults.60");
	private final static String TEMPERATURE = Messages
			.getString("temperature.displayName");
	/**
	 * Unlike its neighbours, the solar-radiation label is a fixed literal rather than a Messages
	 * lookup.
	 */
	private final static String SRAD = "Srad";
	private final static String PLUIES = Messages.getString("JResults.7");
	private final static String QLOSS_DISCHARGE = Messages
			.getString("Qloss.displayName");
	private final static String PET = Messages.getString("JResults.600");
	private final static String PSR = Messages.getString("JResults.700");

	/**
	 * Read by majTabs, whose switch on the run mode decides which tabs stay enabled after a run.
	 */
	private KarstModConfig fConfig;

	// courbes
	private List<Courbe> fSimulatedCourbes;
	/**
	 * The same quantity often has several Courbe objects, one per chart: a trailing T feeds the
	 * temperature and ET chart, an H prefix the water-level chart, HI the internal water-level
	 * chart and Internes the internal-discharge chart, as wired in createGraphiques. Each copy has
	 * to be filled separately, which is why loadData and update repeat the same source array for
	 * several curves.
	 */
	private Courbe fCourbeT;
	private Courbe fCourbeSrad;
	private Courbe fCourbeQlossSim;
	private Courbe fCourbeQlossObs;
	private Courbe fCourbeP;

	private Courbe fCourbeHP;
	private Courbe fCourbePInternes;
	/**
	 * The OrPsr and OrPET curves first receive raw P and ET from the input data. After a run,
	 * update replaces them with the run model's P-or-Psr and ET-or-PET values and renames them
	 * according to whether the snow and PET routines are active.
	 */
	private Courbe fCourbePOrPsr;
	private Courbe fCourbeHPOrPsr;
	private Courbe fCourbeHIPOrPsr;
	private Courbe fCourbePOrPsrInternes;
	private Courbe fCourbePT;
	private Courbe fCourbeET;
	private Courbe fCourbeHET;
	private Courbe fCourbeETInternes;
	private Courbe fCourbeETT;
	private Courbe fCourbeETOrPET;
	private Courbe fCourbeHETOrPET;
	private Courbe fCourbeHIETOrPET;
	private Courbe fCourbeETOrPETInternes;
	private Courbe fCourbeETEff;
	private Courbe fCourbeETEffT;
	private Courbe fCourbePsr;
	private Courbe fCourbeHPsr;
	private Courbe fCourbePsrInternes;
	private Courbe fCourbePsrT;
	private Courbe fCourbePET;
	private Courbe fCourbeHPET;
	private Courbe fCourbePETInternes;
	private Courbe fCourbePETT;

	private Courbe fCourbeQpumpC;
	private Courbe fCourbeQpumpM;
	private Courbe fCourbeQpumpL;
	private Courbe fCourbeQpumpS;
	private Courbe fCourbeQsinkC;
	private Courbe fCourbeQsinkM;
	private Courbe fCourbeQsinkL;
	private Courbe fCourbeQsinkS;
	private Courbe fCourbeQobs;

	private Courbe fCourbeQobsInterne;
	private Courbe fCourbeQsim;

	private Courbe fCourbeQsimInterne;
	private Courbe fCourbeHQobs;

	private Courbe fCourbeHQsim;

	/**
	 * Simulated water levels of the four reservoirs, filled from the best run model and also
	 * handed to the mass-balance chart.
	 */
	private Courbe fCourbeHauteurE, fCourbeHauteurL, fCourbeHauteurM,
			fCourbeHauteurC;

	/**
	 * Horizontal reference lines at each reservoir piezometer's Z0 parameter. update sets their
	 * value and a length matching the simulated Z series, and the piezo listeners in
	 * bindVisibility show or hide them together with the Z curves.
	 */
	private CourbeConstante fLigneZ0E, fLigneZ0L, fLigneZ0M, fLigneZ0C;
	private Courbe fCourbeZobsE, fCourbeZobsL, fCourbeZobsM, fCourbeZobsC;
	private Courbe fCourbeZsimE;
	private Courbe fCourbeZsimL;
	private Courbe fCourbeZsimM;
	private Courbe fCourbeZsimC;

	// fonds graphes
	private FondPlage fChauffe;
	/**
	 * With fChauffe above, these background ranges are shared by every time-series chart.
	 * stagesUpdated rewrites their Plage lists in place rather than replacing the objects, so
	 * charts built once in createGraphiques keep seeing the current stages.
	 */
	private FondPlage fCalibration;
	private FondPlage fValidation;

	// courbes
	private Courbe fCourbeQEM, fCourbeQEL, fCourbeQE, fCourbeQEC, fCourbeQES;
	private Courbe fCourbeQhyEC, fCourbeQhyES;
	private Courbe fCourbeQMS, fCourbeQMC, fCourbeQCS, fCourbeQLS, fCourbeQloss;
	private Courbe fCourbeQrEloss, fCourbeQrLloss, fCourbeQrMloss;
	private Courbe fCourbeQrCloss, fCourbeQbL, fCourbeQrL, fCourbeQbM,
			fCourbeQrM;
	private Courbe fCourbeQbC, fCourbeQrC;

	/**
	 * Probable discharge and its lower and upper envelopes, filled from the RunMonitor's
	 * ProbableDischarge, or emptied when the monitor has none.
	 */
	private Courbe fCourbeQprob;
	private Courbe fCourbeQsimMin, fCourbeQsimMax;
	/**
	 * Holds one high/low curve pair per Varname constant, since createCourbes creates a pair for
	 * every constant. Charts receive the pairs for QS, the four Z variables and QLOSS.
	 */
	private Map<Varname, CourbesCI> fCourbesCI;

	// paramètres
	private RunParameters fRunParameters;
	private JTableauParametres fTableauParametres;

	private JTableauWObj fTableauWObj;

	private JTableauSSI fTableauSSI;

	private InputData fInputData;
	private Model fModel;

	private JPanelModelEvaluation fPanelModelEvaluation;

	// graphiques
	private JPanelObj1vsObj2 fPanelObj1VsObj2;

	private JGraphiqueDebitsClasses fGraphiqueDebitsClassesCalibration;

	private JGraphiqueDebitsClasses fGraphiqueDebitsClassesValidation;

	private JGraphiqueXCorr fGraphiqueXCorrPluieDebitCalibration;

	private JGraphiqueXCorr fGraphiqueXCorrPluieDebitValidation;

	private JGraphiqueXCorr fGraphiqueXCorrDebitMesureDebitSimuleCalibration;

	private JGraphiqueXCorr fGraphiqueXCorrDebitMesureDebitSimuleValidation;

	private JGraphiqueAutoCorr fGraphiqueAutocorrQCalibration;

	private JGraphiqueAutoCorr fGraphiqueAutocorrQValidation;

	private JGraphiqueQSimMoinsQobs fGraphiqueQSimMoinsQobs;

	private JGraphiqueObjCalVsObjVal fGraphiqueObjCalVsObjVal;

	private JGraphiquePluiesDebits fGraphiquePluiesDebits;

	private JGraphiquePluiesHauteurs fGraphiquePluiesHauteurs;

	private JGraphiquePluiesHauteursInternes fGraphiquePluiesHauteursInternes;

	private JGraphiquePluiesDebitsInternes fGraphiquePluiesDebitsInternes;

	private JGraphiqueCumulsVolumes fGraphiqueCumulsVolumes;

	private JPanelQSimVsQobs fPanelQSimVsObs;

	private JGraphiqueQSimVsQobs fGraphiqueQSimVsObs;

	private JGraphiqueQSimVsQobs fGraphiqueQLossSimVsObs;

	private JGraphiqueBilanMasse fGraphiqueBilanMasse;

	private JGraphiqueParametres fGraphiqueParametres;
	
	private JGraphiqueSSI fGraphiqueSSI;
	private JGraphiqueTAndET fGraphiqueTAndET;
	/**
	 * Enabled only by majSSI once sensitivity indexes arrive; any model change disables it again,
	 * so Continue is not offered for a model that differs from the one analysed.
	 */
	private AbstractAction fActionContinueSSI;
	@FXML private VBox rootPane;
	@FXML private Button btOptParamSet;
	@FXML private Button btTAndET;
	@FXML private Button btPAndDisch;
	@FXML private Button btPAndIntDisch;
	@FXML private Button btPAndLevel;
	@FXML private Button btPAndIntLevel;
	@FXML private Button btCumVol;
	@FXML private Button btMassBal;
	@FXML private Button btModelEval;
	@FXML private Button btQSvsQobs;
	@FXML private Button btQSminusQobs;
	@FXML private Button btProbPlot;
	@FXML private Button btCorrPQ;
	@FXML private Button btCorrQobsQS;
	@FXML private Button btAutoCorrQobsQS;
	@FXML private Button btWObsvsParam;
	@FXML private Button btObj1vsObj2;
	@FXML private Button btWobjCalvsVal;
	@FXML private Button btSSI;
	/**
	 * The single host for all tab contents; selecting a tab replaces its content rather than
	 * stacking nodes.
	 */
	@FXML private SwingNode swingNode;
	/**
	 * Created in setConfig, so selectTab, disableTab, enableAllTabs and repaintSelectedTab need
	 * setConfig to have run first.
	 */
	private Map<TabName, ResultTab> fButtonMap;
	/**
	 * Written only by a button's action handler on the JavaFX thread, and null until the first
	 * selection has run.
	 */
	private TabName fSelectedTab;

	/**
	 * Rebuilds one background's ranges from a stage list. Existing ranges are always cleared, so a
	 * null or empty list leaves the background with no range at all. Each stage becomes one Plage
	 * from its start to its end, and the list is sorted into Plage's natural order whatever order
	 * the stages were given in.
	 */
	private static void updateStages(FondPlage pFondPlage, List<StageBounds> pStages) {
		List<Plage> plages = pFondPlage.getPlages();
		plages.clear();
		if (pStages != null && !pStages.isEmpty()) {
			for (StageBounds stageBounds : pStages) {
					plages.add(new Plage(stageBounds.getDebut(), stageBounds.getFin()));
			}
		}
		Collections.sort(plages);
	}

	/**
	 * Called by the FXML loader after injection. A mouse press on the SwingNode gives focus to the
	 * FX node and also to the embedded Swing component when one is present, so a chart clicked
	 * right after an FX control takes focus.
	 */
	@FXML private void initialize() {
		swingNode.setOnMousePressed(evt -> {
			swingNode.requestFocus();
			if (swingNode.getContent() != null)
				swingNode.getContent().requestFocus();
		});
	}

	/**
	 * Uses the button's current text as its tooltip. It must therefore run before the runLater
	 * blocks that replace some button texts with HTML graphics and then clear the text.
	 */
	private void setup(TabName pTabName, Button pButton, JComponent pComponent) {
		setup(pTabName, pButton, pComponent, pButton.getText());
	}

	/**
	 * Registers a tab and installs its click handler. The handler swaps the SwingNode content,
	 * leaves the "tab-button-selected" style class on this button alone and records the selection.
	 * A null tooltip installs no Tooltip, and registering the same TabName twice replaces the
	 * earlier map entry.
	 */
	private void setup(TabName pTabName, Button pButton,
			JComponent pComponent, String pTooltipText) {
		if (pTooltipText != null)
			Tooltip.install(pButton, new Tooltip(pTooltipText));
		fButtonMap.put(pTabName, new ResultTab(pButton, pComponent));
		// The handler never reads its event argument, which is what lets selectTab invoke it with
		// null.
		pButton.setOnAction(evt -> {
			swingNode.setContent(pComponent);
			// Removing the class from every registered button first keeps exactly one button
			// styled as selected.
			for (ResultTab tab : fButtonMap.values())
				tab.getButton().getStyleClass().remove("tab-button-selected");
			pButton.getStyleClass().add("tab-button-selected");
			fSelectedTab = pTabName;
			// Two delayed repaints, at 100 ms and 1 s, redraw the newly embedded component after
			// SwingNode has taken it up. They run on daemon Timer threads, not on the FX thread.
			new Timer(true).schedule(new TimerTask() {
				@Override public void run() {
					swingNode.getContent().repaint();
				}
			}, 100);
			new Timer(true).schedule(new TimerTask() {
				@Override public void run() {
					swingNode.getContent().repaint();
				}
			}, 1000);
		});
		// Takes the tab buttons out of keyboard focus traversal.
		pButton.setFocusTraversable(false);
	}

	/**
	 * Queued on the JavaFX thread, it calls the button's handler directly rather than firing the
	 * button, so it selects a tab even when that button is disabled. A TabName never passed to
	 * setup throws a NullPointerException on the FX thread, and fSelectedTab changes only once the
	 * queued task runs.
	 */
	public void selectTab(TabName pTabName) {
		Platform.runLater(() ->
				fButtonMap.get(pTabName).getButton().getOnAction().handle(null)
		);
	}

	/**
	 * Queued on the JavaFX thread; any exception, such as one for an unregistered tab, is caught
	 * and ignored. Disabling the shown tab also removes its selected style and queues a switch to
	 * P_AND_DISCHARGE. Until that second task runs, the disabled tab is still recorded as
	 * selected.
	 */
	public void disableTab(TabName pTabName, boolean pDisabled) {
		Platform.runLater(() -> {
			try {
				Button button = fButtonMap.get(pTabName).getButton();
				button.setDisable(pDisabled);
				if (pDisabled)
					button.getStyleClass().remove("tab-button-selected");
				if (pDisabled && fSelectedTab == pTabName)
					selectTab(TabName.P_AND_DISCHARGE);
			} catch (Exception e1) {
			}
		});
	}

	/**
	 * Returns the last recorded selection. A call made right after a queued selectTab or
	 * disableTab can still see the previous tab.
	 */
	public TabName selectedTab() {
		return fSelectedTab;
	}

	/**
	 * Platform.runLater runs tasks in the order they were posted. disableTab calls queued after
	 * this one from the same thread therefore take effect after it, which majTabs relies on.
	 */
	public void enableAllTabs() {
		Platform.runLater(() -> {
			for (ResultTab tab : fButtonMap.values())
				tab.getButton().setDisable(false);
		});
	}

	/**
	 * Runs on the Swing event thread and repaints only the selected tab's component; nothing
	 * happens while no tab has been selected.
	 */
	public void repaintSelectedTab() {
		SwingUtilities.invokeLater(() -> {
			if (fSelectedTab != null)
				fButtonMap.get(fSelectedTab).getComponent().repaint();
		});
	}

	/**
	 * Order matters here. The model must be set before createCourbes, which reads reservoir
	 * labels, and curves and backgrounds must exist before createGraphiques hands them to charts.
	 * The SSI table and chart must exist before inputDataChanged, whose loadData resets them, and
	 * the charts must exist before majOutputLabels sets their axis formatters. Calling this again
	 * rebuilds every curve and chart and adds more listeners to the same config.
	 */
	public void setConfig(KarstModConfig pConfig) {
		fButtonMap = new HashMap<>();
		fConfig = pConfig;
		fRunParameters = pConfig.getRunParameters();
		// Any change to the calibration or validation stage lists, or to the warm-up start,
		// recomputes the background ranges.
		fRunParameters.getCalibrationStages().addListener((ListChangeListener) pC -> stagesUpdated());
		fRunParameters.getValidationStages().addListener((ListChangeListener) pC -> stagesUpdated());
		fRunParameters.warmupBeginningProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> stagesUpdated());
		fModel = pConfig.getModel();
		fInputData = pConfig.getInputData();
		// Each input-data change reloads observed curves and clears simulated results through
		// inputDataChanged.
		fInputData.addListener(pObservable -> inputDataChanged());
		createCourbes();
		createBackgrounds();
		createGraphiques();
		fTableauParametres = new JTableauParametres();
		fTableauWObj = new JTableauWObj();

		// Puts the parameter table and the objective table side by side with equal weights, so
		// both fill the tab and share any extra width equally.
		JPanel paramPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.weighty = 1;
		constraints.weightx = 1;
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.ipadx = 0;
		constraints.ipady = 0;
		paramPanel.add(fTableauParametres, constraints);
		constraints.gridx = 1;
		paramPanel.add(fTableauWObj, constraints);

		fTableauSSI = new JTableauSSI();
		fGraphiqueSSI = new JGraphiqueSSI();
		majOutputLabels();
		// The sample size n starts at 1000 and keeps the last accepted value across clicks, so the
		// dialog opens prefilled with it. IntegerValidator(1, Integer.MAX_VALUE) limits input to
		// positive integers. A validated value is handed to SSIDialog on the JavaFX thread, while
		// a cancelled dialog is only disposed. The SharedFrame serves as the dialog's owner and is
		// disposed once setVisible returns.
		fActionContinueSSI = new AbstractAction("Continue") {
			private int n = 1000;
			@Override public void actionPerformed(java.awt.event.ActionEvent pE) {
				JFrame f = new SharedFrame();
				SwingUtilities.invokeLater(() -> {
					CustomDialog<Integer> dialog = new CustomDialog<>(f,
							"N", "Input",
							new IntegerValidator(1, Integer.MAX_VALUE));
					dialog.setText(String.valueOf(n));
					dialog.pack();
					dialog.setLocationRelativeTo(fTableauSSI);
					dialog.setVisible(true);
					f.dispose();
					if (dialog.getValidated() != null) {
						n = dialog.getValidated();
						Platform.runLater(() -> {
							SSIDialog.getInstance().continuePrevious(n);
						});
					} else
						dialog.dispose();
				});
			}
		};
		JButton buttonContinueSSI = Utils.createButton(fActionContinueSSI);
		// Any model change disables Continue on the Swing thread and sets a tooltip explaining
		// why.
		fModel.addListener(o -> {
			SwingUtilities.invokeLater(() -> {
				fActionContinueSSI.setEnabled(false);
				buttonContinueSSI.setToolTipText("Model modified");
			});
		});
		// Continue starts disabled because no sensitivity results exist yet.
		fActionContinueSSI.setEnabled(false);
		// The left side holds the SSI table above the Continue button, and the right side holds
		// the SSI chart. The divider starts 350 pixels from the left edge.
		JSplitPane panelSSI = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		JPanel leftPanelSSI = new JPanel(new BorderLayout());
		leftPanelSSI.add(fTableauSSI, BorderLayout.CENTER);
		leftPanelSSI.add(Utils.createHorizontalBox(0, true, new Component[] { buttonContinueSSI }), BorderLayout.SOUTH);
		panelSSI.setDividerLocation(350);
		panelSSI.add(leftPanelSSI);
		panelSSI.add(fGraphiqueSSI);
		// Changing the time-unit base rebuilds all output labels and axis formatters.
		Unit.getInstance().baseProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> majOutputLabels());
		// Initial pass, before any tab is shown: backgrounds are computed from the current stages,
		// the current input data is loaded, and curve activity is bound to the model.
		stagesUpdated();
		inputDataChanged();
		bindVisibility();
		
		// Each setup call registers a tab and installs its handler. Nothing is shown until the
		// queued selectTab at the end runs on the JavaFX thread.
		setup(TabName.OPTIMAL_PARAMETER_SET, btOptParamSet, paramPanel);
		setup(TabName.T_AND_ET, btTAndET, fGraphiqueTAndET);
		setup(TabName.P_AND_DISCHARGE, btPAndDisch, fGraphiquePluiesDebits);
		setup(TabName.P_AND_INTERNAL_DISCHARGES, btPAndIntDisch,
				fGraphiquePluiesDebitsInternes);
		setup(TabName.P_AND_WATER_LEVELS, btPAndLevel, fGraphiquePluiesHauteurs);
		setup(TabName.P_AND_INTERNAL_WATER_LEVELS, btPAndIntLevel,
				fGraphiquePluiesHauteursInternes);
		setup(TabName.MASS_BALANCE, btMassBal, fGraphiqueBilanMasse);
		setup(TabName.MODEL_EVALUATION, btModelEval, fPanelModelEvaluation);
		setup(TabName.CUMUL_VOLUMES, btCumVol, fGraphiqueCumulsVolumes);
		setup(TabName.QS_VS_QOBS, btQSvsQobs, fPanelQSimVsObs);
		setup(TabName.QS_MINUS_QOBS, btQSminusQobs, fGraphiqueQSimMoinsQobs);
		// Replaces the plain labels of the two discharge-comparison buttons with HTML text boxes
		// so they can show subscripts. The text fill is copied so the colours match, and the text
		// is then cleared so only the graphic shows. The setup calls just above already took their
		// tooltips from the original text, so the tooltips keep it.
		Platform.runLater(() -> {
			HtmlTextBox tb = new HtmlTextBox("Q<sub>S</sub> vs Q<sub>obs</sub>");
			tb.setTextColor(btQSvsQobs.getTextFill());
			tb.setTranslateY(0);
			btQSvsQobs.setGraphic(tb);
			btQSvsQobs.setText("");
			tb = new HtmlTextBox("Q<sub>S</sub> - Q<sub>obs</sub>");
			tb.setTextColor(btQSminusQobs.getTextFill());
			tb.setTranslateY(0);
			btQSminusQobs.setGraphic(tb);
			btQSminusQobs.setText("");
		});
		// Calibration and validation versions of each statistic are shown side by side in one
		// pane.
		setup(TabName.PROBABILITY_PLOT, btProbPlot, createPlotPane(
				fGraphiqueDebitsClassesCalibration,
				fGraphiqueDebitsClassesValidation));
		setup(TabName.CORRELATION_P_Q, btCorrPQ, createPlotPane(
				fGraphiqueXCorrPluieDebitCalibration,
				fGraphiqueXCorrPluieDebitValidation));
		setup(TabName.CORRELATION_QOBS_QS, btCorrQobsQS, createPlotPane(
				fGraphiqueXCorrDebitMesureDebitSimuleCalibration,
				fGraphiqueXCorrDebitMesureDebitSimuleValidation));
		setup(TabName.AUTOCORRELATION_QOBS_QS, btAutoCorrQobsQS,
				createPlotPane(fGraphiqueAutocorrQCalibration,
						fGraphiqueAutocorrQValidation));
		// Same subscript treatment for the correlation and autocorrelation buttons, whose tooltips
		// were already taken from the plain text when setup ran.
		Platform.runLater(() -> {
			HtmlTextBox tb = new HtmlTextBox("Corr Q<sub>obs</sub>/Q<sub>S</sub>");
			tb.setTextColor(btCorrQobsQS.getTextFill());
			tb.setTranslateY(0);
			btCorrQobsQS.setGraphic(tb);
			btCorrQobsQS.setText("");
			tb = new HtmlTextBox("Autocorr Q<sub>obs</sub> &#38; Q<sub>S</sub>");
			tb.setTextColor(btAutoCorrQobsQS.getTextFill());
			tb.setTranslateY(0.0);
			btAutoCorrQobsQS.setGraphic(tb);
			btAutoCorrQobsQS.setText("");
		});
		setup(TabName.WOBJ_VS_PARAMETERS, btWObsvsParam, fGraphiqueParametres);
		setup(TabName.OBJ1_VS_OBJ2, btObj1vsObj2, fPanelObj1VsObj2);
		setup(TabName.WOBJ_CAL_VS_VAL, btWobjCalvsVal, fGraphiqueObjCalVsObjVal);
		setup(TabName.SSI, btSSI, panelSSI);
		
		// Queued, so P_AND_DISCHARGE becomes the shown tab only after this method returns. The
		// piezo check that follows can then disable the water-level tab.
		selectTab(TabName.P_AND_DISCHARGE);
		updatePiezoGraphVisibility();
	}
	
	/**
	 * Lays the components out in a single row, one column per component, with a 5-pixel gap. Two
	 * charts give a 1×2 grid in which each takes half the width.
	 */
	private JComponent createPlotPane(JComponent... pComponents) {
		JPanel pplot = new JPanel(new GridLayout(1, pComponents.length, 5, 0));
		for (JComponent component : pComponents) pplot.add(component);
		return pplot;
	}

	/**
	 * The water-level tab stays enabled only if at least one active reservoir has an active
	 * piezometer. With all four piezometers inactive, for example, the tab is disabled, and if it
	 * was being shown the view falls back to P_AND_DISCHARGE.
	 */
	private void updatePiezoGraphVisibility() {
		boolean piezo = false;
		for (Reservoir r : fModel.getActiveReservoirList())
			if (r.getPiezo().isActive()) {
				piezo = true;
				break;
			}
		disableTab(TabName.P_AND_WATER_LEVELS, !piezo);
	}

	/**
	 * For each of reservoirs E, L, M and C, one listener shows or hides that reservoir's Z0 line,
	 * observed Z curve and simulated Z curve with its piezometer's active flag, then rechecks the
	 * water-level tab. Each listener is also called once by hand, because adding a listener does
	 * not report the current value.
	 */
	private void bindVisibility() {
		ChangeListener<Boolean> piezoListener = (pObservable, pOldValue, pNewValue) -> {
			fLigneZ0E.setVisible(pNewValue);
			fLigneZ0E.setVisibleInMenu(pNewValue);
			fCourbeZobsE.setVisible(pNewValue);
			fCourbeZobsE.setVisibleInMenu(pNewValue);
			fCourbeZsimE.setVisible(pNewValue);
			fCourbeZsimE.setVisibleInMenu(pNewValue);
			updatePiezoGraphVisibility();
		};
		fModel.getReservoirE().getPiezo().activeProperty().addListener(piezoListener);
		piezoListener.changed(null, null, fModel.getReservoirE().getPiezo().isActive());
		piezoListener = (pObservable, pOldValue, pNewValue) -> {
			fLigneZ0L.setVisible(pNewValue);
			fLigneZ0L.setVisibleInMenu(pNewValue);
			fCourbeZobsL.setVisible(pNewValue);
			fCourbeZobsL.setVisibleInMenu(pNewValue);
			fCourbeZsimL.setVisible(pNewValue);
			fCourbeZsimL.setVisibleInMenu(pNewValue);
			updatePiezoGraphVisibility();
		};
		fModel.getReservoirL().getPiezo().activeProperty().addListener(piezoListener);
		piezoListener.changed(null, null, fModel.getReservoirL().getPiezo().isActive());
		piezoListener = (pObservable, pOldValue, pNewValue) -> {
			fLigneZ0M.setVisible(pNewValue);
			fLigneZ0M.setVisibleInMenu(pNewValue);
			fCourbeZobsM.setVisible(pNewValue);
			fCourbeZobsM.setVisibleInMenu(pNewValue);
			fCourbeZsimM.setVisible(pNewValue);
			fCourbeZsimM.setVisibleInMenu(pNewValue);
			updatePiezoGraphVisibility();
		};
		fModel.getReservoirM().getPiezo().activeProperty().addListener(piezoListener);
		piezoListener.changed(null, null, fModel.getReservoirM().getPiezo().isActive());
		piezoListener = (pObservable, pOldValue, pNewValue) -> {
			fLigneZ0C.setVisible(pNewValue);
			fLigneZ0C.setVisibleInMenu(pNewValue);
			fCourbeZobsC.setVisible(pNewValue);
			fCourbeZobsC.setVisibleInMenu(pNewValue);
			fCourbeZsimC.setVisible(pNewValue);
			fCourbeZsimC.setVisibleInMenu(pNewValue);
			updatePiezoGraphVisibility();
		};
		fModel.getReservoirC().getPiezo().activeProperty().addListener(piezoListener);
		piezoListener.changed(null, null, fModel.getReservoirC().getPiezo().isActive());

		// Each flow curve is active when at least one of the listed model elements is active. QEL,
		// for example, is shown when either the QEL flow or the QbE parameter toward reservoir L
		// is active.
		bindVisibility(fCourbeQloss, fModel.getQloss());
		bindVisibility(fCourbeQE, fModel.getQE());
		bindVisibility(fCourbeQEL, fModel.getQEL(),
				fModel.getQbE().getParameterTo(fModel.getReservoirL()));
		bindVisibility(fCourbeQEM, fModel.getQEM(),
				fModel.getQbE().getParameterTo(fModel.getReservoirM()));
		bindVisibility(fCourbeQEC, fModel.getQEC(),
				fModel.getQbE().getParameterTo(fModel.getReservoirC()),
				fModel.getQrE().getParameterTo(fModel.getReservoirC())
		);
		bindVisibility(fCourbeQrEloss, fModel.getQrE().getParameterTo(fModel.getLoss()));
		bindVisibility(fCourbeQhyEC, fModel.getQhyEC());
		bindVisibility(fCourbeQhyES, fModel.getQhyES());
		bindVisibility(fCourbeQES, fModel.getQES(),
				fModel.getQrE().getParameterTo(fModel.getExutoire()),
				fModel.getQbE().getParameterTo(fModel.getExutoire())
		);
		bindVisibility(fCourbeQMC, fModel.getQMC());
		// The outlet-bound flows of M, L and C depend on each reservoir's infinite-TC setting,
		// which TcInfChild combines with the flow and its two parameters.
		bindVisibility(fCourbeQMS, new TcInfChild(fModel.getReservoirM(),
				fModel.getQMS(),
				fModel.getQbM().getParameterTo(fModel.getExutoire()),
				fModel.getQrM().getParameterTo(fModel.getExutoire())
		));
		bindVisibility(fCourbeQrMloss, fModel.getQrM().getParameterTo(fModel.getLoss()));
		bindVisibility(fCourbeQbM, fModel.getQbM().getParameterTo(fModel.getExutoire()));
		bindVisibility(fCourbeQrM, fModel.getQrM().getParameterTo(fModel.getExutoire()));
		bindVisibility(fCourbeQLS, new TcInfChild(fModel.getReservoirL(),
				fModel.getQLS(),
				fModel.getQbL().getParameterTo(fModel.getExutoire()),
				fModel.getQrL().getParameterTo(fModel.getExutoire())
		));
		bindVisibility(fCourbeQrLloss, fModel.getQrL().getParameterTo(fModel.getLoss()));
		bindVisibility(fCourbeQbL, fModel.getQbL().getParameterTo(fModel.getExutoire()));
		bindVisibility(fCourbeQrL, fModel.getQrL().getParameterTo(fModel.getExutoire()));
		bindVisibility(fCourbeQCS, new TcInfChild(fModel.getReservoirC(),
				fModel.getQCS(),
				fModel.getQbC().getParameterTo(fModel.getExutoire()),
				fModel.getQrC().getParameterTo(fModel.getExutoire())
		));
		bindVisibility(fCourbeQrCloss, fModel.getQrC().getParameterTo(fModel.getLoss()));
		bindVisibility(fCourbeQbC, fModel.getQbC().getParameterTo(fModel.getExutoire()));
		bindVisibility(fCourbeQrC, fModel.getQrC().getParameterTo(fModel.getExutoire()));

		// Piezometer activity here sets the Z curves' active flag, while the listeners above set
		// their visible flag; both follow the same property.
		bindVisibility(fCourbeHauteurE, fModel.getReservoirE());
		bindVisibility(fCourbeHauteurL, fModel.getReservoirL());
		bindVisibility(fCourbeHauteurM, fModel.getReservoirM());
		bindVisibility(fCourbeHauteurC, fModel.getReservoirC());
		bindVisibility(fCourbeZobsE, fModel.getReservoirE().getPiezo());
		bindVisibility(fCourbeZsimE, fModel.getReservoirE().getPiezo());
		bindVisibility(fCourbeZobsL, fModel.getReservoirL().getPiezo());
		bindVisibility(fCourbeZsimL, fModel.getReservoirL().getPiezo());
		bindVisibility(fCourbeZobsM, fModel.getReservoirM().getPiezo());
		bindVisibility(fCourbeZsimM, fModel.getReservoirM().getPiezo());
		bindVisibility(fCourbeZobsC, fModel.getReservoirC().getPiezo());
		bindVisibility(fCourbeZsimC, fModel.getReservoirC().getPiezo());
		bindVisibility(fCourbeQsim, fModel.getExutoire());
		bindVisibility(fCourbeHQsim, fModel.getExutoire());
		bindVisibility(fCourbeQsimInterne, fModel.getExutoire());

		// The observed Qloss curve, and with it the Qloss simulated-vs-observed chart, is active
		// only when the input data has a QLOSS column and the model's Qloss flow is active. Both
		// listeners recompute that conjunction, so a column that is present with the flow off
		// still hides them. The direct assignment after them sets the initial state.
		fInputData.presenceProperty(ColumnName.QLOSS).addListener(
				(ChangeListener) (observable, oldValue, newValue) -> {
			fCourbeQlossObs.setActive((Boolean)newValue && fModel.getQloss().isActive());
			fGraphiqueQLossSimVsObs.setVisible(fCourbeQlossObs.isActive());
		});
		fModel.getQloss().activeProperty().addListener(
				(ChangeListener) (observable, oldValue, newValue) -> {
			fCourbeQlossObs.setActive(fInputData.contains(ColumnName.QLOSS) && fModel.getQloss().isActive());
			fGraphiqueQLossSimVsObs.setVisible(fCourbeQlossObs.isActive());
		});
		fCourbeQlossObs.setActive(fInputData.contains(ColumnName.QLOSS) &&
				fModel.getQloss().isActive());
		fGraphiqueQLossSimVsObs.setVisible(fCourbeQlossObs.isActive());

		bindVisibility(fCourbeQlossSim, fModel.getQloss());

		bindVisibility(fCourbeP, fModel.getFluxRainfall());
		bindVisibility(fCourbeHP, fModel.getFluxRainfall());
		bindVisibility(fCourbePInternes, fModel.getFluxRainfall());

		bindVisibility(fCourbePOrPsr, fModel.getFluxRainfall());
		bindVisibility(fCourbePOrPsrInternes, fModel.getFluxRainfall());
		bindVisibility(fCourbeHPOrPsr, fModel.getFluxRainfall());
		bindVisibility(fCourbeHIPOrPsr, fModel.getFluxRainfall());
		bindVisibility(fCourbeET, fModel.getFluxET());
		bindVisibility(fCourbeETInternes, fModel.getFluxET());
		bindVisibility(fCourbeHET, fModel.getFluxET());
		bindVisibility(fCourbeETOrPET, fModel.getFluxET(),
				fModel.getPetRoutine());
		bindVisibility(fCourbeHETOrPET, fModel.getFluxET(),
				fModel.getPetRoutine());
		bindVisibility(fCourbeHIETOrPET, fModel.getFluxET(),
				fModel.getPetRoutine());
		bindVisibility(fCourbeETOrPETInternes, fModel.getFluxET(),
				fModel.getPetRoutine());

		bindVisibility(fCourbePsr, fModel.getSnowRoutine());
		bindVisibility(fCourbePsrT, fModel.getSnowRoutine());
		bindVisibility(fCourbeHPsr, fModel.getSnowRoutine());
		bindVisibility(fCourbePsrInternes, fModel.getSnowRoutine());
		bindVisibility(fCourbePET, fModel.getPetRoutine());
		bindVisibility(fCourbePETT, fModel.getPetRoutine());
		bindVisibility(fCourbePETInternes, fModel.getPetRoutine());
		bindVisibility(fCourbeHPET, fModel.getPetRoutine());

		bindVisibility(fCourbeQpumpL, fModel.getFluxQPumpL());
		bindVisibility(fCourbeQpumpM, fModel.getFluxQPumpM());
		bindVisibility(fCourbeQpumpC, fModel.getFluxQPumpC());
		bindVisibility(fCourbeQpumpS, fModel.getFluxQPumpS());
		bindVisibility(fCourbeQsinkL, fModel.getFluxQSinkL());
		bindVisibility(fCourbeQsinkM, fModel.getFluxQSinkM());
		bindVisibility(fCourbeQsinkC, fModel.getFluxQSinkC());
		bindVisibility(fCourbeQsinkS, fModel.getFluxQSinkS());
	}

	/**
	 * The listener ignores its arguments and recomputes the OR over all elements, so a change in
	 * any one element gives the same result as a full re-evaluation. It is called once with nulls
	 * to set the initial state, and with no elements the curve is always inactive. For example,
	 * QEC with the QEC flow off, QbE→C off and QrE→C on becomes active.
	 */
	private void bindVisibility(Activable pCourbe, final IChild ... pElements) {
		ChangeListener<Boolean> lis = (observable, oldValue, newValue) -> {
			boolean active = false;
			for (IChild e : pElements) active |= e.isActive();
			pCourbe.setActive(active);
			repaintSelectedTab();
		};
		for (IChild e : pElements)
			e.activeProperty().addListener(lis);
		lis.changed(null, null, null);
	}

	/**
	 * Builds every chart from the shared curves and backgrounds, so createCourbes and
	 * createBackgrounds must have run first. Each of the five time-series charts is linked with
	 * the other four. The mass-balance, cumulative-volume and difference charts are linked with
	 * one another.
	 */
	private void createGraphiques() {
		fGraphiquePluiesDebits = new JGraphiquePluiesDebits(fCourbePOrPsr,
				fCourbeETOrPET, fCourbeQpumpL, fCourbeQpumpM, fCourbeQpumpC,
				fCourbeQpumpS, fCourbeQsinkL, fCourbeQsinkM, fCourbeQsinkC,
				fCourbeQsinkS, fCourbeQobs, fChauffe, fCalibration, fValidation,
				fCourbeQsim, fCourbeQsimMin, fCourbeQsimMax, fCourbeQprob,
				fCourbesCI.get(Varname.QS), fCourbeQlossObs, fCourbeQlossSim);
		// When the rainfall-discharge chart is detached, the event source is cast to the JFrame
		// holding it. The SwingNode content is removed at once. Later, on the Swing thread, the
		// frame and the chart's drawing request focus before the previous content is put back.
		fGraphiquePluiesDebits.addDetachListener(evt -> {
			if (evt.getSource() != null) {
				final JComponent c = swingNode.getContent();
				swingNode.setContent(null);
				SwingUtilities.invokeLater(() -> {
					((JFrame) evt.getSource()).requestFocus();
					fGraphiquePluiesDebits.getDessin().requestFocus();
					swingNode.setContent(c);
				});
			}
		});
		fGraphiqueTAndET = new JGraphiqueTAndET(fCourbeT,
				fCourbeSrad, fCourbePT, fCourbePsrT, fCourbeETT, fCourbePETT,
				fCourbeETEffT, fChauffe, fCalibration, fValidation);
		fGraphiquePluiesHauteurs = new JGraphiquePluiesHauteurs(fCourbeHPOrPsr,
				fCourbeHETOrPET, fChauffe, fCalibration, fValidation,
				fLigneZ0E, fCourbeZobsE, fCourbeZsimE, fLigneZ0L, fCourbeZobsL,
				fCourbeZsimL, fLigneZ0M, fCourbeZobsM, fCourbeZsimM, fLigneZ0C,
				fCourbeZobsC, fCourbeZsimC, fCourbesCI.get(Varname.ZE),
				fCourbesCI.get(Varname.ZL), fCourbesCI.get(Varname.ZM),
				fCourbesCI.get(Varname.ZC));
		fGraphiquePluiesHauteursInternes = new JGraphiquePluiesHauteursInternes(fCourbeHIPOrPsr,
				fCourbeHIETOrPET, fChauffe, fCalibration, fValidation, fCourbeHauteurE,
				fCourbeHauteurL, fCourbeHauteurM, fCourbeHauteurC);
		fGraphiquePluiesDebitsInternes = new JGraphiquePluiesDebitsInternes(
				fCourbePOrPsrInternes, fCourbeETOrPETInternes, fCourbeETEff,
				fCourbeQEL, fCourbeQEM, fCourbeQEC, fCourbeQE, fCourbeQES,
				fCourbeQhyEC, fCourbeQhyES, fCourbeQLS, fCourbeQMS, fCourbeQMC,
				fCourbeQCS, fCourbeQloss, fCourbeQrEloss, fCourbeQrLloss,
				fCourbeQrMloss, fCourbeQrCloss, fCourbeQobsInterne,
				fCourbeQsimInterne, fChauffe, fCalibration, fValidation,
				fCourbeQbM, fCourbeQrM, fCourbeQbL, fCourbeQrL, fCourbeQbC, fCourbeQrC,
				fCourbesCI.get(Varname.QLOSS));

		fGraphiquePluiesDebits.linkWith(fGraphiquePluiesDebitsInternes,
				fGraphiquePluiesHauteurs, fGraphiquePluiesHauteursInternes,
				fGraphiqueTAndET);
		fGraphiquePluiesDebitsInternes.linkWith(fGraphiquePluiesDebits,
				fGraphiquePluiesHauteurs, fGraphiquePluiesHauteursInternes,
				fGraphiqueTAndET);
		fGraphiquePluiesHauteurs.linkWith(fGraphiquePluiesDebits,
				fGraphiquePluiesDebitsInternes, fGraphiquePluiesHauteursInternes,
				fGraphiqueTAndET);
		fGraphiquePluiesHauteursInternes.linkWith(fGraphiquePluiesDebits,
				fGraphiquePluiesDebitsInternes, fGraphiquePluiesHauteurs,
				fGraphiqueTAndET);
		fGraphiqueTAndET.linkWith(fGraphiquePluiesDebits,
				fGraphiquePluiesDebitsInternes, fGraphiquePluiesHauteurs,
				fGraphiquePluiesHauteursInternes);
		fGraphiqueCumulsVolumes = new JGraphiqueCumulsVolumes(fCourbeQobs,
				fCourbeQsim, fCourbeQlossObs, fCourbeQlossSim, fCalibration,
				fValidation);
		fGraphiqueQSimVsObs = new JGraphiqueQSimVsQobs(fCourbeQobs,
				Messages.getString("QOBSS.htmlName"), fCourbeQsim,
				Messages.getString("QS.htmlName"), fCalibration, fValidation);
		fGraphiqueQLossSimVsObs = new JGraphiqueQSimVsQobs(fCourbeQlossObs,
				Messages.getString("Qloss.htmlName") + " <sub>obs</sub>",
				fCourbeQlossSim,
				Messages.getString("Qloss.htmlName") + " <sub>sim</sub>",
				fCalibration, fValidation);
		fPanelQSimVsObs = new JPanelQSimVsQobs(fGraphiqueQSimVsObs,
				fGraphiqueQLossSimVsObs);
		fGraphiqueBilanMasse = new JGraphiqueBilanMasse(fCourbePOrPsr,
				fCourbeETEff, fCourbeQloss, fCourbeQrEloss, fCourbeQrLloss,
				fCourbeQrMloss, fCourbeQrCloss, fCourbeQsim, fCourbeQpumpL,
				fCourbeQpumpM, fCourbeQpumpC, fCourbeQpumpS, fCourbeQsinkL,
				fCourbeQsinkM, fCourbeQsinkC, fCourbeQsinkS, fCalibration,
				fValidation, fCourbeHauteurE, fCourbeHauteurL, fCourbeHauteurM,
				fCourbeHauteurC);
		fPanelModelEvaluation = new JPanelModelEvaluation();
		fGraphiqueParametres = new JGraphiqueParametres(fModel);
		fPanelObj1VsObj2 = new JPanelObj1vsObj2();
		fGraphiqueObjCalVsObjVal = new JGraphiqueObjCalVsObjVal();
		// The calibration and validation versions of each statistic receive the same curves. They
		// differ only in the background they are given and in their name and title.
		fGraphiqueDebitsClassesCalibration = new JGraphiqueDebitsClasses(
				fCourbeQobs, fCourbeQsim, fCalibration, null);
		fGraphiqueDebitsClassesCalibration.setNom(Messages.getString("JResults.40")
				+ " calibration");
		fGraphiqueDebitsClassesCalibration.getDessin().setTitle("Calibration");
		fGraphiqueDebitsClassesValidation = new JGraphiqueDebitsClasses(
				fCourbeQobs, fCourbeQsim, fValidation, null);
		fGraphiqueDebitsClassesValidation.setNom(Messages.getString("JResults.40")
				+ " validation");
		fGraphiqueDebitsClassesValidation.getDessin().setTitle("Validation");
		fGraphiqueXCorrPluieDebitCalibration = new JGraphiqueXCorr(
				fCourbePOrPsr, fCourbeQobs, fCourbeQsim, fCalibration,
				"Calibration");
		fGraphiqueXCorrPluieDebitCalibration.setNom(Messages.getString("JResults.41")
				+ " calibration");
		fGraphiqueXCorrPluieDebitCalibration.getDessin().setTitle("Calibration");
		fGraphiqueXCorrPluieDebitValidation = new JGraphiqueXCorr(
				fCourbePOrPsr, fCourbeQobs, fCourbeQsim, fValidation,
				"Validation");
		fGraphiqueXCorrPluieDebitValidation.setNom(Messages.getString("JResults.41")
				+ " validation");
		fGraphiqueXCorrPluieDebitValidation.getDessin().setTitle("Validation");
		// These correlation charts pass null where the rainfall correlations pass the P-or-Psr
		// curve, leaving only the observed and simulated discharges.
		fGraphiqueXCorrDebitMesureDebitSimuleCalibration = new JGraphiqueXCorr(
				fCourbeQobs, null, fCourbeQsim, fCalibration,
				"Calibration");
		fGraphiqueXCorrDebitMesureDebitSimuleCalibration.setNom(
				fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("JResults.43")
						+ " calibration"));
		fGraphiqueXCorrDebitMesureDebitSimuleCalibration.getDessin().setTitle("Calibration");
		fGraphiqueXCorrDebitMesureDebitSimuleValidation = new JGraphiqueXCorr(
				fCourbeQobs, null, fCourbeQsim, fValidation, "Validation");
		fGraphiqueXCorrDebitMesureDebitSimuleValidation.setNom(
				fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("JResults.43")
						+ " validation"));
		fGraphiqueXCorrDebitMesureDebitSimuleValidation.getDessin().setTitle("Validation");
		fGraphiqueAutocorrQCalibration = new JGraphiqueAutoCorr(
				new Courbe[] { fCourbeQobs, fCourbeQsim }, fCalibration,
				"Calibration");
		fGraphiqueAutocorrQCalibration.setNom(fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("JResults.48")
				+ " calibration"));
		fGraphiqueAutocorrQCalibration.getDessin().setTitle("Calibration");
		fGraphiqueAutocorrQValidation = new JGraphiqueAutoCorr(
				new Courbe[] { fCourbeQobs, fCourbeQsim }, fValidation,
				"Validation");
		fGraphiqueAutocorrQValidation.setNom(fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("JResults.48")
				+ " validation"));
		fGraphiqueAutocorrQValidation.getDessin().setTitle("Validation");

		fGraphiqueQSimMoinsQobs = new JGraphiqueQSimMoinsQobs(fCourbeQobs,
				fCourbeQsim, fCourbeQlossObs, fCourbeQlossSim, fCalibration,
				fValidation);
		fGraphiqueQSimMoinsQobs.linkWith(fGraphiqueBilanMasse,
				fGraphiqueCumulsVolumes);
		fGraphiqueCumulsVolumes.linkWith(fGraphiqueQSimMoinsQobs,
				fGraphiqueBilanMasse);
		fGraphiqueBilanMasse.linkWith(fGraphiqueQSimMoinsQobs,
				fGraphiqueCumulsVolumes);

	}

	/**
	 * The warm-up background starts with no range, and calibration and validation start with a
	 * range of 0 to 100. stagesUpdated replaces all three from the run parameters.
	 */
	private void createBackgrounds() {

		fChauffe = new FondPlage(CHAUFFE);
		fChauffe.setColor(Styles.COULEUR_TRAIT_CHAUFFE);
		fChauffe.setStroke(new BasicStroke(1f));
		fChauffe.setFillColor(Styles.COULEUR_FOND_CHAUFFE);
		fCalibration = new FondPlage(CALIBRATION, 0, 100);
		fCalibration.setColor(Styles.COULEUR_TRAIT_CALIBRATION);
		fCalibration.setStroke(new BasicStroke(1f));
		fCalibration.setFillColor(Styles.COULEUR_FOND_CALIBRATION);
		fValidation = new FondPlage(VALIDATION, 0, 100);
		fValidation.setColor(Styles.COULEUR_TRAIT_VALIDATION);
		fValidation.setStroke(new BasicStroke(1f));
		fValidation.setFillColor(Styles.COULEUR_FOND_VALIDATION);
	}

	/**
	 * Needs fModel, whose reservoir and outlet labels name the loss and exchange curves. Rainfall,
	 * Psr and temperature curves draw as right-aligned histograms, and evaporation and most
	 * discharges as step polylines. Each curve added to fSimulatedCourbes is emptied by clearQsim.
	 */
	private void createCourbes() {
		fSimulatedCourbes = new ArrayList<>();
		fCourbesCI = new HashMap<>();
		fCourbeT = new Courbe(TEMPERATURE, 0, 1);
		fCourbeT.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE));
		fCourbeT.setCouleur(Styles.COULEURS_COURBE_TEMPERATURE);

		fCourbeSrad = new Courbe(SRAD, 0, 1);
		fCourbeSrad.setCouleur(Styles.COULEURS_COURBE_SRAD);

		fCourbeQlossSim = new Courbe(DEBIT_CALCULE + " " + QLOSS_DISCHARGE, 0, 1);
		fCourbeQlossSim.setCouleur(Styles.COULEURS_COURBE_QLOSS_SIM);
		fCourbeQlossObs = new Courbe(DEBIT_OBSERVE + " " + QLOSS_DISCHARGE, 0, 1);
		fCourbeQlossObs.setCouleur(Styles.COULEURS_COURBE_QLOSS_OBS);

		fCourbeP = new Courbe(PLUIES, 0, 1);
		fCourbeP.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE));
		fCourbeP.setCouleur(Styles.COULEURS_COURBE_PLUIES);
		fCourbePT = new Courbe(PLUIES, 0, 1);
		fCourbePT.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE));
		fCourbePT.setCouleur(Styles.COULEURS_COURBE_PLUIES);
		fCourbePInternes = new Courbe(PLUIES, 0, 1);
		fCourbePInternes.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE));
		fCourbePInternes.setCouleur(Styles.COULEURS_COURBE_PLUIES);
		fCourbeHP = new Courbe(PLUIES, 0, 1);
		fCourbeHP.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE));
		fCourbeHP.setCouleur(Styles.COULEURS_COURBE_PLUIES);

		fCourbePOrPsr = new Courbe(PLUIES, 0, 1);
		fCourbePOrPsr
				.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE));
		fCourbePOrPsr.setCouleur(Styles.COULEURS_COURBE_PLUIES);

		fCourbeHPOrPsr = new Courbe(PLUIES, 0, 1);
		fCourbeHPOrPsr
				.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE));
		fCourbeHPOrPsr.setCouleur(Styles.COULEURS_COURBE_PLUIES);

		fCourbeHIPOrPsr = new Courbe(PLUIES, 0, 1);
		fCourbeHIPOrPsr
				.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE));
		fCourbeHIPOrPsr.setCouleur(Styles.COULEURS_COURBE_PLUIES);

		fCourbePOrPsrInternes = new Courbe(PLUIES, 0, 1);
		fCourbePOrPsrInternes
				.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE));
		fCourbePOrPsrInternes.setCouleur(Styles.COULEURS_COURBE_PLUIES);

		fCourbePsr = new Courbe(PSR, 0, 1);
		fCourbePsr.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE));
		fCourbePsr.setCouleur(Styles.COULEURS_COURBE_PSR);
		fSimulatedCourbes.add(fCourbePsr);

		fCourbePsrT = new Courbe(PSR, 0, 1);
		fCourbePsrT.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE));
		fCourbePsrT.setCouleur(Styles.COULEURS_COURBE_PSR);
		fSimulatedCourbes.add(fCourbePsrT);

		fCourbePsrInternes = new Courbe(PSR, 0, 1);
		fCourbePsrInternes.setTypeDessin(new Histogramme(
				PositionBarreHistogramme.DROITE));
		fCourbePsrInternes.setCouleur(Styles.COULEURS_COURBE_PSR);
		fSimulatedCourbes.add(fCourbePsrInternes);

		fCourbeHPsr = new Courbe(PSR, 0, 1);
		fCourbeHPsr.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE));
		fCourbeHPsr.setCouleur(Styles.COULEURS_COURBE_PSR);
		fSimulatedCourbes.add(fCourbeHPsr);

		fCourbeET = new Courbe(ET, 0, 1);
		fCourbeET.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeET.setCouleur(Styles.COULEURS_COURBE_ET);
		fCourbeETT = new Courbe(ET, 0, 1);
		fCourbeETT.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeETT.setCouleur(Styles.COULEURS_COURBE_ET);
		fCourbeETInternes = new Courbe(ET, 0, 1);
		fCourbeETInternes.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeETInternes.setCouleur(Styles.COULEURS_COURBE_ET);
		fCourbeHET = new Courbe(ET, 0, 1);
		fCourbeETInternes.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeHET.setCouleur(Styles.COULEURS_COURBE_ET);

		fCourbeETOrPET = new Courbe("ET", 0, 1);
		fCourbeETOrPET.setCouleur(Styles.COULEURS_COURBE_PLUIES);
		fCourbeETOrPET.setCouleur(Styles.COULEURS_COURBE_ET);
		fCourbeHETOrPET = new Courbe("ET", 0, 1);
		fCourbeHETOrPET.setCouleur(Styles.COULEURS_COURBE_PLUIES);
		fCourbeHETOrPET.setCouleur(Styles.COULEURS_COURBE_ET);
		fCourbeHIETOrPET = new Courbe("ET", 0, 1);
		fCourbeHIETOrPET.setCouleur(Styles.COULEURS_COURBE_PLUIES);
		fCourbeHIETOrPET.setCouleur(Styles.COULEURS_COURBE_ET);
		fCourbeETOrPETInternes = new Courbe("ET", 0, 1);
		fCourbeETOrPETInternes.setCouleur(Styles.COULEURS_COURBE_PLUIES);
		fCourbeETOrPETInternes.setCouleur(Styles.COULEURS_COURBE_ET);

		fCourbePET = new Courbe(PET, 0, 1);
		fCourbePET.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbePET.setCouleur(Styles.COULEURS_COURBE_PET);
		fSimulatedCourbes.add(fCourbePET);

		fCourbePETT = new Courbe(PET, 0, 1);
		fCourbePETT.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbePETT.setCouleur(Styles.COULEURS_COURBE_PET);
		fSimulatedCourbes.add(fCourbePETT);

		fCourbePETInternes = new Courbe(PET, 0, 1);
		fCourbePETInternes.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbePETInternes.setCouleur(Styles.COULEURS_COURBE_PET);
		fSimulatedCourbes.add(fCourbePETInternes);

		fCourbeHPET = new Courbe(PET, 0, 1);
		fCourbeETInternes.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeHPET.setCouleur(Styles.COULEURS_COURBE_PET);
		fSimulatedCourbes.add(fCourbeHPET);

		fCourbeQpumpL = new Courbe(DEBIT_POMPE + " " + Messages.getString("L.name"), 0, 1);
		fCourbeQpumpL.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQpumpL.setCouleur(Styles.COULEURS_COURBE_QPUMP_L);
		fCourbeQpumpM = new Courbe(DEBIT_POMPE + " " + Messages.getString("M.name"), 0, 1);
		fCourbeQpumpM.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQpumpM.setCouleur(Styles.COULEURS_COURBE_QPUMP_M);
		fCourbeQpumpC = new Courbe(DEBIT_POMPE + " " + Messages.getString("C.name"), 0, 1);
		fCourbeQpumpC.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQpumpC.setCouleur(Styles.COULEURS_COURBE_QPUMP_C);
		fCourbeQpumpS = new Courbe(DEBIT_POMPE + " " + Messages.getString("S.name"), 0, 1);
		fCourbeQpumpS.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQpumpS.setCouleur(Styles.COULEURS_COURBE_QPUMP_S);
		fCourbeQsinkL = new Courbe(DEBIT_APPORT + " " + Messages.getString("L.name"), 0, 1);
		fCourbeQsinkL.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQsinkL.setCouleur(Styles.COULEURS_COURBE_QSINK_L);
		fCourbeQsinkM = new Courbe(DEBIT_APPORT + " " + Messages.getString("M.name"), 0, 1);
		fCourbeQsinkM.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQsinkM.setCouleur(Styles.COULEURS_COURBE_QSINK_M);
		fCourbeQsinkC = new Courbe(DEBIT_APPORT + " " + Messages.getString("C.name"), 0, 1);
		fCourbeQsinkC.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQsinkC.setCouleur(Styles.COULEURS_COURBE_QSINK_C);
		fCourbeQsinkS = new Courbe(DEBIT_APPORT + " " + Messages.getString("S.name"), 0, 1);
		fCourbeQsinkS.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQsinkS.setCouleur(Styles.COULEURS_COURBE_QSINK_S);
		fCourbeQobs = new Courbe(DEBIT_OBSERVE, 0, 1);
		fCourbeQobs.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQobs.setCouleur(Styles.COULEURS_COURBE_QOBS);

		fCourbeQobsInterne = new Courbe(DEBIT_OBSERVE, 0, 1);
		fCourbeQobsInterne.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQobsInterne.setCouleur(Styles.COULEURS_COURBE_QOBS);
		fCourbeHQobs = new Courbe(DEBIT_OBSERVE, 0, 1);
		fCourbeHQobs.setCouleur(Styles.COULEURS_COURBE_QOBS);

		fLigneZ0E = new CourbeConstante("<html>Z<sub>0E</sub></html>", 0, 1);
		fLigneZ0E.setCouleur(Styles.COULEURS_COURBE_Z0_E);

		fLigneZ0L = new CourbeConstante("<html>Z<sub>0L</sub></html>", 0, 1);
		fLigneZ0L.setCouleur(Styles.COULEURS_COURBE_Z0_L);

		fLigneZ0M = new CourbeConstante("<html>Z<sub>0M</sub></html>", 0, 1);
		fLigneZ0M.setCouleur(Styles.COULEURS_COURBE_Z0_M);

		fLigneZ0C = new CourbeConstante("<html>Z<sub>0C</sub></html>", 0, 1);
		fLigneZ0C.setCouleur(Styles.COULEURS_COURBE_Z0_C);

		fCourbeZobsE = new Courbe("Observed piezometry " +
				Messages.getString("piezoE.varName"), 0, 1);
		fCourbeZobsE.setCouleur(Styles.COULEURS_COURBE_Z_OBS_E);

		fCourbeZobsL = new Courbe("Observed piezometry " +
				Messages.getString("piezoL.varName"), 0, 1);
		fCourbeZobsL.setCouleur(Styles.COULEURS_COURBE_Z_OBS_L);

		fCourbeZobsM = new Courbe("Observed piezometry " +
				Messages.getString("piezoM.varName"), 0, 1);
		fCourbeZobsM.setCouleur(Styles.COULEURS_COURBE_Z_OBS_M);

		fCourbeZobsC = new Courbe("Observed piezometry " +
				Messages.getString("piezoC.varName"), 0, 1);
		fCourbeZobsC.setCouleur(Styles.COULEURS_COURBE_Z_OBS_C);

		fCourbeQsim = new Courbe(DEBIT_CALCULE, 0, 1);
		fCourbeQsim.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQsim.setCouleur(Styles.COULEURS_COURBE_QSIM);
		fSimulatedCourbes.add(fCourbeQsim);

		fCourbeETEff = new Courbe(ET_EFF, 0, 1);
		fCourbeETEff.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeETEff.setCouleur(Styles.COULEURS_COURBE_ET_EFF);
		fSimulatedCourbes.add(fCourbeETEff);

		fCourbeETEffT = new Courbe(ET_EFF, 0, 1);
		fCourbeETEffT.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeETEffT.setCouleur(Styles.COULEURS_COURBE_ET_EFF);
		fSimulatedCourbes.add(fCourbeETEffT);

		fCourbeQsimInterne = new Courbe(DEBIT_CALCULE, 0, 1);
		fCourbeQsimInterne.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQsimInterne.setCouleur(Styles.COULEURS_COURBE_QSIM);
		fSimulatedCourbes.add(fCourbeQsimInterne);

		fCourbeHQsim = new Courbe(DEBIT_CALCULE, 0, 1);
		fCourbeHQsim.setCouleur(Styles.COULEURS_COURBE_QSIM);
		fSimulatedCourbes.add(fCourbeHQsim);

		fCourbeHauteurE = new Courbe(fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("waterLevelIn") +
				" " + Messages.getString("E.htmlName")), 0, 1);
		fCourbeHauteurE.setCouleur(Styles.COULEURS_COURBE_HAUTEUR_E);
		fSimulatedCourbes.add(fCourbeHauteurE);

		fCourbeHauteurL = new Courbe(fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("waterLevelIn") +
				" " + Messages.getString("L.htmlName")), 0, 1);
		fCourbeHauteurL.setCouleur(Styles.COULEURS_COURBE_HAUTEUR_L);
		fSimulatedCourbes.add(fCourbeHauteurL);

		fCourbeHauteurM = new Courbe(fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("waterLevelIn") +
				" " + Messages.getString("M.htmlName")), 0, 1);
		fCourbeHauteurM.setCouleur(Styles.COULEURS_COURBE_HAUTEUR_M);
		fSimulatedCourbes.add(fCourbeHauteurM);

		fCourbeHauteurC = new Courbe(fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("waterLevelIn") +
				" " + Messages.getString("C.htmlName")), 0, 1);
		fCourbeHauteurC.setCouleur(Styles.COULEURS_COURBE_HAUTEUR_C);
		fSimulatedCourbes.add(fCourbeHauteurC);

		fCourbeZsimE = new Courbe(fr.quanonor.karstmod.Utils.addHtmlTag("Simulated piezometry " +
				Messages.getString("piezoE.varName")), 0, 1);
		fCourbeZsimE.setCouleur(Styles.COULEURS_COURBE_Z_SIM_E);
		fSimulatedCourbes.add(fCourbeZsimE);

		fCourbeZsimL = new Courbe(fr.quanonor.karstmod.Utils.addHtmlTag("Simulated piezometry " +
				Messages.getString("piezoL.varName")), 0, 1);
		fCourbeZsimL.setCouleur(Styles.COULEURS_COURBE_Z_SIM_L);
		fSimulatedCourbes.add(fCourbeZsimL);

		fCourbeZsimM = new Courbe(fr.quanonor.karstmod.Utils.addHtmlTag("Simulated piezometry " +
				Messages.getString("piezoM.varName")), 0, 1);
		fCourbeZsimM.setCouleur(Styles.COULEURS_COURBE_Z_SIM_M);
		fSimulatedCourbes.add(fCourbeZsimM);

		fCourbeZsimC = new Courbe(fr.quanonor.karstmod.Utils.addHtmlTag("Simulated piezometry " +
				Messages.getString("piezoC.varName")), 0, 1);
		fCourbeZsimC.setCouleur(Styles.COULEURS_COURBE_Z_SIM_C);
		fSimulatedCourbes.add(fCourbeZsimC);

		fCourbeQEM = new Courbe(Messages.getHtmlString("QEM.htmlName"), 0, 1);
		fCourbeQEM.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQEM.setCouleur(Styles.COULEURS_COURBE_QLEM);
		fSimulatedCourbes.add(fCourbeQEM);

		fCourbeQEL = new Courbe(Messages.getHtmlString("QEL.htmlName"), 0, 1);
		fCourbeQEL.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQEL.setCouleur(Styles.COULEURS_COURBE_QLEL);
		fSimulatedCourbes.add(fCourbeQEL);

		fCourbeQE = new Courbe(Messages.getHtmlString("QE.htmlName"), 0, 1);
		fCourbeQE.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQE.setCouleur(Styles.COULEURS_COURBE_QLEC);
		fSimulatedCourbes.add(fCourbeQE);

		fCourbeQEC = new Courbe(Messages.getHtmlString("QEC.htmlName"), 0, 1);
		fCourbeQEC.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQEC.setCouleur(Styles.COULEURS_COURBE_QLEC);
		fSimulatedCourbes.add(fCourbeQEC);

		fCourbeQES = new Courbe(Messages.getHtmlString("QES.htmlName"), 0, 1);
		fCourbeQES.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQES.setCouleur(Styles.COULEURS_COURBE_QLES);
		fSimulatedCourbes.add(fCourbeQES);

		fCourbeQhyEC = new Courbe(Messages.getHtmlString("QhyEC.htmlName"), 0, 1);
		fCourbeQhyEC.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQhyEC.setCouleur(Styles.COULEURS_COURBE_QHYEC);
		fSimulatedCourbes.add(fCourbeQhyEC);

		fCourbeQhyES = new Courbe(Messages.getHtmlString("QhyES.htmlName"), 0, 1);
		fCourbeQhyES.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQhyES.setCouleur(Styles.COULEURS_COURBE_QHYES);
		fSimulatedCourbes.add(fCourbeQhyES);

		fCourbeQLS = new Courbe(Messages.getHtmlString("QLS.htmlName"), 0, 1);
		fCourbeQLS.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQLS.setCouleur(Styles.COULEURS_COURBE_QLCS);
		fSimulatedCourbes.add(fCourbeQLS);

		fCourbeQMS = new Courbe(Messages.getHtmlString("QMS.htmlName"), 0, 1);
		fCourbeQMS.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQMS.setCouleur(Styles.COULEURS_COURBE_QLMS);
		fSimulatedCourbes.add(fCourbeQMS);

		fCourbeQMC = new Courbe(Messages.getHtmlString("QMC.htmlName"), 0, 1);
		fCourbeQMC.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQMC.setCouleur(Styles.COULEURS_COURBE_QEMC);
		fSimulatedCourbes.add(fCourbeQMC);

		fCourbeQCS = new Courbe(Messages.getHtmlString("QCS.htmlName"), 0, 1);
		fCourbeQCS.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQCS.setCouleur(Styles.COULEURS_COURBE_QLCS);
		fSimulatedCourbes.add(fCourbeQCS);

		fCourbeQloss = new Courbe("<html>" + Messages.getString("Qloss.htmlName") + "</html>", 0, 1);
		fCourbeQloss.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQloss);

		fCourbeQrEloss = new Courbe("<html>Q<sub>r" + fModel.
				getReservoirE().getHtmlLabel() + "_loss</sub></html>", 0, 1);
		fCourbeQrEloss.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQrEloss);

		fCourbeQrLloss = new Courbe("<html>Q<sub>r" + fModel.
				getReservoirL().getHtmlLabel() + "_loss</sub></html>", 0, 1);
		fCourbeQrLloss.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQrLloss);

		// The message template's @@from and @@to placeholders are filled with the reservoir's and
		// the outlet's HTML labels. replaceAll treats "@@to" as a regular expression, which here
		// matches only the literal text.
		fCourbeQbL = new Courbe("<html>" + Messages.getString("Qb.htmlName").
				replace("@@from", fModel.getReservoirL().getHtmlLabel()).
				replaceAll("@@to", fModel.getExutoire().getHtmlLabel())
				+ "</html>", 0, 1);
		fCourbeQbL.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQbL.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQbL);

		fCourbeQrL = new Courbe("<html>" + Messages.getString("Qr.htmlName").
				replace("@@from", fModel.getReservoirL().getHtmlLabel()).
				replaceAll("@@to", fModel.getExutoire().getHtmlLabel())
				+ "</html>", 0, 1);
		fCourbeQrL.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQrL.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQrL);

		fCourbeQrMloss = new Courbe("<html>Q<sub>r" + fModel.
				getReservoirM().getHtmlLabel() + "_loss</sub></html>", 0, 1);
		fCourbeQrMloss.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQrMloss);

		fCourbeQbM = new Courbe("<html>" + Messages.getString("Qb.htmlName").
				replace("@@from", fModel.getReservoirM().getHtmlLabel()).
				replaceAll("@@to", fModel.getExutoire().getHtmlLabel())
				+ "</html>", 0, 1);
		fCourbeQbM.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQbM.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQbM);

		fCourbeQrM = new Courbe("<html>" + Messages.getString("Qr.htmlName").
				replace("@@from", fModel.getReservoirM().getHtmlLabel()).
				replaceAll("@@to", fModel.getExutoire().getHtmlLabel())
				+ "</html>", 0, 1);
		fCourbeQrM.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQrM.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQrM);

		fCourbeQrCloss = new Courbe("<html>Q<sub>r" + fModel.
				getReservoirC().getHtmlLabel() + "_loss</sub></html>", 0, 1);
		fCourbeQrCloss.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQrCloss);

		fCourbeQbC = new Courbe("<html>" + Messages.getString("Qb.htmlName").
				replace("@@from", fModel.getReservoirC().getHtmlLabel()).
				replaceAll("@@to", fModel.getExutoire().getHtmlLabel())
				+ "</html>", 0, 1);
		fCourbeQbC.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQbC.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQbC);

		fCourbeQrC = new Courbe("<html>" + Messages.getString("Qr.htmlName").
				replace("@@from", fModel.getReservoirC().getHtmlLabel()).
				replaceAll("@@to", fModel.getExutoire().getHtmlLabel())
				+ "</html>", 0, 1);
		fCourbeQrC.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQrC.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQrC);

		fCourbeQprob = new Courbe(Messages.getHtmlString("Qprob.htmlName"), 0, 1);
		fCourbeQprob.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQprob.setCouleur(Styles.COULEURS_COURBE_QPROB);
		fSimulatedCourbes.add(fCourbeQprob);
		// The min and max envelopes end up as dashed plain polylines, 4 units on and 2 off,
		// because the second setTypeDessin call replaces the step style set first.
		fCourbeQsimMin = new Courbe(Messages.getString("JResults.36"), 0, 1);
		fCourbeQsimMin.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQsimMin.setCouleur(Styles.COULEURS_COURBE_QCALCMIN);
		fCourbeQsimMin.setTypeDessin(new PolyLigne());
		fCourbeQsimMin.getTypeDessin().setStroke(
				new BasicStroke(1, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 1, new float[] { 4, 2 }, 0));
		fSimulatedCourbes.add(fCourbeQsimMin);

		fCourbeQsimMax = new Courbe(Messages.getString("JResults.37"), 0, 1);
		fCourbeQsimMax.setTypeDessin(new PolyLigneCreneau(
				PositionBarreHistogramme.DROITE));
		fCourbeQsimMax.setCouleur(Styles.COULEURS_COURBE_QCALCMAX);
		fCourbeQsimMax.setTypeDessin(new PolyLigne());
		fCourbeQsimMax.getTypeDessin().setStroke(
				new BasicStroke(1, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 1, new float[] { 4, 2 }, 0));
		fSimulatedCourbes.add(fCourbeQsimMax);

		// Creates a low and a high curve for every Varname. The high curve draws as a Surface
		// filled down to the low curve, with a dash of 2 on and 1 off. The low curve is hidden
		// from the menu, and the high curve's setVisible override also sets the low one, so a
		// single menu entry controls both; its legend name drops the low/high suffix. Both curves
		// start inactive until majConfidenceInterval shows them.
		for (Varname varname : Varname.values()) {

			final Courbe courbeBas = new Courbe(varname + " " +
					Messages.getString("JResults.44") + " low", 0, 1);
			courbeBas.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
			courbeBas.setCouleur(Styles.COULEURS_COURBE_CI.get(varname));
			courbeBas.setTypeDessin(new PolyLigne());
			courbeBas.getTypeDessin().setStroke(new BasicStroke(1,
					BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1,
					new float[] { 2, 1 }, 0));
			courbeBas.setVisibleInMenu(false);
			fSimulatedCourbes.add(courbeBas);

			Courbe courbeHaut = new Courbe(varname + " " +
					Messages.getString("JResults.44") + " high", 0, 1) {
				@Override
				public void setVisible(boolean etat) {
					super.setVisible(etat);
					courbeBas.setVisible(etat);
				}
				@Override
				public String getNomLegende() {
					return varname + " " + Messages.getString("JResults.44");
				}
			};
			courbeBas.setActive(false);
			courbeHaut.setActive(false);
			courbeHaut.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
			courbeHaut.setCouleur(Styles.COULEURS_COURBE_CI.get(varname));
			courbeHaut.setTypeDessin(new Surface(courbeBas, Styles.COULEUR_FOND_COURBE_CI.get(varname)));
			courbeHaut.getTypeDessin().setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER, 1, new float[] { 2, 1 }, 0));
			fSimulatedCourbes.add(courbeHaut);
			fCourbesCI.put(varname, new CourbesCI(courbeHaut, courbeBas));
		}

	}

	/**
	 * Copies each input column into every chart's copy of the matching observed curve. It also
	 * empties the SSI table and chart, since earlier sensitivity results belong to the previous
	 * data. Simulated curves are left to clearQsim.
	 */
	private void loadData() {
		fCourbeT.setValuesDirect(fInputData.getValues(ColumnName.T));
		fCourbeSrad.setValuesDirect(fInputData.getValues(ColumnName.SRAD));

		fCourbeHET.setValuesDirect(fInputData.getValues(ColumnName.ET));
		fCourbeETInternes.setValuesDirect(fInputData.getValues(ColumnName.ET));
		fCourbeET.setValuesDirect(fInputData.getValues(ColumnName.ET));
		fCourbeETT.setValuesDirect(fInputData.getValues(ColumnName.ET));
		fCourbeETOrPET.setValuesDirect(fInputData.getValues(ColumnName.ET));
		fCourbeHETOrPET.setValuesDirect(fInputData.getValues(ColumnName.ET));
		fCourbeHIETOrPET.setValuesDirect(fInputData.getValues(ColumnName.ET));
		fCourbeETOrPETInternes.setValuesDirect(fInputData.getValues(ColumnName.ET));

		fCourbeHP.setValuesDirect(fInputData.getValues(ColumnName.P));
		fCourbePInternes.setValuesDirect(fInputData.getValues(ColumnName.P));
		fCourbeQlossObs.setValuesDirect(fInputData.getValues(ColumnName.QLOSS));
		fCourbeP.setValuesDirect(fInputData.getValues(ColumnName.P));
		fCourbePT.setValuesDirect(fInputData.getValues(ColumnName.P));
		fCourbePOrPsr.setValuesDirect(fInputData.getValues(ColumnName.P));
		fCourbeHPOrPsr.setValuesDirect(fInputData.getValues(ColumnName.P));
		fCourbeHIPOrPsr.setValuesDirect(fInputData.getValues(ColumnName.P));
		fCourbePOrPsrInternes.setValuesDirect(fInputData.getValues(ColumnName.P));

		fCourbeQpumpC.setValuesDirect(fInputData.getValues(ColumnName.QPUMPC));
		fCourbeQpumpM.setValuesDirect(fInputData.getValues(ColumnName.QPUMPM));
		fCourbeQpumpL.setValuesDirect(fInputData.getValues(ColumnName.QPUMPL));
		fCourbeQpumpS.setValuesDirect(fInputData.getValues(ColumnName.QPUMPS));
		fCourbeQsinkC.setValuesDirect(fInputData.getValues(ColumnName.QSINKC));
		fCourbeQsinkM.setValuesDirect(fInputData.getValues(ColumnName.QSINKM));
		fCourbeQsinkL.setValuesDirect(fInputData.getValues(ColumnName.QSINKL));
		fCourbeQsinkS.setValuesDirect(fInputData.getValues(ColumnName.QSINKS));

		fCourbeQobs.setValuesDirect(fInputData.getValues(ColumnName.QOBSS));

		fCourbeZobsE.setValuesDirect(fInputData.getValues(ColumnName.ZOBSE));
		fCourbeZobsL.setValuesDirect(fInputData.getValues(ColumnName.ZOBSL));
		fCourbeZobsM.setValuesDirect(fInputData.getValues(ColumnName.ZOBSM));
		fCourbeZobsC.setValuesDirect(fInputData.getValues(ColumnName.ZOBSC));
		fCourbeQobsInterne.setValuesDirect(fInputData.getValues(ColumnName.QOBSS));

		fCourbeHQobs.setValuesDirect(fInputData.getValues(ColumnName.QOBSS));

		fTableauSSI.setValues(new HashMap<>());
		fGraphiqueSSI.maj(new HashMap<>(), false);
	}

	/**
	 * Fonction permettant de mettre a jour toute les informations par rapport a la
	 * {i base d'unite de temps}. Attention toute modification de la
	 * {i base d'unite de temps} fait appelee cette fonction
	 */
	private void majOutputLabels() {
		// Rainfall, ET and Psr share the BaseUnite.1 unit key, and piezometry and levels share
		// BaseUnite.10, so a change of base updates each group together.
		String temperatureUnit = " (" + Messages.getString("BaseUnite.11") + ")";
		String etUnit = " (" + Messages.getString("BaseUnite.1") + ")";
		String rainfallUnit = " (" + Messages.getString("BaseUnite.1") + ")";
		String piezoUnit = " (" + Messages.getString("BaseUnite.10") + ")";
		String levelUnit = " (" + Messages.getString("BaseUnite.10") + ")";
		String dischargeUnit = " (" + Messages.getString("BaseUnite.9") + ")";

		fCourbeT.setOutputLabel(Messages.getString("temperature.name") +
				temperatureUnit);
		fCourbeSrad.setOutputLabel("Srad W/m\u00b2");
		fCourbeQlossObs.setOutputLabel(DEBIT_OBSERVE +
				" " + Messages.getString("Qloss.name") +
				dischargeUnit);
		fCourbeQlossSim.setOutputLabel(DEBIT_CALCULE +
				" " + Messages.getString("Qloss.name") +
				dischargeUnit);
		fCourbeP.setOutputLabel(Messages.getString("pluie.name") + rainfallUnit);
		fCourbeP.setOutputLabel(Messages.getString("pluie.name")
				+ rainfallUnit);
		fCourbePT.setOutputLabel(Messages.getString("pluie.name")
				+ rainfallUnit);
		fCourbePInternes.setOutputLabel(Messages.getString("pluie.name")
				+ rainfallUnit);
		fCourbeHP.setOutputLabel(Messages.getString("pluie.name") + rainfallUnit);

		fCourbePsr.setOutputLabel(Messages.getString("psr.name") + rainfallUnit);
		fCourbePsrT.setOutputLabel(Messages.getString("psr.name") + rainfallUnit);
		fCourbePsrInternes.setOutputLabel(Messages.getString("psr.name")
				+ rainfallUnit);
		fCourbeHPsr.setOutputLabel(Messages.getString("psr.name") + rainfallUnit);

		fCourbeET.setOutputLabel(Messages.getString("evapotranspiration.name") + etUnit);
		fCourbeETT.setOutputLabel(Messages.getString("evapotranspiration.name") + etUnit);
		fCourbeETInternes.setOutputLabel(Messages.getString("evapotranspiration.name") + etUnit);
		fCourbeHET.setOutputLabel(Messages.getString("evapotranspiration.name") + etUnit);

		fCourbePET.setOutputLabel(Messages.getString("PET.name") + etUnit);
		fCourbePETT.setOutputLabel(Messages.getString("PET.name") + etUnit);
		fCourbePETInternes.setOutputLabel(Messages.getString("PET.name") + etUnit);
		fCourbeHPET.setOutputLabel(Messages.getString("PET.name") + etUnit);
		fCourbeQpumpC.setOutputLabel(DEBIT_POMPE + " " + Messages.getString("C.name") +
				dischargeUnit);
		fCourbeQpumpM.setOutputLabel(DEBIT_POMPE + " " + Messages.getString("M.name") +
				dischargeUnit);
		fCourbeQpumpL.setOutputLabel(DEBIT_POMPE + " " + Messages.getString("L.name") +
				dischargeUnit);
		fCourbeQpumpS.setOutputLabel(DEBIT_POMPE + " " + Messages.getString("S.name") +
				dischargeUnit);
		fCourbeQsinkC.setOutputLabel(DEBIT_APPORT + " " + Messages.getString("C.name") +
				dischargeUnit);
		fCourbeQsinkM.setOutputLabel(DEBIT_APPORT + " " + Messages.getString("M.name") +
				dischargeUnit);
		fCourbeQsinkL.setOutputLabel(DEBIT_APPORT + " " + Messages.getString("L.name") +
				dischargeUnit);
		fCourbeQsinkS.setOutputLabel(DEBIT_APPORT + " " + Messages.getString("S.name") +
				dischargeUnit);
		fCourbeQobs.setOutputLabel(DEBIT_OBSERVE + dischargeUnit);

		fCourbeQobsInterne.setOutputLabel(DEBIT_OBSERVE + dischargeUnit);
		fCourbeHQobs.setOutputLabel(DEBIT_OBSERVE + dischargeUnit);
		fCourbeQsim.setOutputLabel(DEBIT_CALCULE + dischargeUnit);
		fCourbeETEff.setOutputLabel(ET_EFF + etUnit);
		fCourbeETEffT.setOutputLabel(ET_EFF + etUnit);
		fCourbeQsimInterne.setOutputLabel(DEBIT_CALCULE + dischargeUnit);
		fCourbeHQsim.setOutputLabel(DEBIT_CALCULE + dischargeUnit);
		fCourbeHauteurE.setOutputLabel(Messages.getString("waterLevelIn") + " " +
				Messages.getString("E.name") + levelUnit);
		fCourbeHauteurL.setOutputLabel(Messages.getString("waterLevelIn") + " " +
				Messages.getString("L.name") + levelUnit);
		fCourbeHauteurM.setOutputLabel(Messages.getString("waterLevelIn") + " " +
				Messages.getString("M.name") + levelUnit);
		fCourbeHauteurC.setOutputLabel(Messages.getString("waterLevelIn") + " " +
				Messages.getString("C.name") + levelUnit);
		fCourbeZsimE.setOutputLabel(Messages.getString("piezometryIn") + " " +
				Messages.getString("piezoE.varName") + piezoUnit);
		fCourbeZsimL.setOutputLabel(Messages.getString("piezometryIn") + " " +
				Messages.getString("piezoL.varName") + piezoUnit);
		fCourbeZsimM.setOutputLabel(Messages.getString("piezometryIn") + " " +
				Messages.getString("piezoM.varName") + piezoUnit);
		fCourbeZsimC.setOutputLabel(Messages.getString("piezometryIn") + " " +
				Messages.getString("piezoC.varName") + piezoUnit);
		fCourbeQEM.setOutputLabel(Messages.getString("QEM.name") + dischargeUnit);
		fCourbeQEL.setOutputLabel(Messages.getString("QEL.name") + dischargeUnit);
		fCourbeQEC.setOutputLabel(Messages.getString("QEC.name") + dischargeUnit);
		fCourbeQE.setOutputLabel(Messages.getString("QE.name") + dischargeUnit);
		fCourbeQES.setOutputLabel(Messages.getString("QES.name") + dischargeUnit);
		fCourbeQhyEC.setOutputLabel(Messages.getString("QhyEC.name") + dischargeUnit);
		fCourbeQhyES.setOutputLabel(Messages.getString("QhyES.name") + dischargeUnit);
		fCourbeQLS.setOutputLabel(Messages.getString("QLS.name") + dischargeUnit);
		fCourbeQMS.setOutputLabel(Messages.getString("QMS.name") + dischargeUnit);
		fCourbeQMC.setOutputLabel(Messages.getString("QMC.name") + dischargeUnit);

		fCourbeQCS.setOutputLabel(Messages.getString("QCS.name") + dischargeUnit);

		fCourbeQloss.setOutputLabel(Messages.getString("Qloss.name") +
				fModel.getReservoirE().getName() + dischargeUnit);
		fCourbeQrEloss.setOutputLabel("Qr" + fModel.getReservoirE().getName()
				+ "_loss" + dischargeUnit);
		fCourbeQrLloss.setOutputLabel("Qr" + fModel.getReservoirL().getName()
				+ "_loss" + dischargeUnit);
		fCourbeQrMloss.setOutputLabel("Qr" + fModel.getReservoirM().getName()
				+ "_loss" + dischargeUnit);
		fCourbeQrCloss.setOutputLabel("Qr" + fModel.getReservoirC().getName()
				+ "_loss" + dischargeUnit);
		fCourbeQprob.setOutputLabel(Messages.getString("Qprob.name") + dischargeUnit);

		// One formatter, built from the current input date labels, is shared by the horizontal
		// axis of the first frame of eight time-series charts. That is why this method also runs
		// after the input data changes.
		IFormatter formatter = new LabelFormatter(fInputData.getDateLabels());
		fGraphiquePluiesDebits.getRepere(0).getAxeH().getGraduation().setFormatter(formatter);
		fGraphiqueTAndET.getRepere(0).getAxeH().getGraduation().setFormatter(formatter);
		fGraphiquePluiesDebitsInternes.getRepere(0).getAxeH().getGraduation().setFormatter(formatter);
		fGraphiquePluiesHauteurs.getRepere(0).getAxeH().getGraduation().setFormatter(formatter);
		fGraphiquePluiesHauteursInternes.getRepere(0).getAxeH().getGraduation().setFormatter(formatter);
		fGraphiqueCumulsVolumes.getRepere(0).getAxeH().getGraduation().setFormatter(formatter);
		fGraphiqueBilanMasse.getRepere(0).getAxeH().getGraduation().setFormatter(formatter);
		fGraphiqueQSimMoinsQobs.getRepere(0).getAxeH().getGraduation().setFormatter(formatter);
	}

	public JGraphiquePluiesDebits getGraphiquePluiesDebits() {
		return fGraphiquePluiesDebits;
	}

	public JGraphiquePluiesHauteursInternes getGraphiquePluiesHauteursInternes() {
		return fGraphiquePluiesHauteursInternes;
	}

	public JGraphiquePluiesHauteurs getGraphiquePluiesHauteurs() {
		return fGraphiquePluiesHauteurs;
	}

	public JGraphiquePluiesDebitsInternes getGraphiquePluiesDebitsInternes() {
		return fGraphiquePluiesDebitsInternes;
	}

	public JGraphiqueParametres getGraphiqueParametres() {
		return fGraphiqueParametres;
	}

	/**
	 * Clones the three backgrounds first so that it can tell afterwards whether anything changed.
	 * The warm-up range runs from the warm-up start to one less than the smaller getMin of the
	 * calibration and validation backgrounds. With a warm-up start of 0 and getMin values of 365
	 * and 730, the range is 0 to 364.
	 */
	private void stagesUpdated() {
		FondPlage oldChauffe = fChauffe.clone();
		FondPlage oldCalibration = fCalibration.clone();
		FondPlage oldValidation = fValidation.clone();
		fChauffe.getPlages().clear();
		fCalibration.getPlages().clear();
		fValidation.getPlages().clear();

		updateStages(fCalibration, fRunParameters.getCalibrationStages());
		updateStages(fValidation, fRunParameters.getValidationStages());

		Plage chauffe = new Plage(fRunParameters.getWarmupBeginning(),
				Math.min(fCalibration.getMin(), fValidation.getMin()) - 1);
		// The warm-up list was cleared above, so this size test passes and the range is always
		// added.
		if (fChauffe.getPlages().size() != 1 ||
				!fChauffe.getPlages().get(0).equals(chauffe))
			fChauffe.getPlages().add(chauffe);

		// Invalid run parameters end the method without repainting. Otherwise the selected tab is
		// repainted only when one of the three backgrounds differs from its snapshot.
		if (!fRunParameters.isValid())
			return;
		if (!oldChauffe.equals(fChauffe) ||
				!oldCalibration.equals(fCalibration) ||
				!oldValidation.equals(fValidation))
			repaintSelectedTab();
	}

	/**
	 * Validates the run parameters before loading, then marks the temperature, radiation and ET
	 * curves active only when their columns exist. Simulated results and the parameter chart are
	 * cleared, since they came from the old data. Derived charts are recomputed on the calling
	 * thread and reset to zoom 1, the time-series charts are refitted, the piezo tab is rechecked,
	 * and the view is finally fitted to the stage periods.
	 */
	private void inputDataChanged() {
		fRunParameters.validate();
		loadData();
		fCourbeT.setActive(fInputData.contains(ColumnName.T));
		fCourbeSrad.setActive(fInputData.contains(ColumnName.SRAD));
		fCourbeET.setActive(fInputData.contains(ColumnName.ET));

		clearQsim(true);

		majOutputLabels();
		fGraphiqueCumulsVolumes.maj();
		fGraphiqueQSimVsObs.maj();
		fGraphiqueQLossSimVsObs.maj();
		fGraphiqueQSimMoinsQobs.maj();
		fGraphiqueBilanMasse.maj(fModel.getExutoire().getRa(),
				fInputData.getIOShift());
		fGraphiqueDebitsClassesCalibration.maj();
		fGraphiqueDebitsClassesValidation.maj();
		fGraphiqueXCorrPluieDebitCalibration.maj();
		fGraphiqueXCorrPluieDebitValidation.maj();
		fGraphiqueCumulsVolumes.setZoom(1, 1);
		fGraphiqueQSimVsObs.setZoom(1, 1);
		fGraphiqueQLossSimVsObs.setZoom(1, 1);
		fGraphiqueQSimMoinsQobs.setZoom(1, 1);
		fGraphiqueBilanMasse.setZoom(1, 1);
		fGraphiqueDebitsClassesCalibration.setZoom(1, 1);
		fGraphiqueDebitsClassesValidation.setZoom(1, 1);
		fGraphiqueXCorrPluieDebitCalibration.setZoom(1, 1);
		fGraphiqueXCorrPluieDebitValidation.setZoom(1, 1);

		fGraphiquePluiesDebits.ajuster();
		fGraphiqueTAndET.ajuster();
		fGraphiquePluiesHauteurs.ajuster();
		fGraphiquePluiesHauteursInternes.ajuster();
		fGraphiquePluiesDebitsInternes.ajuster();
		fGraphiquePluiesDebits.setZoom(1, 1);
		fGraphiquePluiesHauteurs.setZoom(1, 1);
		fGraphiquePluiesHauteursInternes.setZoom(1, 1);
		fGraphiquePluiesDebitsInternes.setZoom(1, 1);
		fGraphiqueTAndET.setZoom(1, 1);
		updatePiezoGraphVisibility();
		repaintSelectedTab();
		fitToPeriod();
	}

	/**
	 * Empties every curve in fSimulatedCourbes, including both curves of each confidence-interval
	 * pair, and clears the result-dependent charts. A false flag keeps the parameter chart, so a
	 * caller can drop results while leaving that chart intact.
	 */
	public void clearQsim(boolean pClearGraphiqueParameters) {
		for (Courbe c : fSimulatedCourbes) c.clearDirect();
		fGraphiqueBilanMasse.clear();
		fGraphiqueCumulsVolumes.clear();
		fGraphiqueDebitsClassesCalibration.clear();
		fGraphiqueDebitsClassesValidation.clear();
		fPanelObj1VsObj2.clear();
		fGraphiqueObjCalVsObjVal.clear();
		fGraphiqueXCorrDebitMesureDebitSimuleCalibration.clear();
		fGraphiqueXCorrDebitMesureDebitSimuleValidation.clear();
		fGraphiqueXCorrPluieDebitCalibration.clear();
		fGraphiqueXCorrPluieDebitValidation.clear();
		if (pClearGraphiqueParameters)
			fGraphiqueParametres.clear();
	}

	/**
	 * Marks the three objective-related panels busy on the Swing thread, then calls the other
	 * update on this thread, which fills the curves and starts its own pool. A second fixed pool,
	 * sized to the processor count, then recomputes mass balance, probable discharge and the three
	 * panels. shutdown lets the submitted tasks finish but returns at once, so majTabs runs while
	 * they may still be working.
	 */
	public void update(final RunMonitor pRunMonitor,
					   final WobjRunResults pResults,
					   final List<Parameter> pParameters) {
		// Fetched once, before any task starts, so the probable-discharge task uses this object.
		final ProbableDischarge probableDischarge = pRunMonitor.getProbableDischarge();
		SwingUtilities.invokeLater(() -> {
			for (Busyable graphique : new Busyable[] {
					fGraphiqueObjCalVsObjVal,
					fPanelObj1VsObj2,
					fPanelModelEvaluation
			})
				graphique.setBusy("Result computation in progress...");
		});
		update(pParameters, pResults, pRunMonitor);
		int nbTasks = Runtime.getRuntime().availableProcessors();
		ExecutorService eservice = Executors.newFixedThreadPool(nbTasks);
		CompletionService<Object> cservice = new ExecutorCompletionService<>(
				eservice);
		cservice.submit(() -> {
			// Both update methods' pools recompute the mass balance; locking on the chart keeps
			// the two recomputations from running at the same time.
			synchronized (fGraphiqueBilanMasse) {
				fGraphiqueBilanMasse.maj(fModel.getExutoire().getRa(),
						fInputData.getIOShift());
				fGraphiqueBilanMasse.setReady();
			}
			return null;
		});
		cservice.submit(() -> {
			// With no probable discharge the three curves are emptied, so the previous run's
			// envelope does not stay on screen.
			if (probableDischarge != null) {
				fCourbeQprob.setValuesDirect(probableDischarge.values());
				fCourbeQsimMin.setValuesDirect(probableDischarge.getMinValues());
				fCourbeQsimMax.setValuesDirect(probableDischarge.getMaxValues());
			} else {
				fCourbeQprob.clearDirect();
				fCourbeQsimMin.clearDirect();
				fCourbeQsimMax.clearDirect();
			}
			return null;
		});
		cservice.submit(() -> {
			fPanelModelEvaluation.update(pRunMonitor,
					fRunParameters, fInputData.getIOShift());
			fPanelModelEvaluation.setReady();
			return null;
		});
		cservice.submit(() -> {
			fPanelObj1VsObj2.update(pResults);
			fPanelObj1VsObj2.setReady();
			return null;
		});
		cservice.submit(() -> {
			fGraphiqueObjCalVsObjVal.maj(pResults);
			fGraphiqueObjCalVsObjVal.setReady();
			return null;
		});
		eservice.shutdown();
		majTabs();
	}

	/**
	 * Fills the parameter and objective tables and marks the thirteen computed charts busy. It
	 * then renames the P-or-Psr and ET-or-PET curves, copies every simulated series from the
	 * monitor's best run model, and hides old confidence intervals. Finally it rescales the
	 * time-series charts and recomputes the busy charts on a pool, where each task clears its
	 * chart's busy state with setReady.
	 */
	public void update(List<Parameter> pParameters,
					   WobjRunResults pResults,
					   RunMonitor pRunMonitor) {
		fTableauParametres.setParametres(pParameters);
		// The best run model supplies every simulated series below, so it must be non-null.
		final RunModel runModel = pRunMonitor.getBestRunModel();
		fTableauWObj.setResults(pResults, pRunMonitor);
		
		SwingUtilities.invokeLater(() -> {
			for (Busyable graphique : new Busyable[] {
							fGraphiqueBilanMasse,
							fGraphiqueCumulsVolumes,
							fGraphiqueDebitsClassesCalibration,
							fGraphiqueDebitsClassesValidation,
							fGraphiqueQSimVsObs,
							fGraphiqueQLossSimVsObs,
							fGraphiqueQSimMoinsQobs,
							fGraphiqueXCorrPluieDebitCalibration,
							fGraphiqueXCorrPluieDebitValidation,
							fGraphiqueXCorrDebitMesureDebitSimuleCalibration,
							fGraphiqueXCorrDebitMesureDebitSimuleValidation,
							fGraphiqueAutocorrQCalibration,
							fGraphiqueAutocorrQValidation })
				graphique.setBusy("Result computation in progress...");
		});
		
		// An active snow routine gives Psr, otherwise P; an active PET routine gives PET,
		// otherwise ET. The short forms title the rainfall correlation charts, for example
		// "Calibration (Psr)", and the long names label the curves.
		String pLabel = fModel.getSnowRoutine().isActive() ? "Psr" : "P";
		String etLabel = fModel.getPetRoutine().isActive() ? "PET" : "ET";
		fGraphiqueXCorrPluieDebitCalibration.getDessin().setTitle("Calibration (" + pLabel + ")");
		fGraphiqueXCorrPluieDebitValidation.getDessin().setTitle("Validation (" + pLabel + ")");
		String pName = fModel.getSnowRoutine().isActive() ? Messages
				.getString("psr.name") : Messages
				.getString("pluie.displayName");
		String etName = fModel.getPetRoutine().isActive() ? Messages
				.getString("PET.name") : Messages
				.getString("ET.name");
		// All these curves use the BaseUnite.1 unit, the same one majOutputLabels gives rainfall
		// and ET.
		String heightUnit = " (" + Messages.getString("BaseUnite.1") + ")";
		fCourbePOrPsr.setNom(pName);
		fCourbePOrPsr.setOutputLabel(pName + heightUnit);

		fCourbeHPOrPsr.setNom(pName);
		fCourbeHPOrPsr.setOutputLabel(pName + heightUnit);

		fCourbeHIPOrPsr.setNom(pName);
		fCourbeHIPOrPsr.setOutputLabel(pName + heightUnit);

		fCourbePOrPsrInternes.setNom(pName);
		fCourbePOrPsrInternes.setOutputLabel(pName + heightUnit);

		fCourbeETOrPET.setNom(etName);
		fCourbeETOrPET.setOutputLabel(etName + heightUnit);

		fCourbeHETOrPET.setNom(etName);
		fCourbeHETOrPET.setOutputLabel(etName + heightUnit);

		fCourbeHIETOrPET.setNom(etName);
		fCourbeHIETOrPET.setOutputLabel(etName + heightUnit);

		fCourbeETOrPETInternes.setNom(etName);
		fCourbeETOrPETInternes.setOutputLabel(etName + heightUnit);

		fCourbeQlossSim.setValuesDirect(runModel.getQlossValues());
		fCourbePOrPsr.setValuesDirect(runModel.getPOrPsrValues());
		fCourbeHPOrPsr.setValuesDirect(runModel.getPOrPsrValues());
		fCourbeHIPOrPsr.setValuesDirect(runModel.getPOrPsrValues());
		fCourbePOrPsrInternes.setValuesDirect(runModel.getPOrPsrValues());
		fCourbePsr.setValuesDirect(runModel.getPsrValues());
		fCourbePsrT.setValuesDirect(runModel.getPsrValues());
		fCourbePsrInternes.setValuesDirect(runModel.getPsrValues());
		fCourbeHPsr.setValuesDirect(runModel.getPsrValues());

		fCourbePET.setValuesDirect(runModel.getPETValues());
		fCourbeETOrPET.setValuesDirect(runModel.getETOrPETValues());
		fCourbeHETOrPET.setValuesDirect(runModel.getETOrPETValues());
		fCourbeHIETOrPET.setValuesDirect(runModel.getETOrPETValues());
		fCourbeETOrPETInternes.setValuesDirect(runModel.getETOrPETValues());

		fCourbePET.setValuesDirect(runModel.getPETValues());
		fCourbePET.setValuesDirect(runModel.getPETValues());
		fCourbePETT.setValuesDirect(runModel.getPETValues());
		fCourbePETInternes.setValuesDirect(runModel.getPETValues());
		fCourbeHPET.setValuesDirect(runModel.getPETValues());

		fCourbeQloss.setValuesDirect(runModel.getQlossValues());
		fCourbeQrEloss.setValuesDirect(runModel.getQrElossValues());
		fCourbeQrLloss.setValuesDirect(runModel.getQrLlossValues());
		fCourbeQbL.setValuesDirect(runModel.getQbLValues());
		fCourbeQrL.setValuesDirect(runModel.getQrLValues());
		fCourbeQrMloss.setValuesDirect(runModel.getQrMlossValues());
		fCourbeQbM.setValuesDirect(runModel.getQbMValues());
		fCourbeQrM.setValuesDirect(runModel.getQrMValues());
		fCourbeQrCloss.setValuesDirect(runModel.getQrClossValues());
		fCourbeQbC.setValuesDirect(runModel.getQbCValues());
		fCourbeQrC.setValuesDirect(runModel.getQrCValues());

		fCourbeQEL.setValuesDirect(runModel.getQELValues());
		fCourbeQEM.setValuesDirect(runModel.getQEMValues());
		fCourbeQEC.setValuesDirect(runModel.getQECValues());
		fCourbeQE.setValuesDirect(runModel.getQEValues());
		fCourbeQhyEC.setValuesDirect(runModel.getQhyECValues());
		fCourbeQES.setValuesDirect(runModel.getQESValues());
		fCourbeQhyES.setValuesDirect(runModel.getQhyESValues());
		fCourbeQMC.setValuesDirect(runModel.getQMCValues());
		fCourbeQLS.setValuesDirect(runModel.getQLSValues());
		fCourbeQMS.setValuesDirect(runModel.getQMSValues());
		fCourbeQCS.setValuesDirect(runModel.getQCSValues());

		fCourbeHauteurE.setValuesDirect(runModel.getEValues());
		fCourbeHauteurL.setValuesDirect(runModel.getLValues());
		fCourbeHauteurM.setValuesDirect(runModel.getMValues());
		fCourbeHauteurC.setValuesDirect(runModel.getCValues());

		// Each Z0 line is set to its piezometer's Z0 parameter value and made as long as the
		// matching simulated Z series. With a Z0 of 120 and 3650 simulated values, the line spans
		// 3650 points at 120.
		fLigneZ0E.setValue(
				fModel.getReservoirE().getPiezo().getParameter("Z0")
						.getValue().doubleValue(), runModel.getZEValues().length);
		fLigneZ0L.setValue(
				fModel.getReservoirL().getPiezo().getParameter("Z0")
						.getValue().doubleValue(), runModel.getZLValues().length);
		fLigneZ0M.setValue(
				fModel.getReservoirM().getPiezo().getParameter("Z0")
						.getValue().doubleValue(), runModel.getZMValues().length);
		fLigneZ0C.setValue(
				fModel.getReservoirC().getPiezo().getParameter("Z0")
						.getValue().doubleValue(), runModel.getZCValues().length);

		fCourbeZsimE.setValuesDirect(runModel.getZEValues());
		fCourbeZsimL.setValuesDirect(runModel.getZLValues());
		fCourbeZsimM.setValuesDirect(runModel.getZMValues());
		fCourbeZsimC.setValuesDirect(runModel.getZCValues());

		fCourbeQsim.setValuesDirect(runModel.getQSValues());
		fCourbeHQsim.setValuesDirect(runModel.getQSValues());
		fCourbeQsimInterne.setValuesDirect(runModel.getQSValues());

		fCourbeETEff.setValuesDirect(runModel.getETEffValues());
		fCourbeETEffT.setValuesDirect(runModel.getETEffValues());

		// The previous run's intervals are emptied here and deactivated below, so only a later
		// majConfidenceInterval call shows new ones.
		for (CourbesCI courbesCI : fCourbesCI.values()) {
			courbesCI.bas().clearDirect();
			courbesCI.haut().clearDirect();
		}

		// The time-series charts rescale to the new values before the shown content is repainted.
		fGraphiquePluiesHauteurs.ajusterPlageCourante();
		fGraphiquePluiesHauteursInternes.ajusterPlageCourante();
		fGraphiquePluiesDebits.ajusterPlageCourante();
		fGraphiquePluiesDebitsInternes.ajusterPlageCourante();
		fGraphiqueTAndET.ajusterPlageCourante();
		swingNode.getContent().repaint();

		for (CourbesCI courbesCI : fCourbesCI.values()) {
			courbesCI.bas().setActive(false);
			courbesCI.haut().setActive(false);
		}

		// Up to one task per processor runs at a time. The pool is shut down after the thirteen
		// submissions, and the method does not wait for them to finish.
		int nbTasks = Runtime.getRuntime().availableProcessors();
		ExecutorService eservice = Executors.newFixedThreadPool(nbTasks);
		CompletionService<Object> cservice = new ExecutorCompletionService<>(
				eservice);
		cservice.submit(() -> {
			synchronized (fGraphiqueBilanMasse) {
				fGraphiqueBilanMasse.maj(fModel.getExutoire().getRa(),
						fInputData.getIOShift());
				fGraphiqueBilanMasse.setReady();
			}
			return null;
		});
		cservice.submit(() -> {
			fGraphiqueCumulsVolumes.maj();
			fGraphiqueCumulsVolumes.setReady();
			return null;
		});
		cservice.submit(() -> {
			fGraphiqueDebitsClassesCalibration.maj();
			fGraphiqueDebitsClassesCalibration.setReady();
			return null;
		});
		cservice.submit(() -> {
			fGraphiqueDebitsClassesValidation.maj();
			fGraphiqueDebitsClassesValidation.setReady();
			return null;
		});
		cservice.submit(() -> {
			fGraphiqueQSimVsObs.maj();
			fGraphiqueQSimVsObs.setReady();
			return null;
		});
		cservice.submit(() -> {
			fGraphiqueQLossSimVsObs.maj();
			fGraphiqueQLossSimVsObs.setReady();
			return null;
		});
		cservice.submit(() -> {
			fGraphiqueQSimMoinsQobs.maj();
			fGraphiqueQSimMoinsQobs.setReady();
			return null;
		});
		cservice.submit(() -> {
			fGraphiqueXCorrPluieDebitCalibration.maj();
			fGraphiqueXCorrPluieDebitCalibration.setReady();
			return null;
		});
		cservice.submit(() -> {
			fGraphiqueXCorrPluieDebitValidation.maj();
			fGraphiqueXCorrPluieDebitValidation.setReady();
			return null;
		});
		cservice.submit(() -> {
			fGraphiqueXCorrDebitMesureDebitSimuleCalibration.maj();
			fGraphiqueXCorrDebitMesureDebitSimuleCalibration.setReady();
			return null;
		});
		cservice.submit(() -> {
			fGraphiqueXCorrDebitMesureDebitSimuleValidation.maj();
			fGraphiqueXCorrDebitMesureDebitSimuleValidation.setReady();
			return null;
		});
		cservice.submit(() -> {
			fGraphiqueAutocorrQCalibration.maj();
			fGraphiqueAutocorrQCalibration.setReady();
			return null;
		});
		cservice.submit(() -> {
			fGraphiqueAutocorrQValidation.maj();
			fGraphiqueAutocorrQValidation.setReady();
			return null;
		});
		eservice.shutdown();
	}

	/**
	 * Re-enables all tabs, then disables the ones that do not apply; because both go through
	 * Platform.runLater in order, the disables win. The piezo check comes after enabling because
	 * enableAllTabs also re-enables the water-level tab. In modes other than CALIBRATION and RUN,
	 * only the piezo check can disable a tab.
	 */
	private void majTabs() {
		enableAllTabs();
		updatePiezoGraphVisibility();
		switch (fConfig.getMode()) {
			case CALIBRATION:
				// Obj1 vs Obj2 needs at least two active objective parts. With one part the tab is
				// disabled and, if it was shown, replaced by P_AND_DISCHARGE; otherwise a shown
				// Obj1 vs Obj2 tab is selected again so its handler reruns. selectedTab is read
				// here before the queued tasks have run.
				boolean disabled = fRunParameters.getWobjFunction().getActivePartNumber() < 2;
				disableTab(TabName.OBJ1_VS_OBJ2, disabled);
				if (disabled && selectedTab() == TabName.OBJ1_VS_OBJ2)
					selectTab(TabName.P_AND_DISCHARGE);
				else if (selectedTab() == TabName.OBJ1_VS_OBJ2) selectTab(TabName.OBJ1_VS_OBJ2);
				Platform.runLater(() -> btOptParamSet.setText(Messages.getString("JResults.29")));
				break;
			case RUN:
				// A plain run produces no optimisation or SSI output, so these five tabs are
				// disabled, and whichever of them was shown gives way to P_AND_DISCHARGE.
				disableTab(TabName.OPTIMAL_PARAMETER_SET, true);
				if (selectedTab() == TabName.OPTIMAL_PARAMETER_SET) selectTab(TabName.P_AND_DISCHARGE);
				disableTab(TabName.WOBJ_VS_PARAMETERS, true);
				if (selectedTab() == TabName.WOBJ_VS_PARAMETERS) selectTab(TabName.P_AND_DISCHARGE);
				disableTab(TabName.OBJ1_VS_OBJ2, true);
				if (selectedTab() == TabName.OBJ1_VS_OBJ2) selectTab(TabName.P_AND_DISCHARGE);
				disableTab(TabName.WOBJ_CAL_VS_VAL, true);
				if (selectedTab() == TabName.WOBJ_CAL_VS_VAL) selectTab(TabName.P_AND_DISCHARGE);
				disableTab(TabName.SSI, true);
				if (selectedTab() == TabName.SSI) selectTab(TabName.P_AND_DISCHARGE);
				Platform.runLater(() -> btOptParamSet.setText(Messages.getString("JResults.292")));
				break;
		}
	}

	/**
	 * Always stores the interval bounds in the variable's curve pair; pShow additionally activates
	 * and shows both curves and switches to the rainfall-discharge tab. createCourbes made a pair
	 * for every Varname constant, so the lookup finds one for any of them. Only the
	 * rainfall-discharge chart is repainted here, whatever the variable.
	 */
	public void majConfidenceInterval(final Varname pVarname,
									  final ConfidenceInterval pConfidenceInterval,
									  final boolean pShow) {
		final CourbesCI courbesCI = fCourbesCI.get(pVarname);
		final Courbe courbeCIBas = courbesCI.bas();
		final Courbe courbeCIHaut = courbesCI.haut();
		courbeCIBas.setValuesDirect(pConfidenceInterval.getBas());
		courbeCIHaut.setValuesDirect(pConfidenceInterval.getHaut());
		if (pShow) {
			courbeCIBas.setActive(true);
			courbeCIHaut.setActive(true);
			courbeCIBas.setVisible(true);
			courbeCIHaut.setVisible(true);
			selectTab(TabName.P_AND_DISCHARGE);
		}
		fGraphiquePluiesDebits.repaint();
	}

	/**
	 * Enables and selects the SSI tab, then gives parameters colours: ColorUtils.genHSB is asked
	 * for one colour per parameter, and the colours are handed out in the map's iteration order.
	 * The table shows only each parameter's last sensitivity index, while the chart receives the
	 * full map together with pAddValues. Continue is enabled afterwards on the Swing thread.
	 */
	public void majSSI(final Map<Parameter, ParameterSSI> pMap,
					   final boolean pAddValues) {
		disableTab(TabName.SSI, false);
		selectTab(TabName.SSI);
		Map<Parameter, SensitivityIndexes> lastRes = new HashMap<>();
		Color[] colors = ColorUtils.genHSB(pMap.size());
		int i = 0;
		for (Map.Entry<Parameter, ParameterSSI> entry : pMap.entrySet()) {
			entry.getKey().setColor(colors[i++]);
			lastRes.put(entry.getKey(), entry.getValue().lastSensitivityIndex());
		}
		fTableauSSI.setValues(lastRes);
		fGraphiqueSSI.maj(pMap, pAddValues);
		SwingUtilities.invokeLater(() -> fActionContinueSSI.setEnabled(true));
	}

	/**
	 * permet d'afficher les periodes relatives au simulation calibration / validation
	 */
	public void fitToPeriod() {
		// The backgrounds exist only after setConfig, so before that this call does nothing.
		if (fCalibration != null && fValidation != null && fChauffe != null) {
			fGraphiquePluiesDebits.fitPeriods();
			fGraphiquePluiesDebitsInternes.fitPeriods();
			fGraphiquePluiesHauteurs.fitPeriods();
			fGraphiquePluiesHauteursInternes.fitPeriods();
			fGraphiqueTAndET.fitPeriods();
		}
	}

	/**
	 * Does not hide the pane: false only dims it to 20% opacity, and in JavaFX opacity alone does
	 * not stop a node from receiving input.
	 */
	public void setVisible(boolean pVisible) {
		rootPane.setOpacity(pVisible ? 1.0 : 0.2);
	}

	/**
	 * Pairs the upper and lower curve of one confidence interval; the low curve is the fill base
	 * of the high curve's Surface. Being a non-static inner class, each instance keeps a reference
	 * to its controller.
	 */
	public class CourbesCI {
		private final Courbe haut, bas;
		public CourbesCI(final Courbe pHaut, final Courbe pBas) { haut = pHaut; bas = pBas; }
		public Courbe haut() { return haut; }
		public Courbe bas() { return bas; }
	}

	/**
	 * Makes a flow curve's activity depend on its reservoir's infinite-TC setting, for use with
	 * bindVisibility.
	 */
	static class TcInfChild implements IChild {

		private final Reservoir fReservoir;
		private final Flow fFlow;
		private final Parameter fbParameter, frParameter;

		public TcInfChild(Reservoir pReservoir, Flow pFlow, Parameter pBParameter,
						  Parameter pRParameter) {
			fReservoir = pReservoir;
			fFlow = pFlow;
			fbParameter = pBParameter;
			frParameter = pRParameter;
		}

		public void removeListener(InvalidationListener pListener) {

		}

		@Override
		public boolean isActive() {
			boolean tcInf = fReservoir.getConfig(ReservoirConfigType.INFINITE_TC).isActive();
			// && binds tighter than ||. With a finite TC the flow's own flag decides; with an
			// infinite TC both parameters must be active. So INFINITE_TC on, b active and r
			// inactive gives false even when the flow itself is active.
			return !tcInf && fFlow.isActive() ||
					tcInf && fbParameter.isActive() && frParameter.isActive();
		}

		@Override
		public void addListener(InvalidationListener pListener) { }

		@Override
		public boolean isSelected() { return false; }

		@Override
		public ParentsHandler getParentsHandler() { return null; }

		/**
		 * Returns a new property on each call, whose addListener forwards the listener to the four
		 * underlying active properties, so bindVisibility's listener reruns when any of them
		 * changes. That listener reads isActive rather than this property's own value, which stays
		 * false.
		 */
		@Override
		public BooleanProperty activeProperty() {
			return new SimpleBooleanProperty() {
				@Override
				public void addListener(ChangeListener<? super Boolean> pListener) {
					fReservoir.getConfig(ReservoirConfigType.INFINITE_TC).activeProperty()
							.addListener(pListener);
					fFlow.activeProperty().addListener(pListener);
					fbParameter.activeProperty().addListener(pListener);
					frParameter.activeProperty().addListener(pListener);
				}
			};
		}

	}

}
