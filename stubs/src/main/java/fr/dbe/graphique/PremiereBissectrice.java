// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * The reference line y = x over the visible range.
 */
public class PremiereBissectrice extends Fond {
    public PremiereBissectrice(final String pNom) {
        super(pNom);
    }

    @Override
    public void dessine(final Graphics pG, final Repere pRepere) {
        final double min = Math.max(pRepere.getAxeH().getMin(), pRepere.getAxeV().getMin());
        final double max = Math.min(pRepere.getAxeH().getMax(), pRepere.getAxeV().getMax());
        if (min < max) {
            trace(pG, pRepere, min, min, max, max);
        }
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
