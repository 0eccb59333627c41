// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * The legend: one row per drawn series and per visible named background listed in the menu, with its symbol and
 * name. It sits at the top right of the plot area unless moved with {@link #deplace(double, double)};
 * {@link #setPosY(int)} and {@link #setDxGauche(int)} shift it. Hidden by default.
 */
public class Legende extends Widget {
    private static final int LARGEUR_SYMBOLE = 20;
    private volatile double fX = Double.NaN;
    private volatile double fY = Double.NaN;
    private volatile boolean fCadre = true;
    private volatile int fPosY = 5;
    private volatile int fDxGauche;

    Legende() {
        super(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        setVisible(false);
        setTransparence(0.2f);
    }

    /**
     * Puts the top left corner of the legend at (pX, pY) in the drawing, kept inside it.
     */
    public void deplace(final double pX, final double pY) {
        fX = pX;
        fY = pY;
    }

    public void setCadre(final boolean pCadre) {
        fCadre = pCadre;
    }

    /**
     * @param pPosY distance from the top of the plot area when the legend was not moved
     */
    public void setPosY(final int pPosY) {
        fPosY = pPosY;
    }

    /**
     * @param pDxGauche horizontal shift of the legend, in pixels
     */
    public void setDxGauche(final int pDxGauche) {
        fDxGauche = pDxGauche;
    }

    void dessine(final Graphics2D pG, final JDessinGraphique pDessin, final Rectangle pZone) {
        if (!isVisible()) {
            return;
        }
        final List<String> noms = new ArrayList<>();
        final List<Object> elements = new ArrayList<>();
        for (final Repere r : pDessin.getReperes()) {
            for (final Fond f : r.getFonds()) {
                if (f.isVisible() && f.isVisibleInMenu() && f.getNom() != null && !f.getNom().isEmpty()) {
                    noms.add(f.getNom());
                    elements.add(f);
                }
            }
            for (final Serie s : r.getSeries()) {
                if (s.isDessinee() && s.isVisibleInMenu() && s.getNomLegende() != null && !s.getNomLegende().isEmpty()) {
                    noms.add(s.getNomLegende());
                    elements.add(s);
                }
            }
        }
        if (noms.isEmpty()) {
            return;
        }
        int largeur = 0;
        int hauteur = 0;
        final int[] hauteurs = new int[noms.size()];
        for (int i = 0; i < noms.size(); i++) {
            final Dimension d = pDessin.tailleTexte(noms.get(i), getFont());
            hauteurs[i] = Math.max(d.height, 10);
            largeur = Math.max(largeur, d.width);
            hauteur += hauteurs[i] + 2;
        }
        largeur += LARGEUR_SYMBOLE + 12;
        hauteur += 4;
        int x = Double.isNaN(fX) ? pZone.x + pZone.width - largeur - 5 : (int) fX;
        int y = Double.isNaN(fY) ? pZone.y + fPosY : (int) fY;
        x = Math.max(0, Math.min(pDessin.getWidth() - largeur - 1, x + fDxGauche));
        y = Math.max(0, Math.min(pDessin.getHeight() - hauteur - 1, y));
        final Rectangle cadre = new Rectangle(x, y, largeur, hauteur);
        peintFond(pG, cadre);
        if (fCadre) {
            pG.setColor(Color.GRAY);
            pG.draw(cadre);
        }
        int yl = y + 3;
        for (int i = 0; i < noms.size(); i++) {
            final Graphics2D g = (Graphics2D) pG.create();
            if (elements.get(i) instanceof Serie) {
                ((Serie) elements.get(i)).dessineLegende(g, x + 4, yl, LARGEUR_SYMBOLE, hauteurs[i]);
            } else {
                g.translate(x + 4, yl);
                ((Fond) elements.get(i)).dessineLegende(g, LARGEUR_SYMBOLE, hauteurs[i]);
            }
            g.dispose();
            pDessin.peintTexte(pG, noms.get(i), getFont(), getCouleurTexte(), x + LARGEUR_SYMBOLE + 8, yl, false);
            yl += hauteurs[i] + 2;
        }
    }
}
