// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.GroupLayout;

/**
 * The title of a drawing, above the plot area (HTML allowed).
 */
public class Titre extends Widget {
    private volatile String fTexte = "";
    private volatile GroupLayout.Alignment fAlignment = GroupLayout.Alignment.CENTER;

    Titre() {
        super(new Font(Font.SANS_SERIF, Font.BOLD, 14));
    }

    void setTexte(final String pTexte) {
        fTexte = pTexte == null ? "" : pTexte;
    }

    public void setAlignment(final GroupLayout.Alignment pAlignment) {
        fAlignment = pAlignment;
    }

    /**
     * @return the height taken above the plot area, 0 when the title is hidden or empty
     */
    int getHauteur(final JDessinGraphique pDessin) {
        return isVisible() && !fTexte.isEmpty() ? pDessin.tailleTexte(fTexte, getFont()).height + 2 : 0;
    }

    /**
     * Paints the title in the band pZone above the plot area.
     */
    void dessine(final Graphics2D pG, final JDessinGraphique pDessin, final Rectangle pZone) {
        if (getHauteur(pDessin) == 0) {
            return;
        }
        final Dimension d = pDessin.tailleTexte(fTexte, getFont());
        final int x = fAlignment == GroupLayout.Alignment.LEADING ? pZone.x : pZone.x + (pZone.width - d.width) / 2;
        peintFond(pG, new Rectangle(x, pZone.y, d.width, d.height));
        pDessin.peintTexte(pG, fTexte, getFont(), getCouleurTexte(), x, pZone.y, false);
    }
}
