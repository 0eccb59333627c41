/*
 * Maps probabilities to standard normal quantiles, singly or element by element over an array,
 * through one shared normal distribution of mean 0 and standard deviation 1.
 */
package fr.quanonor.karstmod.run;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * Quantile of the standard normal distribution (probit). QNorm(1) is +∞.
 */
public final class QNorm
{
	private static final NormalDistribution NORMAL = new NormalDistribution(0, 1);

	private QNorm()
	{
	}

	public static double compute(double pP)
	{
		return NORMAL.inverseCumulativeProbability(pP);
	}

	public static double[] compute(double[] pP)
	{
		double[] res = new double[pP.length];
		for (int i = 0; i < pP.length; i++)
		{
			res[i] = compute(pP[i]);
		}
		return res;
	}
}
