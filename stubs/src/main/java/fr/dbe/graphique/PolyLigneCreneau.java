// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * A step line: value i is held over [x, x + pas] (the only position, DROITE); non-finite values
 * break the line.
 */
public class PolyLigneCreneau extends TypeDessin {
    public PolyLigneCreneau(final PositionBarreHistogramme pPosition) {
    }

    @Override
    protected void dessine(final Graphics2D pG, final Courbe pCourbe, final Repere pRepere, final double[] pValeurs) {
        final Axe axeH = pRepere.getAxeH();
        final Axe axeV = pRepere.getAxeV();
        final Path2D.Double chemin = new Path2D.Double();
        boolean leve = true;
        final int fin = fin(pCourbe, pRepere, pValeurs.length);
        for (int i = debut(pCourbe, pRepere, pValeurs.length); i < fin; i++) {
            final double g = pCourbe.getX(i);
            final double x0 = axeH.valToPix(g);
            final double x1 = axeH.valToPix(g + pCourbe.getPas());
            final double y = axeV.valToPix(pValeurs[i]);
            if (!Double.isFinite(x0) || !Double.isFinite(x1) || !Double.isFinite(y)) {
                leve = true;
                continue;
            }
            if (leve) {
                chemin.moveTo(x0, y);
                leve = false;
            } else {
                chemin.lineTo(x0, y);
            }
            chemin.lineTo(x1, y);
        }
        pG.setColor(pCourbe.getCouleur());
        pG.setStroke(getStroke());
        pG.draw(chemin);
    }
}
