// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/**
 * A band filled between this curve and a lower curve sampled on the same abscissas, outlined by
 * this curve as a polyline. Non-finite values split the band.
 */
public class Surface extends PolyLigne {
    private final Courbe fBas;
    private final Color fCouleurFond;

    public Surface(final Courbe pBas, final Color pCouleurFond) {
        fBas = pBas;
        fCouleurFond = pCouleurFond;
    }

    @Override
    protected void dessine(final Graphics2D pG, final Courbe pCourbe, final Repere pRepere, final double[] pValeurs) {
        final Axe axeH = pRepere.getAxeH();
        final Axe axeV = pRepere.getAxeV();
        final int n = pValeurs.length;
        final int fin = fin(pCourbe, pRepere, n);
        pG.setColor(fCouleurFond);
        int i = debut(pCourbe, pRepere, n);
        while (i < fin) {
            // One polygon per run of points where both curves are finite.
            final int d = i;
            while (i < fin && finis(pCourbe, pRepere, pValeurs, i)) {
                i++;
            }
            if (i - d > 1) {
                final Path2D.Double poly = new Path2D.Double();
                poly.moveTo(axeH.valToPix(pCourbe.getX(d)), axeV.valToPix(pValeurs[d]));
                for (int j = d + 1; j < i; j++) {
                    poly.lineTo(axeH.valToPix(pCourbe.getX(j)), axeV.valToPix(pValeurs[j]));
                }
                for (int j = i - 1; j >= d; j--) {
                    poly.lineTo(axeH.valToPix(pCourbe.getX(j)), axeV.valToPix(fBas.getYAtX(pCourbe.getX(j))));
                }
                poly.closePath();
                pG.fill(poly);
            }
            i++;
        }
        super.dessine(pG, pCourbe, pRepere, pValeurs);
    }

    private boolean finis(final Courbe pCourbe, final Repere pRepere, final double[] pValeurs, final int pI) {
        return Double.isFinite(pRepere.getAxeH().valToPix(pCourbe.getX(pI))) && Double.isFinite(pRepere.getAxeV().valToPix(pValeurs[pI]))
                && Double.isFinite(pRepere.getAxeV().valToPix(fBas.getYAtX(pCourbe.getX(pI))));
    }

    @Override
    protected void dessineLegende(final Graphics2D pG, final Courbe pCourbe, final int pX, final int pY, final int pWidth, final int pHeight) {
        pG.setColor(fCouleurFond);
        pG.fillRect(pX, pY + 1, pWidth, pHeight - 2);
        super.dessineLegende(pG, pCourbe, pX, pY, pWidth, pHeight);
    }
}
