/*
 * Runs a degree-day snowpack over the precipitation series. At each step, precipitation is split
 * into snow or rain at a temperature threshold, melt and refreezing move water between the solid
 * and liquid stores, and liquid above the holding capacity is released as effective rainfall
 * (Psr). With a subcatchment table, each band reruns the same routine on temperatures shifted by
 * its tempShift. Each band's results are weighted by its proportion, and the rainfall is summed
 * across bands.
 */
package fr.quanonor.karstmod.run.routine;

public class HbvSnowRoutine {

	private final double[] fTemp;
	private final double[] fPrec;
	private final double[] fSrad;

	/**
	 * Stores one row per band and one column per step; the single-band run fills exactly one row.
	 * The index setters write into an existing matrix, so the whole-matrix setter must be called
	 * first.
	 */
	public static class Output {
		private double[] fPsr;
		private double[][] fSolid;
		private double[][] fLiquid;
		private double[][] fMelt;
		private double[][] fRefreezing;

		public Output() {
		}

		public Output(double[] pPsr, double[][] pSolid, double[][] pLiquid, double[][] pMelt, double[][] pRefreezing) {
			fPsr = pPsr;
			fSolid = pSolid;
			fLiquid = pLiquid;
			fMelt = pMelt;
			fRefreezing = pRefreezing;
		}

		public void setPsr(double[] pPsr) {
			fPsr = pPsr;
		}

		public void setSolid(double[][] pSolid) {
			fSolid = pSolid;
		}

		public void setLiquid(double[][] pLiquid) {
			fLiquid = pLiquid;
		}

		public void setMelt(double[][] pMelt) {
			fMelt = pMelt;
		}

		public void setRefreezing(int i, double[] pRefreezing) {
			fRefreezing[i] = pRefreezing;
		}

		public void setSolid(int i, double[] pSolid) {
			fSolid[i] = pSolid;
		}

		public void setLiquid(int i, double[] pLiquid) {
			fLiquid[i] = pLiquid;
		}

		public void setMelt(int i, double[] pMelt) {
			fMelt[i] = pMelt;
		}

		public void setRefreezing(double[][] pRefreezing) {
			fRefreezing = pRefreezing;
		}

		public double[] getPsr() {
			return fPsr;
		}

		public double[][] getSolid() {
			return fSolid;
		}

		public double[][] getLiquid() {
			return fLiquid;
		}

		public double[][] getMelt() {
			return fMelt;
		}

		public double[][] getRefreezing() {
			return fRefreezing;
		}
	}

	public HbvSnowRoutine(double[] pTemp, double[] pPrec, double[] pSrad) {
		fTemp = pTemp;
		fPrec = pPrec;
		fSrad = pSrad;
	}

	/**
	 * Computes output according to parameters value
	 *
	 * @param pTs   Snow temperature threshold [°C]
	 * @param pMf   Melt factor
	 * @param pCfr  Refreezing coefficient
	 * @param pCwh  Water holding capacity
	 * @param pRC   Potential melt rate coefficient
	 * @return the computed output
	 */
	public Output compute(double pTs, double pMf, double pCfr, double pCwh, double pRC) {
		return compute(fTemp, pTs, pMf, pCfr, pCwh, pRC);
	}

	public Output compute(double pTs, double pMf, double pCfr, double pCwh, double pRC,
	                      SubcatchmentTable pSubcatchmentTable) {
		// A null, empty or inactive table (size reports 0 when inactive) falls back to a single
		// band on the unshifted temperatures.
		if (pSubcatchmentTable == null || pSubcatchmentTable.isEmpty())
			return compute(fTemp, pTs, pMf, pCfr, pCwh, pRC);

		int n = fPrec.length;
		Output output = new Output();
		output.setPsr(new double[n]);
		output.setLiquid(new double[pSubcatchmentTable.size()][n]);
		output.setSolid(new double[pSubcatchmentTable.size()][n]);
		output.setMelt(new double[pSubcatchmentTable.size()][n]);
		output.setRefreezing(new double[pSubcatchmentTable.size()][n]);

		double[] ps = new double[pSubcatchmentTable.size()];
		// temp is overwritten for each band, which is fine because the private compute reads it
		// only during its own call.
		double[] temp = new double[n];
		double[] P = new double[n];
		for (int i = 0; i < ps.length; i++) {
			double p = pSubcatchmentTable.getProportion(i);
			for (int t = 0; t < n; ++t)
				temp[t] = fTemp[t] + pSubcatchmentTable.getTempShift(i);
			Output scOutput = compute(temp, pTs, pMf, pCfr, pCwh, pRC);
			double[] liquid = scOutput.getLiquid()[0];
			double[] solid  = scOutput.getSolid()[0];
			double[] melt   = scOutput.getMelt()[0];
			double[] refreezing = scOutput.getRefreezing()[0];
			double[] psc    = scOutput.getPsr();
			// Each call returns fresh arrays, so the band series are scaled in place. Example:
			// with proportions 0.3 and 0.7 and band rainfall of 10 and 20 at a step, P holds 17.
			for (int t = 0; t < n; ++t) {
				P[t] += psc[t] * p;
				liquid[t] *= p;
				solid[t] *= p;
				melt[t] *= p;
				refreezing[t] *= p;
			}
			output.setLiquid(i, liquid);
			output.setSolid(i, solid);
			output.setMelt(i, melt);
			output.setRefreezing(i, refreezing);
		}
		output.setPsr(P);
		return output;
	}

	private Output compute(double[] pTemp, double pTs, double pMf, double pCfr, double pCwh, double pRC) {
		int n = fPrec.length;
		double v = 0; // solide
		double vl = 0; // liquide
		double[] P = new double[n]; // Pluie synthétique
		double[] solid = new double[n]; // volume solide
		double[] liquid = new double[n]; // volume liquide
		double[] melt = new double[n]; // fonte
		double[] refreezing = new double[n]; // regel
		boolean srad = fSrad != null;
		for (int t = 0; t < n; ++t) {
			double temp = pTemp[t]; // température
			// A temperature exactly at the threshold counts as rain, and both Ta and Tn are 0
			// then, so nothing melts or refreezes.
			double rain = temp < pTs ? 0 : fPrec[t]; // pluie (Ts = seuil de température)
			double snow = temp >= pTs ? 0 : fPrec[t]; // neige
			double Ta = temp < pTs ? 0 : temp - pTs; // écart de température au-dessus du seuil
			double Tn = temp >= pTs ? 0 : pTs - temp; // écart de température en dessous du seuil
			// Melt is capped by the solid store from the previous step, before this step's snow is
			// added, and refreezing is capped by the liquid store. Example with Mf 3 and no
			// radiation: v 10, vl 0, T 2 above the threshold and 5 of precipitation give m 6, then
			// v 4 and vl 11.
			double m = Math.min(pMf * Ta + (srad ? pRC * fSrad[t] * Ta : 0), v); // fonte
			double rfz = Math.min(pCfr * pMf * Tn, vl); // regel
			v = v - m + snow + rfz; // solide - fonte + neige + regelée
			vl = vl + m + rain - rfz; // liquide + fonte + pluie - regelée

			solid[t] += v;
			liquid[t] += vl;
			melt[t] += m;
			refreezing[t] += rfz;

			// The stores are recorded before this release, so liquid[t] still includes the excess.
			// Continuing the example with Cwh 0.1, the cap is 0.4, so P[t] is 10.6 and 0.4 stays
			// liquid; when there is no excess, P[t] stays 0.
			if (vl > pCwh * v) { // si liquide > pCwh*solide
				P[t] = vl - pCwh * v; // excédent liquide libéré
				vl = pCwh * v; // liquide retenu plafonné
			}
		}
		return new Output(P, new double[][] { solid }, new double[][] { liquid }, new double[][] { melt },
				new double[][] { refreezing });
	}
}
