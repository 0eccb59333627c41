// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A set of points drawn in a {@link Repere}: name, colour, visibility, and its points as (x, y)
 * pairs for autoscaling and export. A series is drawn when it is both active and visible; it is
 * listed in the chart's control area when it is active and visible in the menu.
 */
public abstract class Serie {
    private volatile String fNom;
    private volatile Color fCouleur = Color.BLUE;
    private volatile boolean fVisible = true;
    private volatile boolean fVisibleInMenu = true;
    private volatile boolean fCursorable = true;
    private volatile boolean fActive = true;

    protected Serie(final String pNom) {
        fNom = pNom;
    }

    public String getNom() {
        return fNom;
    }

    public void setNom(final String pNom) {
        fNom = pNom;
    }

    /**
     * @return the name shown in the legend and the control area
     */
    public String getNomLegende() {
        return getNom();
    }

    public Color getCouleur() {
        return fCouleur;
    }

    public void setCouleur(final Color pCouleur) {
        fCouleur = pCouleur;
    }

    public boolean isVisible() {
        return fVisible;
    }

    public void setVisible(final boolean pVisible) {
        fVisible = pVisible;
    }

    public boolean isVisibleInMenu() {
        return fVisibleInMenu;
    }

    public void setVisibleInMenu(final boolean pVisibleInMenu) {
        fVisibleInMenu = pVisibleInMenu;
    }

    /**
     * @return whether the cursor shows the values of this series
     */
    public boolean isCursorable() {
        return fCursorable;
    }

    public void setCursorable(final boolean pCursorable) {
        fCursorable = pCursorable;
    }

    public boolean isActive() {
        return fActive;
    }

    public void setActive(final boolean pActive) {
        fActive = pActive;
    }

    /**
     * @return whether the series is drawn
     */
    public boolean isDessinee() {
        return isActive() && isVisible();
    }

    public abstract int size();

    public abstract double getX(int pIndex);

    public abstract double getY(int pIndex);

    /**
     * Draws the series in pRepere.
     */
    public abstract void dessine(Graphics2D pG, Repere pRepere);

    /**
     * Draws the legend symbol of the series in the box (pX, pY, pWidth, pHeight).
     */
    public abstract void dessineLegende(Graphics2D pG, int pX, int pY, int pWidth, int pHeight);

    /**
     * @return {xMin, xMax, yMin, yMax} over the finite points whose x lies in [pXMin, pXMax], NaN
     *         when there is none; on a logarithmic axis (pXLog, pYLog) only positive values count
     */
    public double[] getBornes(final double pXMin, final double pXMax, final boolean pXLog, final boolean pYLog) {
        final double[] b = {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
        final int n = size();
        for (int i = 0; i < n; i++) {
            accumule(b, getX(i), getY(i), pXMin, pXMax, pXLog, pYLog);
        }
        return b;
    }

    /**
     * Widens the bounds pBornes {xMin, xMax, yMin, yMax} to the point (pX, pY) when it counts.
     */
    protected static void accumule(final double[] pBornes, final double pX, final double pY, final double pXMin, final double pXMax,
            final boolean pXLog, final boolean pYLog) {
        if (Double.isFinite(pX) && Double.isFinite(pY) && pX >= pXMin && pX <= pXMax && (!pXLog || pX > 0) && (!pYLog || pY > 0)) {
            pBornes[0] = Double.isNaN(pBornes[0]) ? pX : Math.min(pBornes[0], pX);
            pBornes[1] = Double.isNaN(pBornes[1]) ? pX : Math.max(pBornes[1], pX);
            pBornes[2] = Double.isNaN(pBornes[2]) ? pY : Math.min(pBornes[2], pY);
            pBornes[3] = Double.isNaN(pBornes[3]) ? pY : Math.max(pBornes[3], pY);
        }
    }
}
