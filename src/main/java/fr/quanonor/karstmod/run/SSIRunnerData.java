package fr.quanonor.karstmod.run;

import java.util.Arrays;

/**
 * Running totals of a Sobol computation and the outputs of every sample point so far, so that a
 * computation can go on with more points and the bootstrap can resample all of them.
 */
public class SSIRunnerData
{
	private double[] fS;
	private double[] fSt;
	private double fSumy;
	private double fSumy2;
	private int fNy;
	private double[] fA;
	private double[] fB;
	private double[][] fAB;

	/**
	 * @param pNbParams number of parameters
	 */
	public SSIRunnerData(int pNbParams)
	{
		fS = new double[pNbParams];
		fSt = new double[pNbParams];
		fA = new double[0];
		fB = new double[0];
		fAB = new double[pNbParams][0];
	}

	/**
	 * @return a copy of the sums of b·(ab − a)
	 */
	public double[] getS()
	{
		return fS.clone();
	}

	/**
	 * @return a copy of the sums of (ab − a)²
	 */
	public double[] getSt()
	{
		return fSt.clone();
	}

	public double getSumy()
	{
		return fSumy;
	}

	public double getSumy2()
	{
		return fSumy2;
	}

	public int getNy()
	{
		return fNy;
	}

	/**
	 * @return the number of sample points stored
	 */
	public int length()
	{
		return fA.length;
	}

	/**
	 * Replaces the totals and appends the outputs pA, pB and pAB[i] to the stored ones.
	 */
	public void update(double[] pS, double[] pSt, double pSumy, double pSumy2, int pNy, double[] pA, double[] pB, double[][] pAB)
	{
		fS = pS.clone();
		fSt = pSt.clone();
		fSumy = pSumy;
		fSumy2 = pSumy2;
		fNy = pNy;
		fA = append(fA, pA);
		fB = append(fB, pB);
		for (int i = 0; i < fAB.length; i++)
		{
			fAB[i] = append(fAB[i], pAB[i]);
		}
	}

	private static double[] append(double[] pOld, double[] pNew)
	{
		double[] res = Arrays.copyOf(pOld, pOld.length + pNew.length);
		System.arraycopy(pNew, 0, res, pOld.length, pNew.length);
		return res;
	}

	public double[] getA()
	{
		return fA;
	}

	public double[] getB()
	{
		return fB;
	}

	public double[][] getAB()
	{
		return fAB;
	}
}
