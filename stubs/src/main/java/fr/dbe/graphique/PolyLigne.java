// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * A polyline through the points, in the series colour; non-finite values break the line.
 */
public class PolyLigne extends TypeDessin {
    public PolyLigne() {
    }

    @Override
    protected void dessine(final Graphics2D pG, final Courbe pCourbe, final Repere pRepere, final double[] pValeurs) {
        final Axe axeH = pRepere.getAxeH();
        final Axe axeV = pRepere.getAxeV();
        final Path2D.Double chemin = new Path2D.Double();
        boolean leve = true;
        final int fin = fin(pCourbe, pRepere, pValeurs.length);
        for (int i = debut(pCourbe, pRepere, pValeurs.length); i < fin; i++) {
            final double x = axeH.valToPix(pCourbe.getX(i));
            final double y = axeV.valToPix(pValeurs[i]);
            if (!Double.isFinite(x) || !Double.isFinite(y)) {
                leve = true;
            } else if (leve) {
                chemin.moveTo(x, y);
                chemin.lineTo(x, y);
                leve = false;
            } else {
                chemin.lineTo(x, y);
            }
        }
        pG.setColor(pCourbe.getCouleur());
        pG.setStroke(getStroke());
        pG.draw(chemin);
    }
}
