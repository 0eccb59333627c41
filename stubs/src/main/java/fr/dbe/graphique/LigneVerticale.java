// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * The reference line x = constant across the whole vertical range.
 */
public class LigneVerticale extends Fond {
    private final double fX;

    public LigneVerticale(final String pNom, final double pX) {
        super(pNom);
        fX = pX;
    }

    @Override
    public void dessine(final Graphics pG, final Repere pRepere) {
        trace(pG, pRepere, fX, pRepere.getAxeV().getMin(), fX, pRepere.getAxeV().getMax());
    }

    @Override
    public void dessineLegende(final Graphics2D pG, final int pWidth, final int pHeight) {
        dessineLegendeLigne(pG, pWidth, pHeight);
    }

    @Override
    public boolean hasYMinMax() {
        return false;
    }
}
