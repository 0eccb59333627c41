/*
 * Builds a ParamValue that matches the parameter's init type: a ParamValueLog for TypeInit.LOG and
 * a ParamValueLinear for any other type. The two-argument form returns an anonymous subclass whose
 * init asks the Initable first. It calls the inherited init only when the Initable returns true.
 */
package fr.quanonor.karstmod.run.model.paramvalue;

import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.TypeInit;

public class ParamValueFactory {

	public static ParamValue create(final Parameter pParameter) {
		if (pParameter.getTypeInit() == TypeInit.LOG) {
			return new ParamValueLog(pParameter);
		} else {
			return new ParamValueLinear(pParameter);
		}
	}

	public static ParamValue create(final Parameter pParameter, final Initable pInitable) {
		if (pParameter.getTypeInit() == TypeInit.LOG) {
			return new ParamValueLog(pParameter) {
				@Override
				public void init(double pValue) {
					if (pInitable.init(this, pValue))
						super.init(pValue);
				}
			};
		} else {
			return new ParamValueLinear(pParameter) {
				@Override
				public void init(double pValue) {
					if (pInitable.init(this, pValue))
						super.init(pValue);
				}
			};
		}
	}
}
