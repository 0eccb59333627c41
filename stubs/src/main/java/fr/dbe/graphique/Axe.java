// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

/**
 * One axis of a {@link Repere}: its range, its mapping to pixels in the drawing rectangle, its
 * label, unit, colours and {@link Graduation}.
 */
public class Axe {
    private static final Font POLICE_DEFAUT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    private final Repere fRepere;
    private final boolean fHorizontal;
    private final Graduation fGraduation = new Graduation();
    private volatile double fMin;
    private volatile double fMax = 1;
    private volatile Font fPolice;
    private volatile String fEtiquette;
    private volatile String fUnite;
    private volatile double fMiniA = Double.NaN;
    private volatile double fMiniB = Double.NaN;
    private volatile Sens fSens = Sens.DIRECT;
    private volatile Color fCouleur = Color.BLACK;
    private volatile Color fCouleurEtiquette = Color.BLACK;
    private volatile FonctionEchelle fFonction;

    Axe(final Repere pRepere, final boolean pHorizontal) {
        fRepere = pRepere;
        fHorizontal = pHorizontal;
    }

    public Repere getRepere() {
        return fRepere;
    }

    public boolean isHorizontal() {
        return fHorizontal;
    }

    public Graduation getGraduation() {
        return fGraduation;
    }

    public double getMin() {
        return fMin;
    }

    public double getMax() {
        return fMax;
    }

    public void setBornes(final double pMin, final double pMax) {
        fMin = pMin;
        fMax = pMax;
    }

    /**
     * Makes autoscaling always cover [pA, pB].
     */
    public void setIntervalleMini(final double pA, final double pB) {
        fMiniA = Math.min(pA, pB);
        fMiniB = Math.max(pA, pB);
    }

    public void setSens(final Sens pSens) {
        fSens = pSens;
    }

    public FonctionEchelle getFonction() {
        return fFonction;
    }

    /**
     * @param pFonction scale applied before the linear mapping, null for a linear axis
     */
    public void setFonction(final FonctionEchelle pFonction) {
        fFonction = pFonction;
    }

    public void setPolice(final Font pPolice) {
        fPolice = pPolice;
    }

    /**
     * @return the font of the axis label
     */
    public Font getActualFont() {
        final Font police = fPolice;
        return police == null ? POLICE_DEFAUT : police;
    }

    public void setEtiquette(final String pEtiquette) {
        fEtiquette = pEtiquette;
    }

    public void setUnite(final String pUnite) {
        fUnite = pUnite;
    }

    public Color getCouleur() {
        return fCouleur;
    }

    public void setCouleur(final Color pCouleur) {
        fCouleur = pCouleur;
    }

    public Color getCouleurEtiquette() {
        return fCouleurEtiquette;
    }

    public void setCouleurEtiquette(final Color pCouleurEtiquette) {
        fCouleurEtiquette = pCouleurEtiquette;
    }

    /**
     * @return the label followed by the unit in brackets (HTML when either is), or "" for none
     */
    public String getLibelle() {
        final String e = fEtiquette == null ? "" : fEtiquette;
        final String u = fUnite == null ? "" : fUnite;
        final boolean html = e.startsWith("<html>") || u.startsWith("<html>");
        final String texte = sansHtml(e) + (sansHtml(u).isEmpty() ? "" : " (" + sansHtml(u) + ")");
        return html && !texte.isEmpty() ? "<html>" + texte + "</html>" : texte;
    }

    private static String sansHtml(final String pTexte) {
        return pTexte.replace("<html>", "").replace("</html>", "").trim();
    }

    private double echelle(final double pValeur) {
        final FonctionEchelle f = fFonction;
        return f == null ? pValeur : f.applique(pValeur);
    }

    /**
     * @return the pixel coordinate (x for a horizontal axis, y for a vertical one) of pValeur in the
     *         drawing rectangle; not finite when the scale cannot map the value
     */
    public double valToPix(final double pValeur) {
        final Rectangle r = fRepere.getDessin().rectangle();
        final double a = echelle(fMin);
        final double b = echelle(fMax);
        double t = a == b ? 0.5 : (echelle(pValeur) - a) / (b - a);
        if (fSens == Sens.INDIRECT) {
            t = 1 - t;
        }
        return fHorizontal ? r.x + t * r.width : r.y + r.height - t * r.height;
    }

    /**
     * @return the value at the pixel coordinate pPixel (the inverse of valToPix)
     */
    public double pixToVal(final double pPixel) {
        final Rectangle r = fRepere.getDessin().rectangle();
        double t = fHorizontal ? (pPixel - r.x) / Math.max(1, r.width) : (r.y + r.height - pPixel) / Math.max(1, r.height);
        if (fSens == Sens.INDIRECT) {
            t = 1 - t;
        }
        final double a = echelle(fMin);
        final double v = a + t * (echelle(fMax) - a);
        return fFonction == null ? v : fFonction.inverse(v);
    }

    /**
     * Fits the range to the data range [pMin, pMax] (NaN when there are no data), widened by the
     * fraction pMarge of the range (in scale units) without crossing 0 when the data do not, then
     * to the minimal interval and, if asked, to round tick values.
     */
    void ajuste(final double pMin, final double pMax, final double pMarge) {
        double min = pMin;
        double max = pMax;
        if (Double.isNaN(min) || Double.isNaN(max)) {
            if (Double.isNaN(fMiniA)) {
                return;
            }
            min = fMiniA;
            max = fMiniB;
        }
        final FonctionEchelle f = fFonction;
        double a = echelle(min);
        double b = echelle(max);
        if (a == b) {
            final double d = a == 0 ? 1 : Math.abs(a) * 0.1;
            a -= d;
            b += d;
        } else if (pMarge > 0) {
            final double d = (b - a) * pMarge;
            a -= d;
            b += d;
        }
        min = f == null ? a : f.inverse(a);
        max = f == null ? b : f.inverse(b);
        if (f == null && pMin >= 0 && min < 0) {
            min = 0;
        }
        if (f == null && pMax <= 0 && max > 0) {
            max = 0;
        }
        if (!Double.isNaN(fMiniA)) {
            min = Math.min(min, fMiniA);
            max = Math.max(max, fMiniB);
        }
        if (fGraduation.isValeursRondes() && f == null) {
            final double pas = Graduation.pasRond(max - min, 5);
            min = Math.floor(min / pas) * pas;
            max = Math.ceil(max / pas) * pas;
        }
        fMin = min;
        fMax = max;
    }
}
