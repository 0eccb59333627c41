package fr.quanonor.karstmod.run.model;

/**
 * Advances the model by one time step i: levels are written at i + 1 and fluxes at i. The h and
 * theta fields in dat carry state from one call to the next, so steps are expected in increasing
 * order of i.
 */
public class KarstModResol {

    private final RunModelParameters par;
    private final RunModelStructure str;
    private final RunModelData dat;

    public KarstModResol(RunModelParameters pPar,
                     RunModelStructure pStr,
                     RunModelData pDat) {
        this.par = pPar;
        this.str = pStr;
        this.dat = pDat;
    }

    /**
     * Every series in dat must hold at least i + 2 values. Returns false only when QS[i] is NaN.
     */
    public boolean run(int i, IResolE pResolE) {
        double Qtot;
        if (str.TcinfE) { //résolution du tcin (ami) à l'Epikarst
            Functions.ResolTcinfResult tmpRes = Functions.resolTcinf(this.dat.E[i], par.nrE, dat.thetaE, dat.hE, dat.P[i], dat.ET[i], par.hmaxE, par.hminE, dat.kIfE, par.dt);
            dat.thetaQrEexport[i] = tmpRes.thetaQr;
            dat.E[i + 1] = tmpRes.hav;
            // A nonzero xloss overrides the QrE2* routing flags. Example: Qrtot=10, xloss=0.2,
            // xc=0.5 gives loss 2, QEC 4 and QES 4.
            if (par.xloss != 0.0) {
                dat.QrEloss[i] = tmpRes.Qrtot * par.xloss;
                dat.QEC[i] = tmpRes.Qrtot * (1 - par.xloss) * par.xc;
                dat.QES[i] = tmpRes.Qrtot * (1 - par.xloss) * (1 - par.xc);
            } else {
                if (str.QrE2C) {
                    dat.QEC[i] = tmpRes.Qrtot;
                } else if (str.QrE2S) {
                    dat.QES[i] = tmpRes.Qrtot;
                } else if (str.QrE2loss) {
                    dat.QrEloss[i] = tmpRes.Qrtot;
                }
            }
            // Only the first matching flag applies. The C and S targets add (+=) to the runoff
            // share set above, so this block must come after it.
            if (str.QbE2L) {
                dat.QEL[i] = tmpRes.Qbtot;
            } else if (str.QbE2M) {
                dat.QEM[i] = tmpRes.Qbtot;
            } else if (str.QbE2C) {
                dat.QEC[i] += tmpRes.Qbtot;
            } else if (str.QbE2S) {
                dat.QES[i] += tmpRes.Qbtot;
            }
            dat.hE = tmpRes.h;

            // Effective ET is capped by storage plus rain. Example: s=1, P=2, ET=5 gives 3.
            dat.ETeff[i] = Math.min(tmpRes.s + dat.P[i], dat.ET[i]);
        } else { //autre méthode de résolution (Heun ou résolution de l'eq)
            Qtot = pResolE.solve(par, dat, i);

            // If the level stayed off the floor, ET was fully met. Exact equality with Emin means
            // ET was limited to the water available: (E[i] − Emin)/dt + P − Qtot, floored at 0.
            // Example: E=5, Emin=0, dt=1, P=2, Qtot=4 gives 3.
            if (dat.E[i + 1] != par.Emin) {
                dat.ETeff[i] = dat.ET[i];
            } else {
                dat.ETeff[i] = Math.max(((dat.E[i] - par.Emin) / par.dt) + (dat.P[i] - Qtot), 0.0);
            }
        }

        if (str.aL) { //transferts linéaires entre l'épikarst et le conduit
            if (str.TcinfL) { //résolution du tcin, si l'on suppose que le flux ST est transmis au conduit à mesure
                Functions.ResolTcinfResult tmpRes = Functions.resolTcinf(dat.L[i], par.nrL, dat.thetaL, dat.hL, dat.QEL[i],
                        dat.QpumpL[i] - dat.QsinkL[i], par.hmaxL, 0.0, dat.kIfL, par.dt);
                dat.thetaQrLexport[i] = tmpRes.thetaQr;
                dat.L[i + 1] = tmpRes.hav;
                dat.QbL[i] = tmpRes.Qbtot;
                dat.QLS[i] = tmpRes.Qbtot;
                if (str.QrL2loss) {
                    dat.QrLloss[i] = tmpRes.Qrtot;
                } else {
                    dat.QrL[i] = tmpRes.Qrtot;
                    dat.QLS[i] += tmpRes.Qrtot;
                    dat.QrLloss[i] = 0.0;
                }
                dat.hL = tmpRes.h;
            } else if (dat.SolL) { //schéma implicite d'ordre 1
                // The source term is inflow minus net pumping (pump − sink).
                double[] tmp = Functions.Qth(par.kLS, par.aLS, dat.L[i], dat.L[i], dat.QEL[i] - (dat.QpumpL[i] - dat.QsinkL[i]), par.dt, false);
                dat.L[i + 1] = tmp[0];
                dat.QLS[i] = tmp[1];
            } else { //résolution d'ordre 2
                // Second order: a half step gives the midpoint level L12. The full step from L[i]
                // then passes L12 where the first-order call passes L[i].
                double[] tmp = Functions.Qth(par.kLS, par.aLS, dat.L[i], dat.L[i], dat.QEL[i] - (dat.QpumpL[i] - dat.QsinkL[i]), par.dt / 2, false);
                double L12 = tmp[0];
                tmp = Functions.Qth(par.kLS, par.aLS, dat.L[i], L12, dat.QEL[i] - (dat.QpumpL[i] - dat.QsinkL[i]), par.dt, false);
                dat.L[i + 1] = tmp[0];
                dat.QLS[i] = tmp[1];
            }
        }

        if (str.aM) { //transferts linéaires entre l'épikarst et la matrice
            if (str.TcinfM) { //résolution du tcin, si l'on suppose que le flux ST est transmis à la matrice à mesure
                Functions.ResolTcinfResult tmpRes = Functions.resolTcinf(dat.M[i], par.nrM, dat.thetaM, dat.hM, dat.QEM[i],
                        dat.QpumpM[i] - dat.QsinkM[i], par.hmaxM, 0.0, dat.kIfM, par.dt);
                dat.thetaQrMexport[i] = tmpRes.thetaQr;
                dat.M[i + 1] = tmpRes.hav;
                dat.QbM[i] = tmpRes.Qbtot;
                dat.QMS[i] = tmpRes.Qbtot;
                if (str.QrM2loss) {
                    dat.QrMloss[i] = tmpRes.Qrtot;
                } else {
                    dat.QrM[i] = tmpRes.Qrtot;
                    dat.QMS[i] += tmpRes.Qrtot;
                    dat.QrMloss[i] = 0.0;
                }
                dat.hM = tmpRes.h;
            } else if (!str.aQMC || par.kMC == 0.0 || dat.M[i] == dat.C[i]) {
                //cas où l'on ne calcule pas les transferts entre M et C via QMC
                //(soit parce que l'on ne transfère pas via des vidanges
                //soit parce que kMC est nul
                //soit parce que les deux réservoirs sont à égalité)
                //et dans tous les cas, on calcule la vidange
                double SM = dat.QEM[i] - (dat.QpumpM[i] - dat.QsinkM[i]);
                double[] tmp;
                if (dat.SolM) { //schéma implicite d'ordre 1
                    tmp = Functions.Qth(par.kMS, par.aMS, dat.M[i], dat.M[i], SM, par.dt, str.blessM);
                } else { //résolution d'ordre 2
                    tmp = Functions.Qth(par.kMS, par.aMS, dat.M[i], dat.M[i], SM, par.dt / 2, str.blessM);
                    double M12 = tmp[0];
                    tmp = Functions.Qth(par.kMS, par.aMS, dat.M[i], M12, SM, par.dt, str.blessM);
                }
                dat.M[i + 1] = tmp[0];
                dat.QMS[i] = tmp[1];
            }
        }
        if (str.aC) { //transferts linéaires entre l'épikarst et la partie conduit non noyée
            if (str.TcinfC) { //résolution du tcin, si l'on suppose que le flux ST est transmis au conduit à mesure
                Functions.ResolTcinfResult tmpRes = Functions.resolTcinf(dat.C[i], par.nrC, dat.thetaC, dat.hC,
                        dat.QEC[i] + (str.aQhy ? par.xhy * dat.Qhy[i] : 0.0),
                        dat.QpumpC[i] - dat.QsinkC[i], par.hmaxC, 0.0,
                        dat.kIfC, par.dt);
                dat.thetaQrCexport[i] = tmpRes.thetaQr;
                dat.C[i + 1] = tmpRes.hav;
                dat.QbC[i] = tmpRes.Qbtot;
                dat.QCS[i] = tmpRes.Qbtot;
                if (str.QrC2loss) {
                    dat.QrCloss[i] = tmpRes.Qrtot;
                } else {
                    dat.QrC[i] = tmpRes.Qrtot;
                    dat.QCS[i] += tmpRes.Qrtot;
                    dat.QrCloss[i] = 0.0;
                }
                dat.hC = tmpRes.h;
            } // la dernière situation est traitée un peu après...
            else if (!str.aQMC || par.kMC == 0.0 || dat.M[i] == dat.C[i]) { // solution simple d'ordre 1 ou 2
                double SC = dat.QEC[i] - (dat.QpumpC[i] - dat.QsinkC[i]) +
                        (str.aQhy ? par.xhy * dat.Qhy[i] : 0);
                double[] tmp;
                if (dat.SolC) {
                    tmp = Functions.Qth(par.kCS, par.aCS, dat.C[i], dat.C[i], SC, par.dt, str.blessC);
                } else {
                    tmp = Functions.Qth(par.kCS, par.aCS, dat.C[i], dat.C[i], SC, par.dt / 2, str.blessC);
                    double C12 = tmp[0];
                    tmp = Functions.Qth(par.kCS, par.aCS, dat.C[i], C12, SC, par.dt, str.blessC);
                }
                dat.C[i + 1] = tmp[0];
                dat.QCS[i] = tmp[1];
            } //sinon solution compliquée traitée plus loin...

        }
        // Coupled M–C step. Its condition must stay the exact complement of the simple M and C
        // branches above. Otherwise M[i + 1] and C[i + 1] are either never written or computed
        // twice.
        if (str.aC && str.aM && str.aQMC && par.kMC != 0 && dat.M[i] != dat.C[i]) { //si l'on suppose des transferts entre M et C
            double SM = dat.QEM[i] - (dat.QpumpM[i] - dat.QsinkM[i]);
            double SC = dat.QEC[i] - (dat.QpumpC[i] - dat.QsinkC[i]) +
                    (str.aQhy ? par.xhy * dat.Qhy[i] : 0);
            double kMSi;
            // A negative level gives a zero outflow coefficient.
            if (dat.M[i] >= 0) {
                kMSi = Functions.ki(par.kMS, par.aMS, dat.M[i]);
            } else {
                kMSi = 0;
            }
            double kCSi;
            if (dat.C[i] >= 0) {
                kCSi = Functions.ki(par.kCS, par.aCS, dat.C[i]);
            } else {
                kCSi = 0;
            }
            double kMCi = (Functions.ki(par.kMC, par.aMC, Math.abs(dat.M[i] - dat.C[i])));
            // Second order applies if either reservoir is second order. The half step refreshes
            // all three coefficients at the midpoint levels.
            if (!dat.SolM || !dat.SolC) { //schéma d'ordre 2 ?
                double[] tmp = Functions.MCth(dat.M[i], dat.C[i], kMCi, kMSi, kCSi, SM, SC, par.dt / 2);
                double M12 = tmp[0];
                double C12 = tmp[1];
                if (M12 >= 0) { //mise à jour de kMSi et kCSi avec les nouvelles valeurs
                    kMSi = Functions.ki(par.kMS, par.aMS, M12);
                } else {
                    kMSi = 0;
                }
                if (C12 >= 0) { //idem
                    kCSi = Functions.ki(par.kCS, par.aCS, C12);
                } else {
                    kCSi = 0;
                }
                kMCi = Functions.ki(par.kMC, par.aMC, Math.abs(M12 - C12)); //idem
            }
            double[] tmp = Functions.MCth(dat.M[i], dat.C[i], kMCi, kMSi, kCSi, SM, SC, par.dt); //calcul semi-implicite

            dat.M[i + 1] = tmp[0];
            dat.C[i + 1] = tmp[1];

            // Negative levels are clamped to zero unless blessC is set.
            if (!str.blessC) { //correction éventuelle niveaux négatifs
                if (dat.M[i + 1] < 0.0)
                    dat.M[i + 1] = 0.0;
                if (dat.C[i + 1] < 0.0)
                    dat.C[i + 1] = 0.0;
            }

            // Outflow to S from the mass balance, as sources minus storage change per dt. Example
            // with dt=1: M goes 10→8, C goes 5→4, SM=1, SC=0, so QMSCS = 2 + 1 + 1 = 4.
            double QMSCS = -(dat.M[i + 1] - dat.M[i]) / par.dt - (dat.C[i + 1] - dat.C[i]) / par.dt + SM + SC;
            //calcul éventuel de la répartition du flux issu de M par rapport à celui issu de C
            if (QMSCS != 0.0 && (kMSi != 0.0 || kCSi != 0)) { //le test évite une éventuelle division par 0
                dat.QMS[i] = QMSCS * (kMSi * (dat.M[i] + dat.M[i + 1])) / (kMSi * (dat.M[i] + dat.M[i + 1]) + kCSi * (dat.C[i] + dat.C[i + 1]));
                dat.QCS[i] = QMSCS - dat.QMS[i];
            } else {
                dat.QMS[i] = 0;
                dat.QCS[i] = 0;
            }

            //calcul du transfert entre M et C
            dat.QMC[i] = (dat.M[i] - dat.M[i + 1]) / par.dt + SM - dat.QMS[i];
        }

        //On calcule la supposée contribution totale aux SU
        dat.QS[i] = Math.max(dat.QES[i] + dat.QLS[i] + dat.QMS[i] + dat.QCS[i] + (1.0 - par.xhy) * dat.Qhy[i] - (dat.QpumpS[i] - dat.QsinkS[i]), 0.0);
        //On repercute sur le flux pompé au SU
        dat.QpumpSeff[i] = -dat.QS[i] + dat.QES[i] + dat.QLS[i] + dat.QMS[i] + dat.QCS[i] + (1.0 - par.xhy) * dat.Qhy[i];

        //N.B. : éventuellement voir pour améliorer la résolution et en particulier n'imputer à QS ou QES, QLS etc.
        //que les débits dont ils ont réellement besoin.

        return !Double.isNaN(dat.QS[i]); // return ok si calculs valides
    }
}
