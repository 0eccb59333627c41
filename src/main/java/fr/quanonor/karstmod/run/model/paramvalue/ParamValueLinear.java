package fr.quanonor.karstmod.run.model.paramvalue;

import fr.quanonor.karstmod.modele.Parameter;

/**
 * Value spread linearly between min and max.
 */
public class ParamValueLinear extends ParamValue {

	public ParamValueLinear(Parameter pParameter) {
		super(pParameter);
	}

	@Override
	public void init(double pValue) {
		setValue(getMin() + pValue * (getMax() - getMin()));
	}
}
