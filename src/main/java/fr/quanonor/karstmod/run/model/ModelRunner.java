/*
 * Runs the karst reservoir model over the global stage and scores each run with calibration and
 * validation objective functions. The calibration loop draws parameter sets either from a given
 * value set or from the random generator, and repeats initialize, run and score until the monitor
 * is done. Only retained runs are handed to the monitor and saved to both objectives. The one
 * RunModel is reused for every run, so each initialize call replaces the parameters that the next
 * run uses.
 */
package fr.quanonor.karstmod.run.model;

import fr.quanonor.karstmod.KarstModLogger;
import fr.quanonor.karstmod.modele.ConcurrentParameterValueSet;
import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.montecarlo.IRandomGenerator;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.WobjResult;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;
import fr.quanonor.karstmod.modele.obj.WobjValues;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.run.RunMonitor;
import fr.quanonor.karstmod.viewfx.utils.ModelOutput;

import java.io.IOException;
import java.util.List;

public class ModelRunner {

    private final RunModel fRunModel;
    private final GlobalObjectiveFunction fWobj;
    private final IRandomGenerator fRandomGenerator;
    private final InputData fInputData;
    private final StageBounds fGlobalStage;

    public ModelRunner(KarstModConfig pConfig, StageBounds pGlobalStage) {
        this(pConfig, pGlobalStage, pConfig.getRunParameters().getWobjFunction());
    }

    public ModelRunner(KarstModConfig pConfig, StageBounds pGlobalStage, GlobalObjectiveFunction pWobj) {
        fWobj = pWobj;
        fInputData = pConfig.getInputData();
        fGlobalStage = pGlobalStage;
        fRunModel = new RunModel(pConfig.getModel(), fInputData, pGlobalStage);
        fRandomGenerator = pConfig.getRandomGenerator();
    }

    public RunModel getRunModel() {
        return fRunModel;
    }

    public WobjValues doRun(List<StageBounds> pCalibrationStages, List<StageBounds> pValidationStages,
                            int pNobjMax, double pWobjMin) {
        // Works on clones, so fWobj itself is never initialised or filled here and can be cloned
        // again on the next call.
        GlobalObjectiveFunction wObjCalibration = fWobj.clone();
        wObjCalibration.init(fInputData, pCalibrationStages, pNobjMax,
                pWobjMin, fInputData.getIOShift());

        GlobalObjectiveFunction wObjValidation = fWobj.clone();
        // Validation gets -Double.MAX_VALUE where calibration gets pWobjMin, so it has no lower
        // bound.
        wObjValidation.init(fInputData, pValidationStages, pNobjMax,
                -Double.MAX_VALUE, fInputData.getIOShift());

        int t0 = fGlobalStage.getDebut();
        int t1 = fGlobalStage.getFin();
        // No initialize call here, so the run uses whatever parameters the model already holds
        // after its constraints are refreshed.
        fRunModel.updateConstraints();
        RunResult result = fRunModel.run(t0, t1);
        // A null result marks a failed computation. Here it is fatal, while doCalibration just
        // skips that run.
        if (result == null) {
            throw new IllegalStateException("Computation error");
        }

        return new WobjValues(wObjCalibration.compute(result), wObjValidation.compute(result));
    }

    public RunResult doRun(double[] pParams, int pBegining, int pEnd) {
        fRunModel.initialize(pParams);
        // Returns the run result unchanged, so callers must handle null.
        return fRunModel.run(pBegining, pEnd);
    }

    public WobjRunResults doCalibration(RunMonitor pMonitor, int pNObjMax, double pWobjMin,
                                        ConcurrentParameterValueSet pParameterValueSet,
                                        String pOutputDirectory) {
        GlobalObjectiveFunction fctWObjCalibration = fWobj.clone();
        GlobalObjectiveFunction fctWObjValidation = fWobj.clone();

        fctWObjCalibration.init(fInputData, pMonitor.getCalibrationStages(), pNObjMax,
                pWobjMin, fInputData.getIOShift());

        fctWObjValidation.init(fInputData, pMonitor.getValidationStages(), pNObjMax,
                -Double.MAX_VALUE, fInputData.getIOShift());

        int t0 = fGlobalStage.getDebut();
        int t1 = fGlobalStage.getFin();

        List<Varname> usedVar = pMonitor.getModel().usedVars();

        int n = 0;
        // Ends when the monitor reports done, or earlier when the value set runs out.
        while (!pMonitor.isDone()) {
            if (pParameterValueSet != null) {
                n = pParameterValueSet.next();
                // A negative index from next() means no parameter set is left.
                if (n < 0) {
                    break;
                }
                fRunModel.initialize(pParameterValueSet.getParamValueMap(), n);
            } else {
                fRunModel.initialize(fRandomGenerator.nextPoint());
            }
            RunResult result = fRunModel.run(t0, t1);
            if (result != null) {
                WobjResult wObjCalibration = fctWObjCalibration.compute(result);
                // NaN or infinite calibration scores are always dropped. With a value set every
                // finite run is kept; otherwise the monitor decides through mustRetain.
                if (Double.isFinite(wObjCalibration.getRes()) &&
                        (pParameterValueSet != null || pMonitor.mustRetain(wObjCalibration.getRes()))) {
                    WobjResult wObjValidation = fctWObjValidation.computeAndSave(result);
                    fctWObjCalibration.save(wObjCalibration);
                    for (Varname varname : usedVar) {
                        // Clones the values so the monitor keeps its own copy of the array for
                        // this run.
                        pMonitor.addOutput(varname, result.getValues(varname).clone(),
                                new WobjValues(wObjCalibration, wObjValidation), fRunModel.activeParamValues());
                    }
                    if (pParameterValueSet != null) {
                        // Output names are one-based, so set index 0 is written under "1".
                        ModelOutput mo = new ModelOutput(pMonitor, pOutputDirectory, String.valueOf(n + 1), true, false);
                        try {
                            mo.saveDischargeOut(fRunModel);
                            mo.saveWaterLevel(fRunModel);
                            mo.saveParamsOut(wObjCalibration.getRes(), wObjValidation.getRes(), fRunModel);
                        } catch (IOException pE) {
                            // A failed save is only logged, and the loop goes on to the next set.
                            KarstModLogger.severe("Error on multi save", pE, false);
                        }
                    }
                    // saveBest runs only when fireWorked returns true for this run.
                    if (pMonitor.fireWorked(wObjCalibration, wObjValidation, this)) {
                        fRunModel.saveBest();
                    }
                }
            }
        }
        // Returns the results saved into the two clones during the loop.
        return new WobjRunResults(fWobj, fctWObjCalibration.getWobjResults(), fctWObjValidation.getWobjResults());
    }

    public void updateParametersWithBestValues() {
        fRunModel.updateParametersWithBestValues();
    }
}
