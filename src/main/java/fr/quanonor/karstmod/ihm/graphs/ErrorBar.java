/*
 * A chart point drawn as a filled disc of diameter fDiametre at (x, y), with a vertical bar from
 * fYMin to fYMax capped by horizontal ticks fWidth pixels wide. Every position is converted to
 * pixels through the frame's axes, and nothing is drawn when the point's own pixel row is not
 * finite. The legend shows only the disc.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.PointGraphique;
import fr.dbe.graphique.Repere;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class ErrorBar extends PointGraphique {
    private final double fYMin;
    private final double fYMax;
    private int fDiametre;
    private final int fWidth;

    public ErrorBar(final double pYMin, final double pY, final double pYMax, final double pX, final int pWidth, final int pDiametre) {
        super(pX, pY);
        this.fYMin = pYMin;
        this.fYMax = pYMax;
        this.fDiametre = pDiametre;
        this.fWidth = pWidth;
    }

    /**
     * Dessine le point et sa barre d'erreur (trait vertical de fYMin à fYMax
     * terminé par deux traits horizontaux).
     */
    @Override
    public void dessine(final Graphics pG, final Repere pRepere) {
        pG.setColor(getCouleur());

        final double yPixVal = pRepere.getAxeV().valToPix(y);
        final int yPix = (int) yPixVal;
        final int yMinPix = (int) pRepere.getAxeV().valToPix(fYMin);
        final int yMaxPix = (int) pRepere.getAxeV().valToPix(fYMax);
        final int xPix = (int) pRepere.getAxeH().valToPix(x);

        // Only the pixel row of the centre value is tested here; the bar ends are used as cast
        // above.
        if (Double.isFinite(yPixVal)) {
            // Integer halving centres the disc: with fDiametre 7, its box starts 3 pixels left of
            // and above the centre.
            pG.fillOval(xPix - fDiametre / 2, yPix - fDiametre / 2, fDiametre, fDiametre);

            pG.drawLine(xPix, yMinPix, xPix, yMaxPix);
            ((Graphics2D) pG).setStroke(new BasicStroke(2F));
            // The caps are drawn with a 2-pixel stroke, and a 1-pixel stroke is set afterwards.
            pG.drawLine(xPix - fWidth / 2, yMinPix, xPix + fWidth / 2, yMinPix);
            pG.drawLine(xPix - fWidth / 2, yMaxPix, xPix + fWidth / 2, yMaxPix);
            ((Graphics2D) pG).setStroke(new BasicStroke(1F));
        }
    }

    public int getDiametre() {
        return fDiametre;
    }

    public void setDiametre(final int pDiametre) {
        fDiametre = pDiametre;
    }

    @Override
    public void dessineLegende(final Graphics2D pGraphics2d, final int x, final int y, final int pWidth, final int pHeight) {
        pGraphics2d.setColor(getCouleur());
        // The legend disc is pHeight wide, centred horizontally on x, with its top at y.
        pGraphics2d.fillOval(x - pHeight / 2, y, pHeight, pHeight);
    }
}
