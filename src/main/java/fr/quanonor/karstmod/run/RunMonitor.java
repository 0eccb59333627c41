/*
 * Runs a parallel calibration of a karst model. doCalibration starts one ModelRunner per task on a
 * work-stealing pool, and each runner reports back through mustRetain, isDone, fireWorked and
 * addOutput. The retained-run counter, the best calibration/validation pair and the output arrays
 * are shared across worker threads, and listeners receive the current best pair after each
 * retained run. Once all workers finish, the best parameter values (or mid values if nothing was
 * retained) are applied and run once more to record the final outputs. doCalibration must be
 * called before the counter, discharge and output accessors are used, because it creates them.
 */
package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.KarstModException;
import fr.quanonor.karstmod.KarstModLogger;
import fr.quanonor.karstmod.compute.ConfidenceInterval;
import fr.quanonor.karstmod.compute.ProbableDischarge;
import fr.quanonor.karstmod.modele.ConcurrentParameterValueSet;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.MessageType;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.WobjResult;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;
import fr.quanonor.karstmod.modele.obj.WobjValues;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.run.model.ModelRunner;
import fr.quanonor.karstmod.run.model.RunModel;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * KarstMod
 * Suivi des runs
 */
public class RunMonitor extends AbstractMonitor {
    /**
     * Time budget in seconds; isDone compares it, times 1000, with the milliseconds elapsed since
     * fTop.
     */
    private final long fTmax;
    /**
     * Target number of retained runs; doCalibration replaces it with the size of a supplied
     * parameter value set.
     */
    private int fNobj;
    private double fWobjMin;
    /**
     * Null when confidence intervals were not requested; otherwise holds one interval per variable
     * the model uses.
     */
    private final Map<Varname, ConfidenceInterval> fConfidenceIntervals;
    private final WobjResult fWobjValidationForCalibrationBest;
    private final WobjResult fWobjCalibrationBest;
    private final KarstModConfig fConfig;
    /**
     * Makes the compare-and-update of the best pair in fireWorked atomic, since worker threads
     * call it concurrently.
     */
    private final Object fLock = new Object();
    /**
     * Counts runs whose calibration score reached fWobjMin; created by each doCalibration call, so
     * reading it earlier throws NullPointerException.
     */
    private AtomicInteger fNobjRun;
    private long fTop;
    /**
     * Holds the best retained runner during calibration, then the runner of the final re-run made
     * by doRun.
     */
    private ModelRunner fBestModelRunner;
    private ProbableDischarge fProbableDischarge;
    private ParamsOutArray fParamsOutArray;
    private boolean fUseTmax;

    /**
     * Constructeur
     *
     * @param pConfig config
     */
    public RunMonitor(KarstModConfig pConfig, boolean pComputeCI) {
        super(pConfig.getModel(), pConfig.getRunParameters().getWarmupBeginning(), pConfig.getRunParameters().getCalibrationStages(), pConfig.getRunParameters().getValidationStages(), pConfig.getRunParameters().getWobjFunction());
        fConfig = pConfig;
        // The maximum time is converted with intValue before use.
        fTmax = pConfig.getRunParameters().getMaxTime().intValue();
        fUseTmax = true;
        fNobj = pConfig.getRunParameters().getNObj();
        fWobjMin = pConfig.getRunParameters().getWobjMin();
        if (pComputeCI) {
            // An EnumMap over Varname gets only the variables for which the model's useVar returns
            // true.
            fConfidenceIntervals = new EnumMap<>(Varname.class);
            for (Varname varname : Varname.values()) {
                if (pConfig.getModel().useVar(varname)) {
                    fConfidenceIntervals.put(varname, new ConfidenceInterval(fConfig.getRunParameters().getCalibrationStages(), fConfig.getRunParameters().getValidationStages()));
                }
            }
        }
        else {
            fConfidenceIntervals = null;
        }
        // The array has one entry per active objective part, and both best results start at
        // negative infinity, below any finite score.
        final double[] tab = new double[pConfig.getRunParameters().getWobjFunction().getActivePartNumber()];
        Arrays.fill(tab, Double.NEGATIVE_INFINITY);
        fWobjCalibrationBest = new WobjResult(tab);
        fWobjValidationForCalibrationBest = new WobjResult(tab);
    }

    public int getNObj() {
        return fNobj;
    }

    /**
     * La fonction objectif doit-elle être retenue ?
     *
     * @param pWobj fonction objectif
     * @return true si retenu
     */
    public boolean mustRetain(double pWobj) {
        // Both conditions must hold; with fWobjMin 0.6 and fNobj 1000, a score of 0.7 is refused
        // once 1000 runs have been retained.
        return pWobj >= fWobjMin && fNobjRun.get() < fNobj;
    }

    @Override
    public boolean isDone() {
        if (isStopped()) {
            return true;
        }
        // With the time limit switched off, only a stop ends the runs, and the retained-run target
        // is not checked here.
        if (!fUseTmax) {
            return false;
        }
        final long top = System.currentTimeMillis();
        // Example: fTmax 60 and 60000 ms elapsed cancels the monitor and reports done.
        if (top - fTop >= fTmax * 1000L) {
            cancel();
            return true;
        }
        return fNobjRun.get() >= fNobj;
    }

    /**
     * Notification par un thread que son travail est terminé
     *
     * @param pWObjCalibration   wobj calibration
     * @param pWObjValidation    wobj validation
     * @param pModelRunner       run model
     * @return true si le run a été retenu (best), false sinon
     */
    public boolean fireWorked(WobjResult pWObjCalibration, WobjResult pWObjValidation, ModelRunner pModelRunner) {
        synchronized (fLock) {
            // Runs scoring below fWobjMin are neither counted nor reported to listeners, and
            // return false.
            if (pWObjCalibration.getRes() >= fWobjMin) {
                fNobjRun.incrementAndGet();
                // Higher calibration wins, and validation breaks ties: with a best of 0.8/0.5, a
                // new 0.8/0.6 replaces it, but 0.8/0.5 does not.
                if ((pWObjCalibration.getRes() > fWobjCalibrationBest.getRes()) ||
                        ((pWObjCalibration.getRes() == fWobjCalibrationBest.getRes()) && (pWObjValidation.getRes() > fWobjValidationForCalibrationBest.getRes()))) {
                    fBestModelRunner = pModelRunner;
                    fWobjCalibrationBest.copy(pWObjCalibration);
                    fWobjValidationForCalibrationBest.copy(pWObjValidation);
                    // Listeners are notified inside the lock after the best pair is updated, so
                    // they see a consistent pair and count.
                    fireWorked();
                    return true;
                }
                else {
                    fireWorked();
                }
            }
            return false;
        }
    }

    /**
     * Fire worked aux listeners
     */
    private void fireWorked() {
        // Each listener is cast to RunMonitorListener, so only listeners of that type may be
        // registered.
        for (IRunListener listener : getListeners()) {
            ((RunMonitorListener) listener).worked(fWobjCalibrationBest, fWobjValidationForCalibrationBest, fNobjRun.intValue());
        }
    }

    /**
     * Lancé les runs de calibration
     *
     * @return résultats de calibration
     * @throws Exception sur erreur
     */
    public WobjRunResults doCalibration() throws Exception {
        return doCalibration(null, null);
    }

    /**
     * Lancé les runs de calibration
     *
     * @param pParamValueSet jeu de valeurs à utiliser (null pour random)
     * @param pOutputDir     répertoire de travail
     * @return résutats de calibration
     * @throws KarstModException sur erreur
     */
    public WobjRunResults doCalibration(Map<Parameter, double[]> pParamValueSet, String pOutputDir) throws KarstModException, InterruptedException {
        start();
        // Counter, best runner and probable discharge are reset here, so each calibration starts
        // fresh.
        fNobjRun = new AtomicInteger();
        fBestModelRunner = null;
        fProbableDischarge = new ProbableDischarge(getCalibrationStages(), getValidationStages());

        final int nbTasks = getNumberOfTasks();
        final ExecutorService eservice = Executors.newWorkStealingPool(nbTasks);
        final CompletionService<Object> cservice = new ExecutorCompletionService<>(eservice);

        fTop = System.currentTimeMillis();
        ConcurrentParameterValueSet cpvs = pParamValueSet != null ? new ConcurrentParameterValueSet(pParamValueSet) : null;
        if (cpvs != null) {
            // With an explicit value set, the target becomes its size, one run per supplied
            // combination.
            fNobj = cpvs.size();
        }
        // Capacity for outputs and the limit given to workers: for example, fNobj 1000 with 4
        // tasks gives 1004.
        int nObjMax = fNobj + nbTasks;
        final MessageList msgs = new MessageList();
        // This runner is built only to read the list of active parameters that sizes the output
        // array.
        fParamsOutArray = new ParamsOutArray(nObjMax, new ModelRunner(fConfig, getGlobalStage()).getRunModel().getActiveParameters());

        for (int i = 0; i < nbTasks; ++i) {
            cservice.submit(() -> {
                        try {
                            // Each task uses its own ModelRunner, which calls back into this
                            // monitor for every run.
                            return new ModelRunner(fConfig, getGlobalStage()).doCalibration(this, nObjMax, fWobjMin, cpvs, pOutputDir);
                        }
                        catch (Exception ex) {
                            // Failures are collected instead of rethrown, and the task yields
                            // null, so the loop below still gets one completion per task.
                            msgs.add(MessageType.ERROR, ex.getMessage());
                            KarstModLogger.severe("Run error", ex, false);
                            return null;
                        }
                    }
            );
        }

        // The results wrap the shared best objects, which fireWorked keeps updating while workers
        // run.
        WobjRunResults results = new WobjRunResults(getWobj(), fNobj, fWobjCalibrationBest, fWobjValidationForCalibrationBest);
        int i = 0;
        while (i < nbTasks) {
            try {
                // take returns futures in completion order, and each worker's results are merged
                // once.
                final WobjRunResults workerResult = (WobjRunResults) cservice.take().get();
                results.merge(workerResult);
                ++i;

            }
            catch (InterruptedException | ExecutionException e) {
                // On interruption or a task failure, all work is cancelled, listeners are dropped
                // and InterruptedException is raised.
                KarstModLogger.severe("Results merge error", e, false);
                cancel();
                eservice.shutdownNow();
                getListeners().clear();
                throw new InterruptedException();
            }
        }
        eservice.shutdown();

        getListeners().clear();
        // Worker errors are raised only after every task has finished, joined into one message.
        if (msgs.has(MessageType.ERROR)) {
            throw new KarstModException(msgs.toBasicString());
        }
        // The best runner writes its values into the parameters; otherwise each active parameter
        // falls back to its mid value.
        if (fBestModelRunner != null) {
            fBestModelRunner.updateParametersWithBestValues();
        }
        else {
            for (Parameter p : fConfig.getModel().getActiveParameters()) {
                p.resetToMidValue();
            }
        }
        // Re-runs with the chosen parameters and appends that run to the existing output array.
        doRun(false);

        return results;
    }

    /**
     * @return tableaux des sorties de paramètres
     */
    public ParamsOutArray getParamsOutArray() {
        return fParamsOutArray;
    }

    /**
     * Run avec une autre fonction objetif et les réglages des meilleures valeurs pour les faire effectivement
     *
     * @param pWobj fonction objectif
     * @return run effectué
     */
    public WobjRunResults doRun(GlobalObjectiveFunction pWobj) {
        // Runs the current parameter values under another objective function; nothing is added to
        // the outputs.
        fBestModelRunner = new ModelRunner(fConfig, getGlobalStage(), pWobj);
        WobjValues wobjResult = fBestModelRunner.doRun(getCalibrationStages(), getValidationStages(), fNobj + getNumberOfTasks(), fWobjMin);
        return new WobjRunResults(getWobj(), 1, wobjResult.getCalibration(), wobjResult.getValidation());
    }

    /**
     * Run avec les réglages des meilleures valeurs pour les faire effectivement
     *
     * @param pInitParamsOut recréer ParamsOut
     * @return run effectué
     */
    public WobjRunResults doRun(boolean pInitParamsOut) {
        fBestModelRunner = new ModelRunner(fConfig, getGlobalStage());
        if (pInitParamsOut) {
            // Recreating the array sizes it to fNobj, dropping previously recorded outputs.
            fParamsOutArray = new ParamsOutArray(fNobj, fBestModelRunner.getRunModel().getActiveParameters());
        }
        WobjValues wobjResult = fBestModelRunner.doRun(getCalibrationStages(), getValidationStages(), fNobj + getNumberOfTasks(), fWobjMin);
        // The final run's metrics and active parameter values are appended to fParamsOutArray.
        addOutput(wobjResult, fBestModelRunner.getRunModel().activeParamValues());
        return new WobjRunResults(getWobj(), 1, wobjResult.getCalibration(), wobjResult.getValidation());
    }

    public WobjResult getWobjCalibrationBest() {
        return fWobjCalibrationBest;
    }

    public WobjResult getWobjValidationForCalibrationBest() {
        return fWobjValidationForCalibrationBest;
    }

    public int getNobjRun() {
        return fNobjRun.get();
    }

    /**
     * Ajout dans les paramsOut des paramètres et metris
     *
     * @param pWobjValues  métriques
     * @param pParamValues valeur des paramètres
     */
    public void addOutput(WobjValues pWobjValues, double[] pParamValues) {
        fParamsOutArray.add(pWobjValues, pParamValues);
    }

    /**
     * Ajout des résultats
     *
     * @param pVarname     variable
     * @param pOutput      sortie modèle
     * @param pWobjValues  metriques
     * @param pParamValues valeur des paramètres
     */
    public void addOutput(Varname pVarname, double[] pOutput, WobjValues pWobjValues, double[] pParamValues) {
        if (fConfidenceIntervals != null) {
            // Confidence intervals take the output of every variable, looked up by variable.
            fConfidenceIntervals.get(pVarname).addOutput(pOutput, pWobjValues);
        }
        // Only the QS output feeds the probable discharge and the parameter output array, so each
        // run adds one row there.
        if (pVarname == Varname.QS) {
            fProbableDischarge.add(pOutput, pWobjValues);
            fParamsOutArray.add(pWobjValues, pParamValues);
        }
    }

    /**
     * @return Cf {@link RunModel} de la meilleure exécution
     */
    public RunModel getBestRunModel() {
        // After doCalibration, this is the re-run with the best values rather than a worker's
        // runner.
        return fBestModelRunner.getRunModel();
    }

    /**
     * @return La décharge probable
     */
    public ProbableDischarge getProbableDischarge() {
        return fProbableDischarge;
    }

    /**
     * @param pVarname variable
     * @return l'intervalle de confiance de la variable
     */
    public ConfidenceInterval getConfidenceInterval(Varname pVarname) {
        // Null when intervals are disabled or the model does not use the variable.
        return fConfidenceIntervals == null ? null : fConfidenceIntervals.get(pVarname);
    }

    /**
     * @return si les intervalles de confiance ont été calculés
     */
    public boolean hasCI() {
        return fConfidenceIntervals != null;
    }

    public KarstModConfig getConfig() {
        return fConfig;
    }

    public void setUseTmax(boolean pUseTmax) {
        // Switching this off makes isDone depend only on a stop.
        fUseTmax = pUseTmax;
    }

    public void setWobjMin(double pWobjMin) {
        fWobjMin = pWobjMin;
    }

    public void addListener(RunMonitorListener pListener) {
        super.addListener(pListener);
    }
}
