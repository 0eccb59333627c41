package fr.quanonor.karstmod.modele;

import java.util.Arrays;

/**
 * Bootstrap confidence interval of the Sobol indexes of one parameter: with a risk of pRisk %,
 * the bounds are the pRisk/2 and 100 − pRisk/2 percentiles of the bootstrap estimates.
 */
public class SensitivityIndexesConfidenceInterval {

	private final double fSMin;
	private final double fSMax;
	private final double fStMin;
	private final double fStMax;

	/**
	 * @param pRisk risk in percent, e.g. 5 for a 95 % interval
	 * @param pS    bootstrap estimates of S
	 * @param pSt   bootstrap estimates of St
	 */
	public SensitivityIndexesConfidenceInterval(int pRisk, double[] pS, double[] pSt) {
		double[] s = pS.clone();
		double[] st = pSt.clone();
		Arrays.sort(s);
		Arrays.sort(st);
		fSMin = percentile(s, pRisk / 2d);
		fSMax = percentile(s, 100d - pRisk / 2d);
		fStMin = percentile(st, pRisk / 2d);
		fStMax = percentile(st, 100d - pRisk / 2d);
	}

	/**
	 * Nearest-rank percentile of sorted values.
	 */
	private static double percentile(double[] pSorted, double pPercent) {
		if (pSorted.length == 0) {
			return Double.NaN;
		}
		int i = (int) Math.ceil(pPercent / 100d * pSorted.length) - 1;
		return pSorted[Math.max(0, Math.min(pSorted.length - 1, i))];
	}
}
