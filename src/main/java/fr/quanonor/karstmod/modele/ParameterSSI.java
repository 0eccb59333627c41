package fr.quanonor.karstmod.modele;

import java.util.List;

/**
 * Sobol indexes of one parameter: the estimate after each sample point, and its confidence
 * interval.
 */
public class ParameterSSI {

	private final List<SensitivityIndexes> fSensitivityIndexes;
	private final SensitivityIndexesConfidenceInterval fConfidenceInterval;

	public ParameterSSI(List<SensitivityIndexes> pSensitivityIndexes, SensitivityIndexesConfidenceInterval pConfidenceInterval) {
		fSensitivityIndexes = pSensitivityIndexes;
		fConfidenceInterval = pConfidenceInterval;
	}

	public List<SensitivityIndexes> getSensitivityIndexes() {
		return fSensitivityIndexes;
	}

	/**
	 * @return the latest estimate, null when no point was computed
	 */
	public SensitivityIndexes lastSensitivityIndex() {
		return fSensitivityIndexes.isEmpty() ? null : fSensitivityIndexes.get(fSensitivityIndexes.size() - 1);
	}
}
