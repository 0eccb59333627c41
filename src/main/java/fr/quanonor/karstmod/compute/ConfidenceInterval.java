/*
 * Collects simulated discharge series from many runs together with their calibration and
 * validation weights, then derives a weighted lower and upper discharge bound for each time step.
 * addOutput is synchronized so that several threads can add runs. compute must follow all
 * additions, and getBas and getHaut return null until it has run. Each step inside a calibration
 * or validation stage uses that period's weights, and steps outside both stay NaN. For each step
 * the runs' range is split into pD equal bins, the weights are summed into a histogram and turned
 * into a cumulative distribution, and the first bins where it exceeds pIcMin and pIcMax give the
 * bounds.
 */
package fr.quanonor.karstmod.compute;

import fr.dbe.util.commun.Vecteur;
import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.obj.WobjValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfidenceInterval {
	private final List<double[]> fValues;
	private final Vecteur fWobjCalibration;
	private final Vecteur fWobjValidation;
	private final List<StageBounds> fStageBoundsCalibration;
	private final List<StageBounds> fStageBoundsValidation;

	private double[] fBas;
	private double[] fHaut;

	public ConfidenceInterval(List<StageBounds> pStageBoundsCalibration, List<StageBounds> pStageBoundsValidation) {
		this.fStageBoundsCalibration = pStageBoundsCalibration;
		this.fStageBoundsValidation = pStageBoundsValidation;
		this.fValues = new ArrayList<>();
		this.fWobjCalibration = new Vecteur(2000, 1000);
		this.fWobjValidation = new Vecteur(2000, 1000);
	}

	public synchronized void addOutput(final double[] pDischarges, final WobjValues pWobjValues) {
		this.fValues.add(pDischarges);
		this.fWobjCalibration.ajouter(pWobjValues.getCalibration().getRes());
		this.fWobjValidation.ajouter(pWobjValues.getValidation().getRes());
	}

	public void compute(final int pD, final double pIcMin, final double pIcMax) {
		final double[][] q = this.fValues.toArray(new double[this.fValues.size()][]);
		// The first run's series length sets the output length; all runs are indexed with the same
		// steps.
		this.fBas = new double[q[0].length];
		this.fHaut = new double[q[0].length];
		Arrays.fill(this.fBas, Double.NaN);
		Arrays.fill(this.fHaut, Double.NaN);

		compute(this.fStageBoundsCalibration, this.fWobjCalibration.toArray(), q, pD, pIcMin, pIcMax);
		compute(this.fStageBoundsValidation, this.fWobjValidation.toArray(), q, pD, pIcMin, pIcMax);
	}

	private void compute(List<StageBounds> plages, final double[] pWobj, final double[][] pQ, final int pD, final double pIcMin, final double pIcMax) {
		if (pQ.length == 0) return;
		// Gathers every step of the stages' inclusive debut..fin ranges; sizing it to the series
		// length limits the total.
		int[] indices = new int[pQ[0].length];
		int nTi = 0;
		for (final StageBounds plage : plages) {
			for (int i = plage.getDebut(); i <= plage.getFin(); i++) {
				indices[nTi++] = i;
			}
		}
		if (nTi == 0) return;
		indices = Arrays.copyOf(indices, nTi);

		final int nRun = pQ.length;
		double sommeWobj = 0;
		// The period's total weight normalises the histogram so that the cumulative values end at
		// 1.
		for (int j = 0; j < nRun; j++) {
			sommeWobj += pWobj[j];
		}

		try {
			for (int i = 0; i < nTi; i++) {
				final int ti = indices[i];

				double qMin = Double.POSITIVE_INFINITY;
				double qMax = Double.NEGATIVE_INFINITY;
				for (final double[] runValues : pQ) {
					final double valQ = runValues[ti];
					if (valQ < qMin) qMin = valQ;
					if (valQ > qMax) qMax = valQ;
				}

				// Bin width, for example qMin 2, qMax 12 and pD 5 give D1 = 2.
				final double D1 = (qMax - qMin) / pD;

				final double[] pdf = new double[pD];
				for (int j = 0; j < nRun; j++) {
					// Rounds up and then steps back one, so a value on an upper bin edge stays in
					// the lower bin and qMin itself lands in bin 0: with bins of width 2 from 2, 6
					// goes to bin 1, 6.5 to bin 2 and 12 to bin 4. If all runs are equal, D1 is 0,
					// 0/0 is NaN and (int) NaN is 0, so every weight goes to bin 0.
					int ci = Math.min(pD, (int) Math.ceil((pQ[j][ti] - qMin) / D1));
					if (ci > 0) ci--;
					pdf[ci] += pWobj[j];
				}

				final double[] cdf = new double[pD];
				int ci = 0;
				cdf[ci] = pdf[ci] / sommeWobj;
				if (cdf[ci] > pIcMin) {
					this.fBas[ti] = qMin;
				}
				else {
					for (ci = 1; ci < pD; ci++) {
						cdf[ci] = cdf[ci - 1] + pdf[ci] / sommeWobj;
						if (cdf[ci] > pIcMin) {
							// The bound is the lower edge of the crossing bin: with pIcMin 0.05
							// and cumulative values 0.02 then 0.1, ci is 1 and the bound is 2 + 2
							// = 4.
							this.fBas[ti] = qMin + ci * D1;
							break;
						}
					}
					// If the threshold is never crossed, the loop leaves ci at pD; stepping back
					// keeps cdf[ci] in range and fBas stays NaN.
					if (ci == pD) ci--;
				}

				// The upper search resumes at the bin where the lower one stopped and reuses the
				// cumulative values already filled; if that bin already exceeds pIcMax, both
				// bounds share its edge.
				if (cdf[ci] > pIcMax) {
					this.fHaut[ti] = qMin + ci * D1;
				}
				else {
					ci++;
					for (; ci < pD; ci++) {
						cdf[ci] = cdf[ci - 1] + pdf[ci] / sommeWobj;
						if (cdf[ci] > pIcMax) {
							this.fHaut[ti] = qMin + ci * D1;
							break;
						}
					}
				}
			}

		}
		catch (Exception ex) {
			// Any runtime failure in the loop, such as an out-of-range step index, surfaces as one
			// unchecked exception carrying the cause.
			throw new IllegalStateException("Confidence interval computation failed", ex);
		}
	}

	public double[] getBas() {
		return this.fBas;
	}

	public double[] getHaut() {
		return this.fHaut;
	}

	public boolean isEmpty() {
		return this.fValues.isEmpty();
	}

	public int size() {
		return this.fValues.size();
	}
}
