package fr.quanonor.karstmod.modele;

/**
 * First-order (S) and total (St) Sobol indexes of one parameter.
 */
public class SensitivityIndexes {

	private final double fS;
	private final double fSt;

	public SensitivityIndexes(double pS, double pSt) {
		fS = pS;
		fSt = pSt;
	}

	public double getS() {
		return fS;
	}

	public double getSt() {
		return fSt;
	}
}
