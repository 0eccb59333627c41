package fr.quanonor.karstmod.run.model;

/**
 * Numerical kernels of the reservoir solvers. Levels are in mm, fluxes in mm per time step, and
 * every outflow is derived from the mass balance of its step, so that inflow = outflow + storage
 * change holds for each call.
 * <p>
 * Single reservoirs and the coupled M/C pair use the theta scheme with theta = 1/2
 * (Crank-Nicolson): the outflow over a step is taken at the mean of the start and end levels. Its
 * accuracy degrades once k·dt reaches 1, which is what badsolE reports.
 */
public final class Functions {

    /**
     * Result of {@link Functions#resolTcinf}.
     */
    public static class ResolTcinfResult {
        /** Weight of the sub-stores that overflowed above hmax during the step. */
        public double thetaQr;
        /** Mean level (sum of weight × sub-level) at the end of the step. */
        public double hav;
        /** Overflow above hmax. */
        public double Qrtot;
        /** Drainage of the sub-stores. */
        public double Qbtot;
        /** Storage the step could draw on to meet a deficit (out − in), at most that deficit. */
        public double s;
        /** Sub-levels at the end of the step. */
        public double[] h;
    }

    /**
     * Result of {@link Functions#initTcinf}: rates and weights of the sub-stores.
     */
    public static class InitTcinfResult {
        public double[] k;
        public double[] theta;
    }

    /**
     * Result of {@link Functions#eiSeuils}.
     */
    public static class EiSeuilsResults {
        /** Level at the end of the step. */
        public double Etmp;
        /** Outflow in each threshold zone, per unit of step. */
        public double[] Qtotth;
        /** Time spent in each threshold zone, as a fraction of the step. */
        public double[] dteff;
    }

    private Functions() {
    }

    /**
     * Linear coefficient of the law Q = k·h^a, so that Q = ki·h. A zero level gives 0.
     */
    public static double ki(double k, double a, double h) {
        if (a == 1.0) {
            return k;
        }
        if (h == 0.0) {
            return 0.0;
        }
        return k * Math.pow(Math.abs(h), a - 1.0);
    }

    /**
     * Linear coefficient of the threshold law Q = k·(h − hth)^a, so that Q = ki·(h − hth). Zero at
     * or below the threshold.
     */
    public static double kiSeuil(double k, double hth, double a, double h) {
        if (h <= hth) {
            return 0.0;
        }
        return a == 1.0 ? k : k * Math.pow(h - hth, a - 1.0);
    }

    /**
     * New level of dh/dt = S − kE·h after dt, theta scheme with theta = 1/2. Unless bless, the
     * level is floored at hmin, and then equals hmin exactly.
     */
    public static double eth(double h0, double kE, double S, double dt, boolean bless, double hmin) {
        double h1 = (h0 * (1.0 - kE * dt / 2.0) + S * dt) / (1.0 + kE * dt / 2.0);
        if (!bless && h1 < hmin) {
            h1 = hmin;
        }
        return h1;
    }

    /**
     * One step of a reservoir draining by Q = k·h^a, linearised at hLin, with the source S.
     *
     * @return {h1, Q}, Q being the outflow from the mass balance S − (h1 − h0)/dt
     */
    public static double[] Qth(double k, double a, double h0, double hLin, double S, double dt, boolean bless) {
        double kk = ki(k, a, hLin);
        double h1 = eth(h0, kk, S, dt, bless, 0.0);
        return new double[]{h1, S - (h1 - h0) / dt};
    }

    /**
     * One semi-implicit (theta = 1/2) step of the coupled reservoirs M and C:
     * dM/dt = SM − kMS·M − kMC·(M − C) and dC/dt = SC − kCS·C + kMC·(M − C).
     *
     * @return {M1, C1}
     */
    public static double[] MCth(double M0, double C0, double kMC, double kMS, double kCS, double SM, double SC, double dt) {
        double a = dt / 2.0;
        double a11 = 1.0 + a * (kMS + kMC);
        double a12 = -a * kMC;
        double a21 = -a * kMC;
        double a22 = 1.0 + a * (kCS + kMC);
        double b1 = M0 * (1.0 - a * (kMS + kMC)) + a * kMC * C0 + SM * dt;
        double b2 = C0 * (1.0 - a * (kCS + kMC)) + a * kMC * M0 + SC * dt;
        double det = a11 * a22 - a12 * a21;
        return new double[]{(b1 * a22 - a12 * b2) / det, (a11 * b2 - a21 * b1) / det};
    }

    /**
     * Exact integration of reservoir E over dtrest, with outflows that are linear by zones. Zone j
     * is Eth[j] ≤ E &lt; Eth[j + 1] (the last zone is unbounded above), with total outflow
     * kth[j]·E − Rtab[j], so E tends exponentially to (S + Rtab[j]) / kth[j]. When the level
     * crosses a threshold the step goes on in the next zone. Eth[0] is the floor: a falling level
     * stops there, at Eth[0] exactly, and the rest of the deficit is left to the caller.
     *
     * @param E0    level at the start of the step
     * @param S     net source (rain − ET)
     * @param nth   index of the last zone
     * @param dt    length of the time step: outflows and times are returned per unit of it
     * @param dtrest time to integrate
     */
    public static EiSeuilsResults eiSeuils(double E0, double S, double[] Eth, double[] kth, double[] Rtab, int nth, double dt, double dtrest) {
        EiSeuilsResults res = new EiSeuilsResults();
        res.Qtotth = new double[nth + 1];
        res.dteff = new double[nth + 1];

        double E = E0;
        int j = 0;
        while (j < nth && Eth[j + 1] <= E) {
            j++;
        }
        double t = 0.0;
        int dir = 0;
        while (t < dtrest) {
            double rem = dtrest - t;
            double k = kth[j];
            double src = S + Rtab[j];
            double slope = src - k * E;
            if (j == 0 && E <= Eth[0] && slope < 0) {
                break; // au plancher
            }
            if (dir * slope < 0) {
                // Just crossed a threshold and the new zone pushes back: the level rests on the
                // threshold, and the zone above it lets out the whole source.
                int jr = dir < 0 ? j + 1 : j;
                res.Qtotth[jr] += S * rem / dt;
                res.dteff[jr] += rem / dt;
                break;
            }
            // seuil visé : celui du dessus si E monte, celui de la zone si E descend
            double target = slope > 0 ? (j < nth ? Eth[j + 1] : Double.POSITIVE_INFINITY) : Eth[j];
            double tc = Double.POSITIVE_INFINITY;
            if (slope != 0 && !Double.isInfinite(target)) {
                if (k == 0.0) {
                    tc = (target - E) / slope;
                } else {
                    double Eeq = src / k;
                    double ratio = (target - Eeq) / (E - Eeq);
                    if (ratio > 0.0 && ratio <= 1.0) {
                        tc = -Math.log(ratio) / k;
                    }
                }
            }
            double tau;
            double Enew;
            boolean crossed = tc < rem;
            if (crossed) {
                tau = tc;
                Enew = target;
            } else {
                tau = rem;
                Enew = k == 0.0 ? E + src * rem : src / k + (E - src / k) * Math.exp(-k * rem);
            }
            // volume sorti = apport − variation de stock (nul sans vidange)
            if (k != 0.0) {
                res.Qtotth[j] += (S * tau - (Enew - E)) / dt;
            }
            res.dteff[j] += tau / dt;
            E = Enew;
            t += tau;
            if (crossed) {
                if (slope > 0) {
                    j++;
                    dir = 1;
                } else if (j > 0) {
                    j--;
                    dir = -1;
                } else {
                    break; // plancher atteint
                }
            } else {
                dir = 0;
            }
        }
        res.Etmp = E;
        return res;
    }

    /**
     * Weights and rates of nr parallel linear sub-stores whose mixed recession
     * Σ theta[j]·exp(−k[j]·t) fits the stretched exponential exp(−(t/Tau0)^alpha) over
     * t = 0..tmaxIf. The rates are log-spaced around 1/Tau0 and the non-negative weights are
     * fitted by multiplicative updates (at most nitmax, until the relative change drops under
     * eps), then normalised to a sum of 1. Arrays of length nrmax are returned, the first nr are
     * used; phi is a work array of at least nr values.
     */
    public static InitTcinfResult initTcinf(double alpha, double Tau0, int nr, double[] theta, double[] k, int nrmax, int tmaxIf,
                                            double small, double eps, int nitmax, double[] phi) {
        InitTcinfResult res = new InitTcinfResult();
        res.k = k;
        res.theta = theta;
        // taux répartis en log de 1/(10·tmax) à 10/Tau0
        double kmin = Math.min(1.0 / (10.0 * tmaxIf), 0.1 / Tau0);
        double kmax = Math.max(10.0 / Tau0, 10.0 * kmin);
        for (int j = 0; j < nr; j++) {
            k[j] = Math.exp(Math.log(kmin) + (Math.log(kmax) - Math.log(kmin)) * j / (nr - 1));
            theta[j] = 1.0 / nr;
        }
        // moindres carrés : G = AᵀA et phi = Aᵀf
        double[][] G = new double[nr][nr];
        for (int j = 0; j < nr; j++) {
            phi[j] = 0.0;
        }
        for (int t = 0; t <= tmaxIf; t++) {
            double f = Math.exp(-Math.pow(t / Tau0, alpha));
            double[] e = new double[nr];
            for (int j = 0; j < nr; j++) {
                e[j] = Math.exp(-k[j] * t);
                phi[j] += e[j] * f;
            }
            for (int j = 0; j < nr; j++) {
                for (int l = j; l < nr; l++) {
                    G[j][l] += e[j] * e[l];
                }
            }
        }
        for (int j = 0; j < nr; j++) {
            for (int l = 0; l < j; l++) {
                G[j][l] = G[l][j];
            }
        }
        for (int it = 0; it < nitmax; it++) {
            double change = 0.0;
            double norm = 0.0;
            for (int j = 0; j < nr; j++) {
                double gt = 0.0;
                for (int l = 0; l < nr; l++) {
                    gt += G[j][l] * theta[l];
                }
                double th = theta[j] * phi[j] / (gt + small);
                change += Math.abs(th - theta[j]);
                norm += th;
                theta[j] = th;
            }
            if (change <= eps * norm) {
                break;
            }
        }
        double sum = sum(theta);
        for (int j = 0; j < nr; j++) {
            theta[j] /= sum;
        }
        return res;
    }

    /**
     * One step of a reservoir made of nr parallel sub-stores (weights theta, rates kIf, levels h).
     * Each sub-store gets in − out (a deficit stops at hmin), drains exponentially towards hmin,
     * and overflows what stays above hmax.
     */
    public static ResolTcinfResult resolTcinf(double h0, int nr, double[] theta, double[] h, double in, double out, double hmax,
                                              double hmin, double[] kIf, double dt) {
        ResolTcinfResult res = new ResolTcinfResult();
        res.h = h.clone();
        int n = Math.max(1, nr);
        for (int j = 0; j < n; j++) {
            double th = theta[j];
            // stock mobilisable pour le déficit out − in
            res.s += th * Math.min(Math.max(h[j] - hmin, 0.0) / dt, out - in);
            double hj = h[j] + (in - out) * dt;
            if (hj < hmin) {
                // a deficit does not take the level under hmin, nor raise one already under it
                hj = Math.min(hmin, Math.max(h[j], hj));
            }
            double hb = hj > hmin ? hmin + (hj - hmin) * Math.exp(-kIf[j] * dt) : hj;
            res.Qbtot += th * (hj - hb) / dt;
            if (hb > hmax) {
                res.Qrtot += th * (hb - hmax) / dt;
                res.thetaQr += th;
                hb = hmax;
            }
            res.h[j] = hb;
            res.hav += th * hb;
        }
        return res;
    }

    public static double sum(double[] pValues) {
        double s = 0.0;
        for (double v : pValues) {
            s += v;
        }
        return s;
    }
}
