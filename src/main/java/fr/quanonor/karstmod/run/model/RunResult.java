package fr.quanonor.karstmod.run.model;

import fr.quanonor.karstmod.modele.obj.parser.Varname;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Result arrays keyed by variable name.
 */
public class RunResult {
	/**
	 * EnumMap iterates in the enum's declaration order, and null keys are rejected.
	 */
	private final Map<Varname, double[]> fMap = new EnumMap<>(Varname.class);

	/**
	 * Adds the values associated to {@code pVarname}.
	 */
	public void add(Varname pVarname, double[] pData) {
		// Stores the array reference and replaces any array already stored for the same name.
		fMap.put(pVarname, pData);
	}

	/**
	 * @return all values associated to the {@code pVarname}
	 */
	public double[] getValues(Varname pVarname) {
		// Returns null for a name that was never added.
		return fMap.get(pVarname);
	}

	/**
	 * Transforms the {@link Map} in a {@link String}
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();

		// One line per stored variable, in enum order.
		fMap.forEach((k, v) -> sb.append(k).append(": ").append(Arrays.toString(v)).append("\n"));
		return sb.toString();
	}

}
