/*
 * Gathers one run's outcome: a calibration result list and a validation result list, the best
 * calibration result with the validation result paired to it, and the global objective function
 * that supplies labels and weights. merge appends another run's lists onto these so runs can be
 * combined one after another, while the best results are left as they are.
 */
package fr.quanonor.karstmod.modele.obj;

public class WobjRunResults {

    private final WobjResultList fCalibrationResults;
    private final WobjResultList fValidationResults;
    private final GlobalObjectiveFunction fGlobalObjectiveFunction;

    private WobjResult fWobjCalibrationBest;
    private WobjResult fWobjValidationForCalibrationBest;


    /**
     * Wraps lists built elsewhere; with this constructor both best results stay null.
     */
    public WobjRunResults(GlobalObjectiveFunction pGlobalObjectiveFunction,WobjResultList pCalibrationResults,
            WobjResultList pValidationResults) {
        fCalibrationResults = pCalibrationResults;
        fValidationResults = pValidationResults;
        fGlobalObjectiveFunction = pGlobalObjectiveFunction;
    }

    public WobjRunResults(GlobalObjectiveFunction pGlobalObjectiveFunction,int pCapacity,
            WobjResult pWobjCalibrationBest, WobjResult pWobjValidationForCalibrationBest) {
        fGlobalObjectiveFunction = pGlobalObjectiveFunction;
        // Both lists start empty, with one column per active part of the global function.
        fCalibrationResults = new WobjResultList(pCapacity, fGlobalObjectiveFunction.getActivePartNumber());
        fValidationResults = new WobjResultList(pCapacity, fGlobalObjectiveFunction.getActivePartNumber());
        fWobjCalibrationBest  =  pWobjCalibrationBest;
        fWobjValidationForCalibrationBest = pWobjValidationForCalibrationBest;
    }

    public void merge(WobjRunResults pResults) {
        // A null argument is ignored; each list needs room for the other's entries.
        if(pResults != null) {
            fCalibrationResults.merge(pResults.fCalibrationResults);
            fValidationResults.merge(pResults.fValidationResults);
        }
    }

    public WobjResultList getCalibrationResults() {
        return fCalibrationResults;
    }
    public WobjResultList getValidationResults() {
        return fValidationResults;
    }
    public WobjResult getWobjCalibrationBest() {
        return fWobjCalibrationBest;
    }

    public WobjResult getWobjValidationForCalibrationBest() {
        return fWobjValidationForCalibrationBest;
    }

    public GlobalObjectiveFunction getGlobalObjectiveFunction() {
        return fGlobalObjectiveFunction;
    }

    public String  getGlobalFctLabel() {
        return fGlobalObjectiveFunction.toString();
    }

    /**
     * The index addresses getDescriptors(), so it must be below that list's size.
     */
    public String functionLabel(int pIndice) {
        return fGlobalObjectiveFunction.getDescriptors().get(pIndice).toStringWithoutWeight();
    }
    public double getWeight(int pIndice) {
        return fGlobalObjectiveFunction.getDescriptors().get(pIndice).getWeight();
    }
}
