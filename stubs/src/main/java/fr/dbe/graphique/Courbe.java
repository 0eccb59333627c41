// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Graphics2D;

import fr.dbe.util.commun.Vecteur;

/**
 * A regularly sampled series: value i lies at x = xMin + i * pas. The values may be replaced from
 * any thread; drawing works on the array current when it starts.
 */
public class Courbe extends Serie implements Activable {
    private volatile double fXMin;
    private final double fPas;
    private volatile double[] fValeurs = new double[0];
    private volatile TypeDessin fTypeDessin = new PolyLigne();

    public Courbe(final String pNom, final double pXMin, final double pPas) {
        super(pNom);
        fXMin = pXMin;
        fPas = pPas;
    }

    public double getXMin() {
        return fXMin;
    }

    public void setXMin(final double pXMin) {
        fXMin = pXMin;
    }

    public double getPas() {
        return fPas;
    }

    public TypeDessin getTypeDessin() {
        return fTypeDessin;
    }

    public void setTypeDessin(final TypeDessin pTypeDessin) {
        fTypeDessin = pTypeDessin;
    }

    /**
     * Kept for the callers; this stand-in exports no labels of its own.
     */
    public void setOutputLabel(final String pOutputLabel) {
    }

    /**
     * @return a copy of the values
     */
    public Vecteur getValues() {
        return new Vecteur(fValeurs);
    }

    /**
     * Replaces the values by pValeurs itself (not copied); null (an absent input column) empties.
     */
    public void setValuesDirect(final double[] pValeurs) {
        fValeurs = pValeurs == null ? new double[0] : pValeurs;
    }

    public void clearDirect() {
        fValeurs = new double[0];
    }

    @Override
    public int size() {
        return fValeurs.length;
    }

    @Override
    public double getX(final int pIndex) {
        return fXMin + pIndex * fPas;
    }

    @Override
    public double getY(final int pIndex) {
        return fValeurs[pIndex];
    }

    /**
     * @return the value at the abscissa nearest to pX, NaN outside the series
     */
    public double getYAtX(final double pX) {
        final double[] v = fValeurs;
        final long i = Math.round((pX - fXMin) / fPas);
        return i >= 0 && i < v.length ? v[(int) i] : Double.NaN;
    }

    @Override
    public void dessine(final Graphics2D pG, final Repere pRepere) {
        final double[] v = fValeurs;
        if (v.length > 0) {
            fTypeDessin.dessine(pG, this, pRepere, v);
        }
    }

    @Override
    public void dessineLegende(final Graphics2D pG, final int pX, final int pY, final int pWidth, final int pHeight) {
        fTypeDessin.dessineLegende(pG, this, pX, pY, pWidth, pHeight);
    }

    @Override
    public double[] getBornes(final double pXMin, final double pXMax, final boolean pXLog, final boolean pYLog) {
        // Same as Serie.getBornes, on one snapshot of the values.
        final double[] v = fValeurs;
        final double[] b = {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
        for (int i = 0; i < v.length; i++) {
            accumule(b, fXMin + i * fPas, v[i], pXMin, pXMax, pXLog, pYLog);
        }
        return b;
    }
}
