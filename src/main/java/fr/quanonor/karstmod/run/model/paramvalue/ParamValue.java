package fr.quanonor.karstmod.run.model.paramvalue;

import fr.quanonor.karstmod.modele.Parameter;

/**
 * Value of one active {@link Parameter} for one run model. A parameter to calibrate is drawn in
 * [min, max]; any other one keeps its value (min = max = value).
 */
public abstract class ParamValue {

	private final Parameter fParameter;
	private double fMin;
	private double fMax;
	private double fValue;
	private double fBestValue = Double.NaN;

	public ParamValue(Parameter pParameter) {
		fParameter = pParameter;
		fValue = pParameter.getValue();
		if (pParameter.needsCalibration()) {
			fMin = pParameter.getMin();
			fMax = pParameter.getMax();
		} else {
			fMin = fValue;
			fMax = fValue;
		}
	}

	/**
	 * Sets the value from pValue in [0, 1], which maps to [min, max].
	 */
	public abstract void init(double pValue);

	public Parameter getParameter() {
		return fParameter;
	}

	public boolean needsInit() {
		return fParameter.needsCalibration();
	}

	public double getMin() {
		return fMin;
	}

	public void setMin(double pMin) {
		fMin = pMin;
	}

	public double getMax() {
		return fMax;
	}

	public void setMax(double pMax) {
		fMax = pMax;
	}

	public double getValue() {
		return fValue;
	}

	public void setValue(double pValue) {
		fValue = pValue;
	}

	public void setBestValue(double pBestValue) {
		fBestValue = pBestValue;
	}

	public void saveBest() {
		fBestValue = fValue;
	}

	/**
	 * Takes back the best value, here and in the parameter. Nothing happens without a best value.
	 */
	public void updateValueWithBest() {
		if (!Double.isNaN(fBestValue)) {
			fValue = fBestValue;
			fParameter.setValue(fBestValue);
		}
	}
}
