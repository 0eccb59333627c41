// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Font;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import fr.dbe.graphique.formatter.IFormatter;

/**
 * The ticks of an axis and their labels. Ticks are given positions, multiples of a given interval,
 * or "round" values chosen for the axis length; labels come from the formatter when one is set.
 */
public class Graduation {
    /** Largest number of ticks computed from an interval. */
    private static final int MAX_TICKS = 2000;
    private volatile Font fPolice = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    private volatile double[] fPositions;
    private volatile double fIntervalle = Double.NaN;
    private volatile boolean fValeursRondes;
    private volatile IFormatter fFormatter;
    private volatile boolean fVisible = true;

    public Font getPolice() {
        return fPolice;
    }

    public void setPolice(final Font pPolice) {
        fPolice = pPolice;
    }

    /**
     * Puts the ticks at these values (those inside the axis range).
     */
    public void setPositions(final double[] pPositions) {
        fPositions = pPositions == null ? null : pPositions.clone();
    }

    /**
     * Puts the ticks at the multiples of pIntervalle.
     */
    public void setIntervalle(final double pIntervalle) {
        fIntervalle = pIntervalle;
    }

    /**
     * @param pValeursRondes whether autoscaling extends the axis to round tick values
     */
    public void setValeursRondes(final boolean pValeursRondes) {
        fValeursRondes = pValeursRondes;
    }

    public boolean isValeursRondes() {
        return fValeursRondes;
    }

    public void setFormatter(final IFormatter pFormatter) {
        fFormatter = pFormatter;
    }

    public boolean isVisible() {
        return fVisible;
    }

    public void setVisible(final boolean pVisible) {
        fVisible = pVisible;
    }

    /**
     * @return a round step (1, 2 or 5 times a power of ten) near pEtendue / pNombre
     */
    static double pasRond(final double pEtendue, final double pNombre) {
        final double brut = pEtendue / Math.max(1, pNombre);
        final double p = Math.pow(10, Math.floor(Math.log10(brut)));
        final double r = brut / p;
        return (r < 1.5 ? 1 : r < 3.5 ? 2 : r < 7.5 ? 5 : 10) * p;
    }

    /**
     * @return the tick values of pAxe for an axis pLongueur pixels long
     */
    double[] getTicks(final Axe pAxe, final double pLongueur) {
        final double min = Math.min(pAxe.getMin(), pAxe.getMax());
        final double max = Math.max(pAxe.getMin(), pAxe.getMax());
        final double eps = (max - min) * 1e-9;
        final double[] positions = fPositions;
        if (!(max > min)) {
            return new double[] {min};
        }
        final List<Double> ticks = new ArrayList<>();
        if (positions != null) {
            for (final double p : positions) {
                if (p >= min - eps && p <= max + eps) {
                    ticks.add(p);
                }
            }
        } else if (fIntervalle > 0 && (max - min) / fIntervalle <= MAX_TICKS) {
            ajouteMultiples(ticks, min, max, fIntervalle);
        } else if (pAxe.getFonction() != null) {
            final double a = pAxe.getFonction().applique(min);
            final double b = pAxe.getFonction().applique(max);
            final double pas = Math.max(1, Math.round(pasRond(b - a, Math.max(2, pLongueur / (pAxe.isHorizontal() ? 80 : 40)))));
            for (double e = Math.ceil(a / pas - 1e-9) * pas; e <= b + 1e-9; e += pas) {
                ticks.add(pAxe.getFonction().inverse(e));
            }
            if (ticks.size() < 2) {
                ticks.clear();
                ajouteMultiples(ticks, min, max, pasRond(max - min, 4));
            }
        } else {
            ajouteMultiples(ticks, min, max, pasRond(max - min, Math.max(2, pLongueur / (pAxe.isHorizontal() ? 80 : 40))));
        }
        return ticks.stream().mapToDouble(Double::doubleValue).toArray();
    }

    private static void ajouteMultiples(final List<Double> pTicks, final double pMin, final double pMax, final double pPas) {
        final long premier = (long) Math.ceil(pMin / pPas - 1e-9);
        for (long k = premier; k * pPas <= pMax + pPas * 1e-9 && pTicks.size() <= MAX_TICKS; k++) {
            // k * pas rather than repeated additions, so that 0.1 * 3 stays a clean 0.3 label.
            pTicks.add(k * pPas);
        }
    }

    /**
     * @return the labels of pTicks: the formatter's, or the values with as many decimals as the
     *         spacing of the ticks needs
     */
    String[] getLibelles(final double[] pTicks) {
        final IFormatter formatter = fFormatter;
        if (formatter != null) {
            return formatter.format(pTicks);
        }
        double pas = Double.POSITIVE_INFINITY;
        for (int i = 1; i < pTicks.length; i++) {
            pas = Math.min(pas, Math.abs(pTicks[i] - pTicks[i - 1]));
        }
        final String[] libelles = new String[pTicks.length];
        for (int i = 0; i < pTicks.length; i++) {
            final double v = pTicks[i];
            final double ref = Double.isInfinite(pas) || pas == 0 ? Math.abs(v) : Math.min(pas, Math.abs(v) > 0 ? Math.abs(v) : pas);
            final int decimales = ref > 0 ? (int) Math.max(0, Math.min(12, Math.ceil(-Math.log10(ref) - 1e-9))) : 0;
            final NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setGroupingUsed(false);
            nf.setMaximumFractionDigits(decimales);
            final String s = nf.format(Math.abs(v) < ref * 1e-9 ? 0 : v);
            libelles[i] = s;
        }
        return libelles;
    }
}
