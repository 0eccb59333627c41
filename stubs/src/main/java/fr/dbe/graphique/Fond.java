// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * A background layer of a {@link Repere}, drawn before the series. Its vertical extent takes part
 * in autoscaling when {@link #hasYMinMax()} is true and the bounds are finite.
 */
public abstract class Fond {
    protected String fNom;
    protected Color fColor = Color.GRAY;
    protected Color fFillColor = new Color(200, 200, 200, 80);
    protected Stroke fStroke = new BasicStroke(1f);
    protected boolean fVisible = true;
    private boolean fVisibleInMenu = true;

    public Fond(final String pNom) {
        fNom = pNom;
    }

    public String getNom() {
        return fNom;
    }

    public Color getColor() {
        return fColor;
    }

    public void setColor(final Color pColor) {
        fColor = pColor;
    }

    public void setFillColor(final Color pFillColor) {
        fFillColor = pFillColor;
    }

    public void setStroke(final Stroke pStroke) {
        fStroke = pStroke;
    }

    public boolean isVisibleInMenu() {
        return fVisibleInMenu;
    }

    public void setVisibleInMenu(final boolean pVisibleInMenu) {
        fVisibleInMenu = pVisibleInMenu;
    }

    public boolean isVisible() {
        return fVisible;
    }

    public void setVisible(final boolean pVisible) {
        fVisible = pVisible;
    }

    public abstract void dessine(Graphics pG, Repere pRepere);

    /**
     * Draws the legend symbol in the box (0, 0, pWidth, pHeight).
     */
    public abstract void dessineLegende(Graphics2D pG, int pWidth, int pHeight);

    public boolean hasYMinMax() {
        return true;
    }

    public double getYMin() {
        return Double.NaN;
    }

    public double getYMax() {
        return Double.NaN;
    }

    /**
     * Draws the segment between two points given in values, if both map to finite pixels.
     */
    protected void trace(final Graphics pG, final Repere pRepere, final double pX0, final double pY0, final double pX1, final double pY1) {
        final double x0 = pRepere.getAxeH().valToPix(pX0);
        final double y0 = pRepere.getAxeV().valToPix(pY0);
        final double x1 = pRepere.getAxeH().valToPix(pX1);
        final double y1 = pRepere.getAxeV().valToPix(pY1);
        if (fVisible && Double.isFinite(x0) && Double.isFinite(y0) && Double.isFinite(x1) && Double.isFinite(y1)) {
            final Graphics2D g = (Graphics2D) pG;
            final Stroke ancien = g.getStroke();
            g.setColor(fColor);
            g.setStroke(fStroke);
            g.drawLine((int) Math.round(x0), (int) Math.round(y0), (int) Math.round(x1), (int) Math.round(y1));
            g.setStroke(ancien);
        }
    }

    /**
     * Legend of the reference lines: a short line of the line colour.
     */
    protected void dessineLegendeLigne(final Graphics2D pG, final int pWidth, final int pHeight) {
        pG.setColor(fColor);
        pG.setStroke(fStroke);
        pG.drawLine(0, pHeight / 2, pWidth, pHeight / 2);
    }
}
