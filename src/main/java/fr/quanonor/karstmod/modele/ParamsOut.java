/*
 * Holds, for one run, the calibration and validation objective values together with the parameter
 * values used.
 */
package fr.quanonor.karstmod.modele;

/**
 * Objectives and parameter values of one run.
 */
public class ParamsOut {

	private final double fWobjCalibration;
	private final double fWobjValidation;
	private final double[] fParamValues;

	public ParamsOut(double pWobjCalibration, double pWobjValidation, double[] pParamValues) {
		fWobjCalibration = pWobjCalibration;
		fWobjValidation = pWobjValidation;
		// The array is kept as given, not copied, so later changes by the caller show here.
		fParamValues = pParamValues;
	}

	public double getWobjCalibration() {
		return fWobjCalibration;
	}

	public double getWobjValidation() {
		return fWobjValidation;
	}

	public double[] getParamValues() {
		return fParamValues;
	}
}
