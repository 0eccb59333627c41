/*
 * Plain holder of the numeric parameters for one run, read and written directly through public
 * fields. RunModelData.init reads the alpha, Tau0 and initial-level values plus the fixed solver
 * limits. It writes the per-reservoir term counts back here.
 */
package fr.quanonor.karstmod.run.model;

public class RunModelParameters {
	
	public double dt;
	public int ios;
	public double A;
	public double  B = 86400.0;

	public double Eo;
	public double Mo;
	public double Co;
	public double Lo;

	// parameters of equations
	public double Emin;
	public double kloss;
	public double Eloss;
	public double aloss;  // coefficient alpha k E^x
	public double xloss;
	public double xc;
	public double khy;
	public double Ehy;
	public double Dhy;
	public double ahy;
	public double xhy;
	public double kEC;
	public double aEC;
	public double kES;
	public double aES;
	public double kEL;
	public double aEL;
	public double kEM;
	public double aEM;
	public double xEC;
	public double xEM;
	public double kLS;
	public double aLS;
	public double kMS;
	public double aMS;
	public double kCS;
	public double aCS;
	public double kMC;
	public double aMC;

	//soil model
	public double Z0E;
	public double omegaE;
	public double Z0L;
	public double omegaL;
	public double Z0M;
	public double omegaM;
	public double Z0C;
	public double omegaC;
	
	
	// Tcinf routine parameters
		public double alphaE;
		public double Tau0E;
		public double hminE;
		public double hmaxE;
		public double alphaL;
		public double Tau0L;
		public double hmaxL;
		public double alphaM;
		public double Tau0M;
		public double hmaxM;
		public double alphaC;
		public double Tau0C;
		public double hmaxC;
	
	//control parameters
		public double k1;
		public double k2;
		public double Ts;
		public double MF;
		public double CFR;
		public double CWH;
		public double Rc;
		
// fixed parameters
	    public final int nrmax=100;
	    public final double small=1e-20;
	    public final int nitmax=1000;
	    public final int tmaxIf=1000;
	    public final double eps=1e-15;
	    
	  //important parameter
	    public int nrE;
	    /**
	     * nrE to nrC are outputs of RunModelData.init, not inputs. Each is overwritten whenever
	     * the matching infinite-Tc flag is on and keeps its old value otherwise.
	     */
	    public int nrL;
	    public int nrM;
	    public int nrC;
}
