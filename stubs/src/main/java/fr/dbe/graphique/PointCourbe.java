// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A round marker of a given diameter.
 */
public class PointCourbe extends PointGraphique {
    private final int fDiametre;

    public PointCourbe(final double pX, final double pY, final int pDiametre, final Color pCouleur) {
        super(pX, pY);
        fDiametre = pDiametre;
        setCouleur(pCouleur);
    }

    @Override
    public void dessine(final Graphics pG, final Repere pRepere) {
        final double px = pRepere.getAxeH().valToPix(x);
        final double py = pRepere.getAxeV().valToPix(y);
        if (Double.isFinite(px) && Double.isFinite(py)) {
            pG.setColor(getCouleur());
            pG.fillOval((int) Math.round(px - fDiametre / 2.0), (int) Math.round(py - fDiametre / 2.0), fDiametre, fDiametre);
        }
    }

    @Override
    public void dessineLegende(final Graphics2D pG, final int pX, final int pY, final int pWidth, final int pHeight) {
        final int d = Math.min(fDiametre + 2, pHeight);
        pG.setColor(getCouleur());
        pG.fillOval(pX + (pWidth - d) / 2, pY + (pHeight - d) / 2, d, d);
    }
}
