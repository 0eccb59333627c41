/*
 * Holds the input series, output arrays and working state for one model run. The constructor reads
 * observed and forcing columns from the input data and allocates result arrays for tmax + 1 steps.
 * init then resets the per-run scalars and, for each reservoir whose infinite-Tc option is active,
 * allocates its loss and flow arrays and builds its rate and weight tables. init must follow the
 * constructor because it takes its array size from QES. Every field is public, so callers read and
 * write the arrays directly.
 */
package fr.quanonor.karstmod.run.model;

import fr.quanonor.karstmod.modele.ColumnName;
import fr.quanonor.karstmod.modele.InputData;

import java.util.Arrays;

public class RunModelData {

	public boolean ehy;

	public int ioShift = 0;


	public double dtrest;

	public double[] PInit;
	public double[] P;
	public double[] Psr;
	public double[] ETInit;
	public double[] ET;
	public double[] PET;
	public double[] QpumpL;
	public double[] QpumpM;
	public double[] QpumpC;
	public double[] QpumpS;

	public double[] Qobs;
	public double[] ZobsE;
	public double[] ZobsL;
	public double[] ZobsM;
	public double[] ZobsC;
	public double[] QsinkL;
	public double[] QsinkM;
	public double[] QsinkC;
	public double[] QsinkS;
	public double[] ETeff;
	public double[] QpumpSeff;
	public double[] Qhy;

	public double[] QES;
	public double[] QEM;
	public double[] QEL;
	public double[] QEC;
	public double[] QE;
	public double[] QMC;
	public double[] QLS;
	public double[] QMS;
	public double[] QCS;


	public double[] E;
	public double[] L;
	public double[] M;
	public double[] C;

	public double[] QS;
	public double[] ZE;
	public double[] ZL;
	public double[] ZM;
	public double[] ZC;

	public double[] thetaQrEexport;
	public double[] thetaQrLexport;
	public double[] thetaQrMexport;
	public double[] thetaQrCexport;

	public double[] thetaE;
	public double[] thetaL;
	public double[] thetaM;
	public double[] thetaC;

	public double[] kIfE;
	public double[] kIfL;
	public double[] kIfM;
	public double[] kIfC;

	public double[] hE;
	public double[] hL;
	public double[] hM;
	public double[] hC;

	public double[] Qloss;
	public double[] QrEloss;
	public double[] QrLloss;
	public double[] QrMloss;
	public double[] QrCloss;

	public double[] QrL;
	public double[] QbL;
	public double[] QrM;
	public double[] QbM;
	public double[] QrC;
	public double[] QbC;

	// temporary variables
	public boolean SolE;
	public boolean SolL;
	public boolean SolM;
	public boolean SolC;
	public int badsolE;


	public double[][] srLiquid;
	public double[][] srSolid;
	public double[][] srMelt;
	public double[][] srRefreezing;

	/**
	 * constructor for tests
	 */
	public RunModelData() {
	}


	/**
	 * Fields not assigned here (P, Psr, ET, PET, ETeff-like outputs such as QrL and the sr
	 * matrices) stay null until set elsewhere. Example: tmax = 10 gives size = 11, so per-step
	 * arrays cover indices 0 to 10.
	 */
	public RunModelData(InputData pInputData, RunModelStructure pStructure, int tmax) {
		final int size = tmax + 1;
		// reservoir levels and exports hold one extra step
		final int rshift = 1;

		// One zero array of length size is shared by every disabled input below, so a disabled
		// series reads as zeros. A write into any one of them shows up in all the others that fell
		// back to it.
		final double[] fakeDoubleArray = new double[size];

		// Observed series are read whatever the structure flags say and are not cloned, so they
		// share storage with pInputData. Their length comes from the input data, not from tmax.
		Qobs = pInputData.getValues(ColumnName.QOBSS);
		ZobsE = pInputData.getValues(ColumnName.ZOBSE);
		ZobsL = pInputData.getValues(ColumnName.ZOBSL);
		ZobsM = pInputData.getValues(ColumnName.ZOBSM);
		ZobsC = pInputData.getValues(ColumnName.ZOBSC);

		// ETInit and PInit are taken without clone, unlike the pump and sink series below. Writing
		// into them therefore changes the input data's own arrays.
		ETInit = pStructure.aET ? pInputData.getValues(ColumnName.ET) : fakeDoubleArray;
		ETeff = new double[size];

		PInit = pStructure.aP ? pInputData.getValues(ColumnName.P) : fakeDoubleArray;

		// clone() gives each active pump and sink series its own copy, so changes during the run
		// leave the input columns untouched.
		QpumpL = pStructure.aQpumpL ? pInputData.getValues(ColumnName.QPUMPL).clone() : fakeDoubleArray;
		QpumpM = pStructure.aQpumpM ? pInputData.getValues(ColumnName.QPUMPM).clone() : fakeDoubleArray;
		QpumpC = pStructure.aQpumpC ? pInputData.getValues(ColumnName.QPUMPC).clone() : fakeDoubleArray;
		QpumpS = pStructure.aQpumpS ? pInputData.getValues(ColumnName.QPUMPS).clone() : fakeDoubleArray;
		QsinkL = pStructure.aQsinkL ? pInputData.getValues(ColumnName.QSINKL).clone() : fakeDoubleArray;
		QsinkM = pStructure.aQsinkM ? pInputData.getValues(ColumnName.QSINKM).clone() : fakeDoubleArray;
		QsinkC = pStructure.aQsinkC ? pInputData.getValues(ColumnName.QSINKC).clone() : fakeDoubleArray;
		QsinkS = pStructure.aQsinkS ? pInputData.getValues(ColumnName.QSINKS).clone() : fakeDoubleArray;
		QpumpSeff = new double[size];

		// Example: with size = 11, E to C get length 12, so index size still holds a valid level
		// after the last step.
		E = new double[size + rshift];
		L = new double[size + rshift];
		M = new double[size + rshift];
		C = new double[size + rshift];

		QS = new double[size];
		ZE = new double[size];
		ZL = new double[size];
		ZM = new double[size];
		ZC = new double[size];

		// These arrays use the same extra slot as the reservoir levels, so both can be indexed one
		// past the last flux step.
		thetaQrEexport = new double[size + rshift];
		thetaQrLexport = new double[size + rshift];
		thetaQrMexport = new double[size + rshift];
		thetaQrCexport = new double[size + rshift];

		// The order of these allocations has no effect. QES.length is later used by init as the
		// run size, so QES must be allocated here.
		QEL = new double[size];
		QEM = new double[size];
		QE = new double[size];
		QEC = new double[size];
		QES = new double[size];
		QLS = new double[size];
		QMS = new double[size];
		QCS = new double[size];
		QMC = new double[size];
		Qhy = new double[size];
	}


	/**
	 * Reads the run size from QES, so it needs an object built by the full constructor. Each
	 * reservoir block does the same work. It derives a term count from alpha, allocates tables of
	 * nrmax entries and fills the level table with the reservoir's initial value. Then it either
	 * delegates to Functions.initTcinf or builds a single-term table.
	 */
	public void init(RunModelStructure pStructure, RunModelParameters pParams) {
		// index shift so that the single reservoir term lands at position 0
		final int rshift = -1;
		double[] phi;
		// dtrest starts each run at the full time step.
		dtrest = pParams.dt;
		// The counter is reset so that repeated runs on the same object start from zero.
		badsolE = 0;
		final int size = QES.length;

		// When the flag is off, Qloss is not touched and keeps whatever it held before, which is
		// null on a fresh object.
		if (pStructure.aQloss) {
			Qloss = new double[size];
		} 
		if (pStructure.TcinfE) {
			QrEloss = new double[size];
			// Example: alphaE = 0.5 gives 10 + round(25) = 35, and alphaE = 1 gives 10. The cap of
			// 80 applies only when alphaE is at or below about -0.4. Above about 1.17 the count
			// drops to 1 or less, which selects the single-term branch. The result is written back
			// into pParams, overwriting any value set beforehand.
			pParams.nrE=(int) Math.min(80, 10+Math.round(50*(1-pParams.alphaE)));
			// All tables are sized nrmax (100), so any count up to the cap of 80 fits.
			phi=new double[pParams.nrmax];
			thetaE=new double[pParams.nrmax];
			kIfE=new double[pParams.nrmax];
			hE=new double[pParams.nrmax];
			// Every slot of the level table starts at the initial level Eo, not only the first nrE
			// slots.
			Arrays.fill(hE,pParams.Eo);
			if (pParams.nrE > 1) {
				// phi is passed as scratch space. The fields are then replaced by the arrays in
				// the returned result rather than the ones just passed in.
				Functions.InitTcinfResult tmp = Functions.initTcinf(pParams.alphaE,pParams.Tau0E,pParams.nrE, thetaE, kIfE, pParams.nrmax,
						pParams.tmaxIf,pParams.small,pParams.eps,pParams.nitmax,phi);
				kIfE=tmp.k;
				thetaE=tmp.theta;
			} else {
				// With one term, index 0 holds rate 1/Tau0E and weight 1.0, and the rest stay
				// zero. Tau0E = 0 makes the rate infinite.
				kIfE[1+rshift] = 1/pParams.Tau0E;
				thetaE[1+rshift]=1.0;
			}
		}
		// Same steps as the E block, but L also gets QrL and QbL, which the E block does not
		// allocate. The M and C blocks below repeat this pattern with their own parameters.
		if (pStructure.TcinfL) {			
			QrLloss=new double[size]; 
			QrL= new double[size];
			QbL= new double[size];
			pParams.nrL=(int) Math.min(80, 10+Math.round(50*(1-pParams.alphaL)));
			phi=new double[pParams.nrmax];
			thetaL=new double[pParams.nrmax];
			kIfL=new double[pParams.nrmax];
			hL=new double[pParams.nrmax];
			Arrays.fill(hL,pParams.Lo);
			if (pParams.nrL > 1) {
				Functions.InitTcinfResult tmp = Functions.initTcinf(pParams.alphaL,pParams.Tau0L,pParams.nrL, thetaL, kIfL, pParams.nrmax,
						pParams.tmaxIf,pParams.small,pParams.eps,pParams.nitmax,phi);
				kIfL=tmp.k;
				thetaL=tmp.theta;
			} else {
				kIfL[1+rshift] = 1/pParams.Tau0L;
				thetaL[1+rshift]=1.0;
			}
		}
		if (pStructure.TcinfM) {			
			QrMloss=new double[size]; 
			QrM= new double[size];
			QbM= new double[size];
			pParams.nrM=(int) Math.min(80, 10+Math.round(50*(1-pParams.alphaM)));
			phi=new double[pParams.nrmax];
			thetaM=new double[pParams.nrmax];
			kIfM=new double[pParams.nrmax];
			hM=new double[pParams.nrmax];
			Arrays.fill(hM,pParams.Mo);
			if (pParams.nrM > 1) {
				Functions.InitTcinfResult tmp = Functions.initTcinf(pParams.alphaM,pParams.Tau0M,pParams.nrM, thetaM, kIfM, pParams.nrmax,
						pParams.tmaxIf,pParams.small,pParams.eps,pParams.nitmax,phi);
				kIfM=tmp.k;
				thetaM=tmp.theta;
			} else {
				kIfM[1+rshift] = 1/pParams.Tau0M;
				thetaM[1+rshift]=1.0;
			}
		}
		if (pStructure.TcinfC) {			
			QrCloss=new double[size]; 
			QrC= new double[size];
			QbC= new double[size];
			pParams.nrC=(int) Math.min(80, 10+Math.round(50*(1-pParams.alphaC)));
			phi=new double[pParams.nrmax];
			thetaC=new double[pParams.nrmax];
			kIfC=new double[pParams.nrmax];
			hC=new double[pParams.nrmax];
			Arrays.fill(hC,pParams.Co);
			if (pParams.nrC > 1) {
				Functions.InitTcinfResult tmp = Functions.initTcinf(pParams.alphaC,pParams.Tau0C,pParams.nrC, thetaC, kIfC, pParams.nrmax,
						pParams.tmaxIf,pParams.small,pParams.eps,pParams.nitmax,phi);
				kIfC=tmp.k;
				thetaC=tmp.theta;
			} else {
				kIfC[1+rshift] = 1/pParams.Tau0C;
				thetaC[1+rshift]=1.0;
			}
		}

	}

}
