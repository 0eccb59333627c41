package fr.quanonor.karstmod.run.model.paramvalue;

/**
 * Hook run by {@link ParamValue#init(double)} before the value is drawn.
 */
@FunctionalInterface
public interface Initable {

	/**
	 * @return true if the value must still be drawn from pValue, false if the hook set it
	 */
	boolean init(ParamValue pParamValue, double pValue);
}
