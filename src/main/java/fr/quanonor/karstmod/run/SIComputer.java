package fr.quanonor.karstmod.run;

/**
 * Computes, for the sample points a runner hands out, the model outputs needed by the Sobol
 * estimators (Saltelli sampling): f(A), f(B) and f(AB_i), AB_i being A with its column i taken
 * from B.
 */
public class SIComputer
{
	private final SSIModel fModel;
	private int fN;

	public SIComputer(SSIModel pModel)
	{
		fModel = pModel;
	}

	/**
	 * Takes points from pRunner until it has none left.
	 */
	public void compute(AbstractSSIRunner pRunner)
	{
		int k = fModel.getNbParams();
		int t;
		while ((t = pRunner.next()) >= 0)
		{
			double[] x = pRunner.getPoint(t);
			double[] a = new double[k];
			double[] b = new double[k];
			System.arraycopy(x, 0, a, 0, k);
			System.arraycopy(x, k, b, 0, k);
			pRunner.setA(fModel.compute(a), t);
			pRunner.setB(fModel.compute(b), t);
			for (int i = 0; i < k; i++)
			{
				double[] ab = a.clone();
				ab[i] = b[i];
				pRunner.setAB(fModel.compute(ab), i, t);
			}
			fN++;
			pRunner.worked();
		}
	}

	/**
	 * @return the number of points computed by this instance
	 */
	public int getN()
	{
		return fN;
	}
}
