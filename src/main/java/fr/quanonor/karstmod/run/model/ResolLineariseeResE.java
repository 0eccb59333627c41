/*
 * Advances the reservoir level E by one step with a linearised midpoint scheme and splits the
 * resulting outflow among the active loss, hysteresis and evapo outlets. solve computes each
 * outlet coefficient at E[i], takes a half step with Functions.eth to get a midpoint level E12,
 * then recomputes the coefficients at E12 and uses them for the full step. It writes E[i+1], the
 * per-outlet flows, badsolE and the ehy flag into pData, and returns the total flow. The structure
 * flags given to the constructor choose which outlets take part.
 */
package fr.quanonor.karstmod.run.model;

public class ResolLineariseeResE implements IResolE {
	private final RunModelStructure fStructure;

	public ResolLineariseeResE(RunModelStructure pStructure) {
		fStructure = pStructure;
	}
		
	@Override
	public double solve(RunModelParameters pParams, RunModelData pData, int i) {

		double klossi = 0, khyi = 0, kESi = 0, kECi = 0, kELi = 0, kEMi = 0,
				SE,
				E12,					//intermédiaires
				kE,Qtot;    					//k cumulé et débit total
		int badsolE1,badsolE2;

		if (fStructure.aQloss) klossi = Functions.kiSeuil(pParams.kloss, pParams.Eloss, pParams.aloss, pData.E[i]);
		// When the up hysteresis branch exists and ehy is false, the hysteresis outlet is closed,
		// so its coefficient is zero.
		if (fStructure.aQhy) khyi = (!pData.ehy && fStructure.aQhyDhy) ? 0 : Functions.kiSeuil(pParams.khy, pParams.Ehy, pParams.ahy, pData.E[i]);
		if (fStructure.aQES) kESi = Functions.ki(pParams.kES, pParams.aES, pData.E[i]);
		if (fStructure.aQEC) kECi = Functions.ki(pParams.kEC, pParams.aEC, pData.E[i]);
		if (fStructure.aQEL) kELi = Functions.ki(pParams.kEL, pParams.aEL, pData.E[i]);
		if (fStructure.aQEM) kEMi = Functions.ki(pParams.kEM, pParams.aEM, pData.E[i]);

		kE = (fStructure.aQES ? kESi : 0) +
				(fStructure.aQloss ? klossi : 0) +
				(fStructure.aQhy ? khyi : 0) +
				(fStructure.aQEL ? kELi : 0) +
				(fStructure.aQEM ? kEMi : 0) +
				(fStructure.aQEC ? kECi : 0);

		// badsolE adds one for each of the two coefficient sums that reaches 1, so it ends at 0, 1
		// or 2.
		if (kE >= 1) {
			badsolE1 = 1;
		} else {
			badsolE1 = 0;
		}

		// Threshold outlets add k times their threshold to the source term, matching the k*(level
		// - threshold) form used for Qloss and Qhy below.
		SE = pData.P[i] - pData.ET[i] + (fStructure.aQloss ? klossi * pParams.Eloss : 0) + (fStructure.aQhy ? khyi * pParams.Ehy : 0);

		E12 = Functions.eth(pData.E[i], kE, SE, pParams.dt / 2, false, pParams.Emin);

		if (pData.E[i + 1] < pParams.Emin) pData.E[i + 1] = pParams.Emin;

		// A midpoint level above Ehy+Dhy opens the hysteresis outlet before the coefficients are
		// recomputed at E12.
		if (fStructure.aQhy  && fStructure.aQhyDhy){
			if(E12 > pParams.Ehy + pParams.Dhy) pData.ehy = true;
		}

		if (fStructure.aQloss) klossi = Functions.kiSeuil(pParams.kloss, pParams.Eloss, pParams.aloss, E12);
		if (fStructure.aQhy) khyi = (!pData.ehy && fStructure.aQhyDhy) ? 0 : Functions.kiSeuil(pParams.khy, pParams.Ehy, pParams.ahy, E12);
		if (fStructure.aQES) kESi = Functions.ki(pParams.kES, pParams.aES, E12);
		if (fStructure.aQEC) kECi = Functions.ki(pParams.kEC, pParams.aEC, E12);
		if (fStructure.aQEL) kELi = Functions.ki(pParams.kEL, pParams.aEL, E12);
		if (fStructure.aQEM) kEMi = Functions.ki(pParams.kEM, pParams.aEM, E12);

		kE = (fStructure.aQES ? kESi : 0) +
				(fStructure.aQloss ? klossi : 0) +
				(fStructure.aQhy ? khyi : 0) +
				(fStructure.aQEL ? kELi : 0) +
				(fStructure.aQEM ? kEMi : 0) +
				(fStructure.aQEC ? kECi : 0);

		if (kE >= 1) {
			badsolE2 = 1;
		} else {
			badsolE2 = 0;
		}

		pData.badsolE = badsolE1 + badsolE2;
		SE = pData.P[i] - pData.ET[i] + (fStructure.aQloss ? klossi * pParams.Eloss : 0) + (fStructure.aQhy ? khyi * pParams.Ehy : 0);

		pData.E[i + 1] = Functions.eth(pData.E[i], kE, SE, pParams.dt, false, pParams.Emin);

		if (pData.E[i + 1] < pParams.Emin) pData.E[i + 1] = pParams.Emin;

		// Total outflow comes from the mass balance: SE=2, E[i]=10, E[i+1]=8, dt=1 gives Qtot=4.
		Qtot = SE + (pData.E[i] - pData.E[i + 1]) / pParams.dt;


		// With kE zero no outlet is active, so every flow and Qtot are set to zero, which also
		// avoids dividing by kE.
		if (kE != 0) {
			if (Qtot < 0) Qtot = 0;

			// Qtot/kE acts as an effective level: threshold outlets take k*(level - threshold),
			// the others take kX/kE of Qtot.
			if (fStructure.aQloss) pData.Qloss[i] = klossi * (Qtot / kE - pParams.Eloss);
			if (fStructure.aQhy) pData.Qhy[i] = khyi * (Qtot / kE - pParams.Ehy);
			if (fStructure.aQES) pData.QES[i] = kESi * Qtot / kE;
			if (fStructure.aQEL) pData.QEL[i] = kELi * Qtot / kE;
			if (fStructure.aQEM) pData.QEM[i] = kEMi * Qtot / kE;
			if (fStructure.aQEC) pData.QEC[i] = kECi * Qtot / kE;
		} else {
			Qtot = 0;
			if (fStructure.aQloss) pData.Qloss[i] = 0;
			if (fStructure.aQhy) pData.Qhy[i] = 0;
			if (fStructure.aQES) pData.QES[i] = 0;
			if (fStructure.aQEL) pData.QEL[i] = 0;
			if (fStructure.aQEM) pData.QEM[i] = 0;
			if (fStructure.aQEC) pData.QEC[i] = 0;
		}

		// ehy turns false once the new level is at or below Ehy and true above Ehy+Dhy; in between
		// it keeps its state.
		if (fStructure.aQhy  && fStructure.aQhyDhy && pParams.Ehy>0) {
			if (pData.ehy && pData.E[i + 1] <= pParams.Ehy) {
				pData.ehy = false;
			} else if (!pData.ehy && pData.E[i + 1] > pParams.Ehy + pParams.Dhy) {
				pData.ehy = true;
			}
		} else {pData.ehy = false;}
		
		return Qtot;
	}
}
