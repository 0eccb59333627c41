// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * Segments between consecutive points, each coloured by {@link #getColor(Serie, double)} for the
 * mean of its two values; non-finite values leave a gap.
 */
public class Ligne extends TypeDessin {
    public Ligne() {
    }

    @Override
    protected void dessine(final Graphics2D pG, final Courbe pCourbe, final Repere pRepere, final double[] pValeurs) {
        final Axe axeH = pRepere.getAxeH();
        final Axe axeV = pRepere.getAxeV();
        pG.setStroke(getStroke());
        final int fin = fin(pCourbe, pRepere, pValeurs.length);
        for (int i = debut(pCourbe, pRepere, pValeurs.length) + 1; i < fin; i++) {
            final double x0 = axeH.valToPix(pCourbe.getX(i - 1));
            final double y0 = axeV.valToPix(pValeurs[i - 1]);
            final double x1 = axeH.valToPix(pCourbe.getX(i));
            final double y1 = axeV.valToPix(pValeurs[i]);
            if (Double.isFinite(x0) && Double.isFinite(y0) && Double.isFinite(x1) && Double.isFinite(y1)) {
                pG.setColor(getColor(pCourbe, (pValeurs[i - 1] + pValeurs[i]) / 2));
                pG.draw(new Line2D.Double(x0, y0, x1, y1));
            }
        }
    }
}
