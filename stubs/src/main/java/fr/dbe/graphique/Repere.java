// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A coordinate frame of a {@link JDessinGraphique}: a horizontal and a vertical axis with their
 * grids, backgrounds and series. All frames of a drawing share its drawing rectangle. An invisible
 * frame draws neither axes nor grids, but still draws its backgrounds and series.
 */
public class Repere {
    /** Fraction of the data range added above and below by autoscaling. */
    private static final double MARGE_V = 0.05;
    private final JDessinGraphique fDessin;
    private final Axe fAxeH = new Axe(this, true);
    private final Axe fAxeV = new Axe(this, false);
    private final Quadrillage fQuadrillageH = new Quadrillage();
    private final Quadrillage fQuadrillageV = new Quadrillage();
    private final List<Fond> fFonds = new CopyOnWriteArrayList<>();
    private final List<Serie> fSeries = new CopyOnWriteArrayList<>();
    private volatile boolean fVisible = true;
    private volatile PositionAxeH fPositionH = PositionAxeH.BAS;
    private volatile PositionAxeV fPositionV = PositionAxeV.GAUCHE;
    /** Layout set by the drawing: offsets of the axes from the plot area, width of the vertical tick labels. */
    int fDecalageH;
    int fDecalageV;
    int fLargeurGraduationV;

    Repere(final JDessinGraphique pDessin) {
        fDessin = pDessin;
    }

    public JDessinGraphique getDessin() {
        return fDessin;
    }

    public Axe getAxeH() {
        return fAxeH;
    }

    public Axe getAxeV() {
        return fAxeV;
    }

    public Quadrillage getQuadrillageH() {
        return fQuadrillageH;
    }

    public Quadrillage getQuadrillageV() {
        return fQuadrillageV;
    }

    /**
     * @return the plot area of the drawing, in pixels
     */
    public Rectangle getDrawingRectangle() {
        return fDessin.getDrawingRectangle();
    }

    public void setBornes(final double pXMin, final double pXMax, final double pYMin, final double pYMax) {
        fAxeH.setBornes(pXMin, pXMax);
        fAxeV.setBornes(pYMin, pYMax);
    }

    public void setBornesX(final double pMin, final double pMax) {
        fAxeH.setBornes(pMin, pMax);
    }

    public void setPositionAxes(final PositionAxeH pPositionH, final PositionAxeV pPositionV) {
        fPositionH = pPositionH;
        fPositionV = pPositionV;
    }

    public void setPosAxeH(final PositionAxeH pPosition) {
        fPositionH = pPosition;
    }

    public PositionAxeH getPositionH() {
        return fPositionH;
    }

    public PositionAxeV getPositionV() {
        return fPositionV;
    }

    public boolean isVisible() {
        return fVisible;
    }

    public void setVisible(final boolean pVisible) {
        fVisible = pVisible;
    }

    public void ajouteFond(final Fond pFond) {
        fFonds.add(pFond);
    }

    public List<Fond> getFonds() {
        return fFonds;
    }

    void ajouterSerie(final Serie pSerie) {
        fSeries.add(pSerie);
    }

    void supprimerSerie(final Serie pSerie) {
        fSeries.remove(pSerie);
    }

    /**
     * @return the series of this frame, in drawing order (a snapshot)
     */
    public List<Serie> getSeries() {
        return new ArrayList<>(fSeries);
    }

    /**
     * Fits both axes to the drawn series and the backgrounds that have a vertical extent.
     */
    public void ajuster() {
        final double[] b = bornes(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        fAxeH.ajuste(b[0], b[1], 0);
        ajusteV(b);
    }

    /**
     * Fits the vertical axis to the data inside the current horizontal range.
     */
    public void ajusterPlageCourante() {
        ajusteV(bornes(Math.min(fAxeH.getMin(), fAxeH.getMax()), Math.max(fAxeH.getMin(), fAxeH.getMax())));
    }

    private void ajusteV(final double[] pBornes) {
        double yMin = pBornes[2];
        double yMax = pBornes[3];
        for (final Fond f : fFonds) {
            if (f.isVisible() && f.hasYMinMax()) {
                final double a = f.getYMin();
                final double c = f.getYMax();
                if (Double.isFinite(a) && Double.isFinite(c) && (fAxeV.getFonction() == null || a > 0)) {
                    yMin = Double.isNaN(yMin) ? a : Math.min(yMin, a);
                    yMax = Double.isNaN(yMax) ? c : Math.max(yMax, c);
                }
            }
        }
        fAxeV.ajuste(yMin, yMax, MARGE_V);
    }

    private double[] bornes(final double pXMin, final double pXMax) {
        final double[] b = {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
        for (final Serie s : fSeries) {
            if (s.isDessinee()) {
                final double[] bs = s.getBornes(pXMin, pXMax, fAxeH.getFonction() != null, fAxeV.getFonction() != null);
                for (int i = 0; i < 4; i++) {
                    if (!Double.isNaN(bs[i])) {
                        b[i] = Double.isNaN(b[i]) ? bs[i] : (i % 2 == 0 ? Math.min(b[i], bs[i]) : Math.max(b[i], bs[i]));
                    }
                }
            }
        }
        return b;
    }
}
