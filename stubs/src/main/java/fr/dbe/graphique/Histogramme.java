// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Bars from 0 (or the nearest bound of the vertical axis) to each value, over [x, x + pas]. The
 * fill colour comes from {@link #getFillColor(double)}, the outline from
 * {@link #getColor(Serie, double)}.
 */
public class Histogramme extends TypeDessin {
    private Color fCouleurSerie = Color.BLUE;

    public Histogramme(final PositionBarreHistogramme pPosition) {
    }

    /**
     * @return the fill colour of a bar of value pY: the series colour, half transparent
     */
    protected Color getFillColor(final double pY) {
        return new Color(fCouleurSerie.getRed(), fCouleurSerie.getGreen(), fCouleurSerie.getBlue(), 128);
    }

    @Override
    protected void dessine(final Graphics2D pG, final Courbe pCourbe, final Repere pRepere, final double[] pValeurs) {
        fCouleurSerie = pCourbe.getCouleur();
        final Axe axeH = pRepere.getAxeH();
        final Axe axeV = pRepere.getAxeV();
        final double base = axeV.valToPix(Math.max(axeV.getMin(), Math.min(axeV.getMax(), 0)));
        pG.setStroke(getStroke());
        final int fin = fin(pCourbe, pRepere, pValeurs.length);
        for (int i = debut(pCourbe, pRepere, pValeurs.length); i < fin; i++) {
            final double g = pCourbe.getX(i);
            final double x0 = axeH.valToPix(g);
            final double x1 = axeH.valToPix(g + pCourbe.getPas());
            final double y = axeV.valToPix(pValeurs[i]);
            if (!Double.isFinite(x0) || !Double.isFinite(x1) || !Double.isFinite(y) || !Double.isFinite(base)) {
                continue;
            }
            final Rectangle2D.Double barre = new Rectangle2D.Double(Math.min(x0, x1), Math.min(y, base), Math.abs(x1 - x0),
                    Math.abs(base - y));
            pG.setColor(getFillColor(pValeurs[i]));
            pG.fill(barre);
            if (barre.width >= 3) {
                pG.setColor(getColor(pCourbe, pValeurs[i]));
                pG.draw(barre);
            }
        }
    }

    @Override
    protected void dessineLegende(final Graphics2D pG, final Courbe pCourbe, final int pX, final int pY, final int pWidth, final int pHeight) {
        fCouleurSerie = pCourbe.getCouleur();
        pG.setColor(getFillColor(1));
        pG.fillRect(pX, pY + 1, pWidth, pHeight - 2);
        pG.setColor(getColor(pCourbe, 1));
        pG.drawRect(pX, pY + 1, pWidth, pHeight - 2);
    }
}
