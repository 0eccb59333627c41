// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * The reference line y = constant across the whole horizontal range.
 */
public class LigneHorizontale extends Fond {
    private final double fY;

    public LigneHorizontale(final String pNom, final double pY) {
        super(pNom);
        fY = pY;
    }

    @Override
    public void dessine(final Graphics pG, final Repere pRepere) {
        trace(pG, pRepere, pRepere.getAxeH().getMin(), fY, pRepere.getAxeH().getMax(), fY);
    }

    @Override
    public void dessineLegende(final Graphics2D pG, final int pWidth, final int pHeight) {
        dessineLegendeLigne(pG, pWidth, pHeight);
    }

    @Override
    public double getYMin() {
        return fY;
    }

    @Override
    public double getYMax() {
        return fY;
    }
}
