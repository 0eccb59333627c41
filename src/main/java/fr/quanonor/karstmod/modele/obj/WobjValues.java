/*
 * Pairs the calibration and validation objective results of one run; both are stored as given and
 * read back unchanged.
 */
package fr.quanonor.karstmod.modele.obj;

/**
 * Calibration and validation objectives of one run.
 */
public class WobjValues {

    private final WobjResult fCalibration;
    private final WobjResult fValidation;

    public WobjValues(WobjResult pCalibration, WobjResult pValidation) {
        fCalibration = pCalibration;
        fValidation = pValidation;
    }

    public WobjResult getCalibration() {
        return fCalibration;
    }

    public WobjResult getValidation() {
        return fValidation;
    }
}
