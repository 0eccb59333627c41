package fr.quanonor.karstmod.run.model;

import java.util.Arrays;

/**
 * Analytic solver for reservoir E. The threshold tables are built once here, and solve then picks
 * the down or the up set for each step from pData.ehy.
 */
public class ResolAnalytiqueResE implements IResolE {
		
		private static final int diJR = -1;
		
		/**
		 * Each ith* index points to the sorted, merged row that holds that flux's threshold. It
		 * stays -1 when the flux is absent.
		 */
		public int ithhydown, ithlossdown,ithzerodown,ithlossup, ithzeroup, ithhyup;  //indices des seuils correspondants     
		public double[] Ethdown, klistdown,kthdown,Rtabdown;
		public double plossdown, phydown, pELdown,pEMdown,pECdown,pESdown;
		public double[] Ethup, klistup,kthup,Rtabup;
		public double plossup, phyup, pELup,pEMup,pECup,pESup;
		public int nthup, nthdown;
		private final RunModelStructure fStructure;
		
	
	
	public ResolAnalytiqueResE(RunModelStructure pStructure, RunModelParameters pParameters) {
		fStructure = pStructure;
		int i, nth, imax, imaxup ; //compteur, nombre de seuils-1
		double[][] MEdown,MEup;
		nth=0;                                   // nombre de seuils
		nthup=-1;
		nthdown=-1;
		// Rows are {threshold E, k, tag}. The tags are 1 for loss, 2 for hy, 20 for hy on the up
		// set, 3 for evapo at E=0 and 0 for the Emin row, so there are at most four rows.
		MEdown= new double[4][3];  		        //init de la matrice des seuils (down (ou up hystérésis))
		MEup = pStructure.aQhyDhy ? new double[4][3] : null; 			    //init de la matrice des seuils (si up hystèrésis)
		if (pStructure.aQloss) {
			MEdown[nth]=new double[]{pParameters.Eloss,pParameters.kloss,1};      // si perte (niveau 1)
			if(pStructure.aQhyDhy) MEup[nth]=new double[]{pParameters.Eloss,pParameters.kloss,1};      // si perte (niveau 1)
			nth = nth+1;
		}
		if (pStructure.aQhy) {
			MEdown[nth]=new double[]{pParameters.Ehy,pParameters.khy,2};     // si hysteresis (niveau 2)
			// The up set places hy at Ehy+Dhy, so hy only switches on once E rises above that
			// level.
			if(pStructure.aQhyDhy) MEup[nth]=new double[]{pParameters.Ehy+pParameters.Dhy,pParameters.khy,20};     // si hysteresis (niveau 20)
			nth = nth+1;
		}
		if(pStructure.aQEM || pStructure.aQEL ||pStructure.aQEC || pStructure.aQES) {
			MEdown[nth]=new double[]{0,(pStructure.aQEM ? pParameters.kEM : 0) + (pStructure.aQEL ? pParameters.kEL : 0) + (pStructure.aQEC ? pParameters.kEC : 0) + (pStructure.aQES ? pParameters.kES : 0),3}; // si evapo (niveau 3)
			if(pStructure.aQhyDhy) MEup[nth]=new double[]{0,(pStructure.aQEM ? pParameters.kEM : 0) + (pStructure.aQEL ? pParameters.kEL : 0) + (pStructure.aQEC ? pParameters.kEC : 0) + (pStructure.aQES ? pParameters.kES : 0),3}; // si evapo (niveau 3)
			nth = nth+1;
		}
		// The Emin row has k=0 and is always present, so at least one row survives the merge.
		MEdown[nth]=new double[]{pParameters.Emin,0,0};		// la dernière ligne est [Emin 0 0]
		if(pStructure.aQhyDhy) MEup[nth]=new double[]{pParameters.Emin,0,0};
		MEdown=Arrays.copyOf(MEdown,nth+1);		//elimination des lignes vides
		// Rows are sorted by ascending threshold, and the cumulative sums below depend on this
		// order.
		Arrays.sort(MEdown, (o1, o2) -> {
			double res = o1[0] - o2[0];
			return res < 0 ? -1 : (res > 0 ? 1 : 0);
		});
		if(pStructure.aQhyDhy) {
			MEup=Arrays.copyOf(MEup,nth+1);		//elimination des lignes vides
			Arrays.sort(MEup, (o1, o2) -> {
				double res = o1[0] - o2[0];
				return res < 0 ? -1 : (res > 0 ? 1 : 0);
			});
		}

		//----------------------------------------------------------------------
		//fusion des seuils de même valeur
		//----------------------------------------------------------------------
		imax = nth;
		imaxup = nth;
		ithlossup=-1;
		ithhyup=-1;
		ithzeroup=-1;   // indices initialisés à -1
		ithlossdown=-1;
		ithhydown=-1;
		ithzerodown=-1;

		// When a row has the same threshold as the next one, it absorbs the next row's k and the
		// next row is removed. i is decremented so the merged row is compared again. Because the
		// tag check on row i+1 sets the index to i before the removal, a merged flux ends up
		// pointing at the row that absorbed it.
		for (i=0; i <= imax; i++) {
			if (MEdown[i][2] == 1) ithlossdown=i;
			if (MEdown[i][2] == 2) ithhydown=i;
			if (MEdown[i][2] == 3) ithzerodown=i;
			if (i != imax) {
				if (MEdown[i + 1][2] == 1) ithlossdown = i;
				if (MEdown[i + 1][2] == 2) ithhydown = i;
				if (MEdown[i + 1][2] == 3) ithzerodown = i;
				if (MEdown[i + 1][0] == MEdown[i][0]) {
					MEdown[i][1] = MEdown[i][1] + MEdown[i + 1][1];
					if (MEdown.length - 1 - (i + 1) >= 0) {
						System.arraycopy(MEdown, i + 1 + 1, MEdown, i + 1, MEdown.length - 1 - (i + 1)); //enleve une ligne de la matrice !
					}
					MEdown = Arrays.copyOf(MEdown, MEdown.length - 1);
					imax--;
					i--;
					nth = Math.max(0, nth - 1);
				}
			}
		}
		nthdown = MEdown.length-1;

		if (pStructure.aQhy && pStructure.aQhyDhy) {
			for (i = 0; i <= imaxup; i++) {
				if(MEup[i][2]==1) ithlossup=i;
				if(MEup[i][2]==20) ithhyup=i;
				if(MEup[i][2]==3) ithzeroup=i;
				if(i != imaxup) {
					if(MEup[i+1][2]==1) ithlossup=i;
					if(MEup[i+1][2]==20) ithhyup=i;
					if(MEup[i+1][2]==3) ithzeroup=i;
					if(MEup[i][0] == MEup[i+1][0]) {
						MEup[i][1]=MEup[i][1]+ MEup[i+1][1];
						if (MEup.length-1 - (i+1) >= 0) {
							System.arraycopy(MEup, i+1 + 1, MEup, i + 1, MEup.length-1 - (i+1)); //enleve une ligne de la matrice !
						}
						MEup = Arrays.copyOf(MEup, MEup.length - 1);
						imaxup--;
						i--;
					}
				}
			}
			nthup=MEup.length-1;
		}
		//-------------------------------------------
		// calcul des matrice de delta E, k, Rtab
		//-------------------------------------------

		Ethdown = new double[MEdown.length];
		klistdown = new double[MEdown.length];
		kthdown = new double[MEdown.length];
		Rtabdown = new double[MEdown.length];

		for (int j=0; j < MEdown.length; j++) {
			Ethdown[j] = MEdown[j][0];
			klistdown[j]=MEdown[j][1];
		}
		// kth is the running sum of k and Rtab the running sum of k*E. For example, E={0,10,50}
		// and k={0,0.1,0.2} give kth={0,0.1,0.3} and Rtab={0,1,11}. Above row j the total outflow
		// is kth[j]*E - Rtab[j].
		kthdown[0] = klistdown[0];
		Rtabdown[0] = klistdown[0]*Ethdown[0];
		for (int j=1; j < MEdown.length; j++) {
			kthdown[j] = kthdown[j -1] + klistdown[j];
			Rtabdown[j]=Rtabdown[j-1]+klistdown[j]*Ethdown[j];
		}
		plossdown=Double.NaN;
		phydown=Double.NaN;
		pESdown=Double.NaN;
		pELdown=Double.NaN;
		pEMdown=Double.NaN;
		pECdown=Double.NaN;
		// Each ratio is a flux's share of its possibly merged row. For example, kloss 0.2 and khy
		// 0.3 at the same threshold give 0.4 and 0.6. NaN marks an absent flux.
		if(pStructure.aQloss) plossdown=pParameters.kloss/klistdown[ithlossdown];
		if(pStructure.aQhy) phydown=pParameters.khy/klistdown[ithhydown];
		if(pStructure.aQES) pESdown=pParameters.kES/klistdown[ithzerodown];
		if(pStructure.aQEL) pELdown=pParameters.kEL/klistdown[ithzerodown];
		if(pStructure.aQEM) pEMdown=pParameters.kEM/klistdown[ithzerodown];
		if(pStructure.aQEC) pECdown=pParameters.kEC/klistdown[ithzerodown];

		plossup=Double.NaN;
		phyup=Double.NaN;
		pESup=Double.NaN;
		pELup=Double.NaN;
		pEMup=Double.NaN;
		pECup=Double.NaN;
		Ethup = null;                       //Initialisation des matrices de Ethup, k et Rtab si threshold up
		klistup = null;
		kthup = null;
		Rtabup = null;
		if(pStructure.aQhy && pStructure.aQhyDhy) {
			Ethup = new double[MEup.length];
			klistup = new double[MEup.length];
			kthup = new double[MEup.length];
			Rtabup = new double[MEup.length];

			for(int j=0; j < MEup.length; j++) {
				Ethup[j] = MEup[j][0];
				klistup[j]=MEup[j][1];
			}

			kthup[0] = klistup[0];
			Rtabup[0]=klistup[0]*Ethup[0];

			for (int j=1; j < MEup.length; j++) {
				kthup[j]= kthup[j -1] + klistup[j];
				Rtabup[j]=Rtabup[j -1] +klistup[j]*Ethup[j];
			}
			if(pStructure.aQloss) plossup= pParameters.kloss / klistup[ithlossup];
			// This line is only reached when aQhy holds, so ithhyup is set.
			phyup= pParameters.khy / klistup[ithhyup];
			if(pStructure.aQES) pESup= pParameters.kES / klistup[ithzeroup];
			if(pStructure.aQEL) pELup= pParameters.kEL / klistup[ithzeroup];
			if(pStructure.aQEM) pEMup= pParameters.kEM / klistup[ithzeroup];
			if(pStructure.aQEC) pECup=pParameters.kEC/klistup[ithzeroup];
		}

	}

	@Override
	public double solve(RunModelParameters pParams, RunModelData pData, int i) {		
		double[] Eth,kth,Rtab,klist;
		double ploss, phy, pEL,pEM,pEC,pES;   //ratios
		double Qtot;
		int ithloss=-1,ithhy=-1,ithzero;  //indices des seuils correspondants     	
		int nth,j,k; //compteurs, nombre de seuils-1


		// utilisation de la deuxième boucle d'hysteresis si elle existe, et s'activant à la hausse
		if(fStructure.aQhy && fStructure.aQhyDhy && !pData.ehy) {
			Eth = Ethup;
			kth = kthup;
			Rtab = Rtabup;
			klist = klistup;
			ploss = plossup;
			phy = phyup;
			pES = pESup;
			pEL = pELup;
			pEM = pEMup;
			pEC = pECup;
			ithloss = ithlossup;
			ithhy = ithhyup;
			ithzero = ithzeroup;
			nth = nthup;
		}
		else {
			Eth = Ethdown;
			kth = kthdown;
			Rtab = Rtabdown;
			klist = klistdown;
			ploss = plossdown;
			phy = phydown;
			pES = pESdown;
			pEL = pELdown;
			pEM = pEMdown;
			pEC = pECdown;
			ithloss = ithlossdown;
			// ithhy stays -1 without hy, and Q[ithhy] is only read when aQhy holds.
			if(fStructure.aQhy) ithhy = ithhydown;
			ithzero = ithzerodown;
			nth = nthdown;
		}

		// FONCTION principale calculant les débits pour un intervalle i,
		//-------------------------------------------
		//			la boucle du jour
		//-------------------------------------------

		// Calcul sur la base de la fonction EiSeuils
		Functions.EiSeuilsResults EiRes = Functions.eiSeuils(pData.E[i], pData.P[i] -pData.ET[i],Eth,kth,Rtab,nth,1,pData.dtrest);
		pData.E[i+1]= EiRes.Etmp;

		// Without an up set, ehy stays false, so the down set is always used.
		if(fStructure.aQhy && fStructure.aQhyDhy) {				// changement de bool ehy (pas valable si pas de threshold up)
			if(pData.ehy && EiRes.Etmp <= pParams.Ehy) pData.ehy = false;
			else if(!pData.ehy && EiRes.Etmp >pParams.Ehy + pParams.Dhy) pData.ehy = true;
		} else
			pData.ehy = false;

		//partition
		Qtot=Functions.sum(EiRes.Qtotth);
		var Q = new double[nth+1];

		// With a single row the total is split by the ratios directly, and only the evapo outputs
		// are written.
		if(nth==0) {      //si seulement seuil 3

			// Calcul de la partition entre les seuils
			if(fStructure.aQES) pData.QES[i]=pES*Qtot;
			if(fStructure.aQEL) pData.QEL[i]=pEL*Qtot;
			if(fStructure.aQEM) pData.QEM[i]=pEM*Qtot;
			if(fStructure.aQEC) pData.QEC[i]=pEC*Qtot;
		}

		else { 				//pour tous les seuils sauf seuil 3 seul
			// si rien dedans, les débits sont mis à 0
			if(Qtot != 0) {

				// Calcul de la partition entre les seuils
				for (j=nth + 1 -1; j >= 0; j--) {
					if(EiRes.Qtotth[j] != 0) {
						for (k=j; k>= 0; k--) {
							Q[k] = Q[k] + klist[k] / kth[j] * (EiRes.Qtotth[j] + Rtab[j] * EiRes.dteff[j]) - klist[k] * Eth[k] * EiRes.dteff[j];
						}
					}
				}

				double dif;

				// The partition must match the zone volumes within 1e-5, otherwise the step fails
				// with a RuntimeException.
				if (Math.abs(dif = Functions.sum(Q) - Functions.sum(EiRes.Qtotth)) > 1e-5) throw new RuntimeException(String.format("ERROR ! Qtot \u2260 Qtotth (|Qtot - Qtotth| =  %g", dif));

				// Clamping runs after the sum check, so the clamped outputs can add up to more
				// than the returned Qtot.
				for (j=0; j<Q.length; j++) {				// les Q négatifs sont ramenés à 0
					if(Q[j] < 0) Q[j]=0;
				}

				if(fStructure.aQloss) pData.Qloss[i]=ploss*Q[ithloss];
				if(fStructure.aQhy) pData.Qhy[i]=phy*Q[ithhy];
				if(fStructure.aQES) pData.QES[i]=pES*Q[ithzero];
				if(fStructure.aQEL) pData.QEL[i]=pEL*Q[ithzero];
				if(fStructure.aQEM) pData.QEM[i]=pEM*Q[ithzero];
				if(fStructure.aQEC) pData.QEC[i]=pEC*Q[ithzero];
			}

			else {
				if(fStructure.aQloss) pData.Qloss[i]=0;
				if(fStructure.aQhy) pData.Qhy[i]=0;
				if(fStructure.aQES) pData.QES[i]=0;
				if(fStructure.aQEL) pData.QEL[i]=0;
				if(fStructure.aQEM) pData.QEM[i]=0;
				if(fStructure.aQEC) pData.QEC[i]=0;
			}

		}

		return Qtot;

	}
}
