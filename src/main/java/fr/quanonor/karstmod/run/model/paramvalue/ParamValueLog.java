package fr.quanonor.karstmod.run.model.paramvalue;

import fr.quanonor.karstmod.modele.Parameter;

/**
 * Value spread logarithmically between min and max, which must be positive.
 */
public class ParamValueLog extends ParamValue {

	public ParamValueLog(Parameter pParameter) {
		super(pParameter);
	}

	@Override
	public void init(double pValue) {
		double lmin = Math.log10(getMin());
		setValue(Math.pow(10, lmin + pValue * (Math.log10(getMax()) - lmin)));
	}
}
