// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * How a {@link Courbe} is drawn (line, steps, bars, band...).
 */
public abstract class TypeDessin {
    private Stroke fStroke = new BasicStroke(1f);

    public void setStroke(final Stroke pStroke) {
        fStroke = pStroke;
    }

    public Stroke getStroke() {
        return fStroke;
    }

    /**
     * @return the colour of the point of value pY; the series colour by default
     */
    protected Color getColor(final Serie pCourbe, final double pY) {
        return pCourbe.getCouleur();
    }

    /**
     * Draws the values pValeurs of pCourbe, the value i lying at x = xMin + i * pas.
     */
    protected abstract void dessine(Graphics2D pG, Courbe pCourbe, Repere pRepere, double[] pValeurs);

    /**
     * Draws the legend symbol: a short line by default.
     */
    protected void dessineLegende(final Graphics2D pG, final Courbe pCourbe, final int pX, final int pY, final int pWidth, final int pHeight) {
        pG.setColor(pCourbe.getCouleur());
        pG.setStroke(fStroke);
        pG.drawLine(pX, pY + pHeight / 2, pX + pWidth, pY + pHeight / 2);
    }

    /**
     * @return the first index to draw so that the visible x range is covered
     */
    static int debut(final Courbe pCourbe, final Repere pRepere, final int pTaille) {
        final double i = Math.floor((pRepere.getAxeH().getMin() - pCourbe.getXMin()) / pCourbe.getPas()) - 1;
        return (int) Math.max(0, Math.min(pTaille, i));
    }

    /**
     * @return the index after the last one to draw
     */
    static int fin(final Courbe pCourbe, final Repere pRepere, final int pTaille) {
        final double i = Math.ceil((pRepere.getAxeH().getMax() - pCourbe.getXMin()) / pCourbe.getPas()) + 2;
        return (int) Math.max(0, Math.min(pTaille, i));
    }
}
