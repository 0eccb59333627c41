/*
 * Draws a horizontal band on a chart. The area between the vertical-axis values fMin and fMax is
 * filled across the whole horizontal axis range, and when a stroke is set both edges are outlined.
 * The band reports fMin and fMax as its vertical extent, and its legend is a rectangle in the
 * colour from getColor().
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Axe;
import fr.dbe.graphique.Fond;
import fr.dbe.graphique.Repere;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class BandeHorizontale extends Fond {
    private final double fMin;
    private final double fMax;

    public BandeHorizontale(final String pNom, final double pMin, final double pMax, final Color pColor, final Color pFillColor) {
        super(pNom);
        this.fMin = pMin;
        this.fMax = pMax;
        this.fColor = pColor;
        fFillColor = pFillColor;
    }

    @Override
    public void dessine(final Graphics pG, final Repere pRepere) {
        // An inverted band (fMin greater than fMax) draws nothing. The caller's colour is saved so
        // it can be put back after painting.
        if (fVisible && fMin <= fMax) {
            final Color oldColor = pG.getColor();

            final Axe axeH = pRepere.getAxeH();
            final Axe axeV = pRepere.getAxeV();
            final int y0 = (int) axeV.valToPix(fMin);
            final int y1 = (int) axeV.valToPix(fMax);
            final int x0 = (int) axeH.valToPix(axeH.getMin());
            final int x1 = (int) axeH.valToPix(axeH.getMax());

            pG.setColor(fFillColor);
            // The rectangle starts at y1 (fMax) and is y0 - y1 + 1 tall, so it has a positive
            // height only when fMax maps to a smaller pixel row than fMin; e.g. y1 = 40, y0 = 100
            // gives a 61-pixel fill.
            pG.fillRect(x0, y1, x1 - x0 + 1, y0 - y1 + 1);
            if (fStroke != null) {
                final Stroke oldStroke = ((Graphics2D) pG).getStroke();
                pG.setColor(fColor);
                ((Graphics2D) pG).setStroke(fStroke);
                pG.drawLine(x0, y0, x1, y0);
                pG.drawLine(x0, y1, x1, y1);
                ((Graphics2D) pG).setStroke(oldStroke);
            }

            // Restores the caller's colour so later drawing on the same Graphics is unaffected.
            pG.setColor(oldColor);
        }
    }

    @Override
    public double getYMax() {
        return fMax;
    }

    @Override
    public double getYMin() {
        return fMin;
    }

    @Override
    public void dessineLegende(final Graphics2D pGraphics2d, final int pWidth, final int pHeight) {
        pGraphics2d.setColor(getColor());
        pGraphics2d.fillRect(0, 0, pWidth, pHeight);
    }
}
