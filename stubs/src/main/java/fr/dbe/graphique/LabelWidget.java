// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A text painted over the plot area. Each anchor places it against the start (0) or the centre (1)
 * of the plot area, shifted by (x, y) pixels.
 */
public class LabelWidget extends Widget {
    private final String fTexte;
    private final int fX;
    private final int fY;
    private volatile int fAncreH;
    private volatile int fAncreV;

    public LabelWidget(final JDessinGraphique pDessin, final String pTexte, final int pX, final int pY) {
        super(pDessin.getFont() == null ? new Font(Font.SANS_SERIF, Font.PLAIN, 12) : pDessin.getFont());
        fTexte = pTexte;
        fX = pX;
        fY = pY;
    }

    public void setHorizontalAnchor(final int pAncre) {
        fAncreH = pAncre;
    }

    public void setVerticalAnchor(final int pAncre) {
        fAncreV = pAncre;
    }

    private static int place(final int pDebut, final int pLongueur, final int pTaille, final int pAncre, final int pDecalage) {
        return (pAncre == 1 ? pDebut + (pLongueur - pTaille) / 2 : pDebut) + pDecalage;
    }

    void dessine(final Graphics2D pG, final JDessinGraphique pDessin, final Rectangle pZone) {
        if (!isVisible() || fTexte == null) {
            return;
        }
        final Dimension d = pDessin.tailleTexte(fTexte, getFont());
        final int x = place(pZone.x, pZone.width, d.width, fAncreH, fX);
        final int y = place(pZone.y, pZone.height, d.height, fAncreV, fY);
        peintFond(pG, new Rectangle(x, y, d.width, d.height));
        pDessin.peintTexte(pG, fTexte, getFont(), getCouleurTexte(), x, y, false);
    }
}
