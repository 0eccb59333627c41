/*
 * Shades one or more index ranges (Plage) on the horizontal axis. Each range is filled between two
 * heights, given as percentages of the drawing rectangle, and is optionally outlined by its
 * vertical edges. dessine walks a snapshot of the range list and paints each range, while getMin
 * and getMax scan the list for the overall index span. The background gives no vertical extent, so
 * callers check hasYMinMax before getYMin or getYMax, which throw. clone, equals and hashCode work
 * from the two percentages and the range list.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.dbe.graphique.Axe;
import fr.dbe.graphique.Fond;
import fr.dbe.graphique.Repere;
import fr.dbe.util.commun.Plage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

public class FondPlage extends Fond {
    private final List<Plage> fPlages;
    private final double fPcBas;
    private final double fPcHaut;
    /**
     * When true, a range's right edge is placed at the index after getIndiceMax, so the last index
     * gets its full width. Every constructor leaves it true.
     */
    private boolean fFillDroite;

    @Override
    public FondPlage clone() {
        // That constructor adds a (0, 0) range, so the list is cleared before copying. The clone
        // has its own list but shares the Plage objects. fFillDroite is copied as well.
        final FondPlage clone = new FondPlage(fNom, fPcBas, fPcHaut);
        clone.fFillDroite = fFillDroite;
        clone.fColor = fColor;
        clone.fFillColor = fFillColor;
        clone.fStroke = fStroke;
        clone.fVisible = fVisible;
        clone.fPlages.clear();
        clone.fPlages.addAll(fPlages);
        return clone;
    }

    @Override
    public int hashCode() {
        // Mixes the bit patterns of both percentages and the list's hash with prime 31. Colours,
        // stroke, visibility and fFillDroite take no part, just as in equals.
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(fPcBas);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(fPcHaut);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (fPlages == null ? 0 : fPlages.hashCode());
        return result;
    }

    /**
     * Creates a new background with a single (0, 0) period
     *
     * @param pNom Nom du fond.
     * @param pPourcentBas
     * @param pPourcentHaut
     */
    public FondPlage(final String pNom, final double pPourcentBas, final double pPourcentHaut) {
        // The list is a fresh ArrayList, so adding the (0, 0) range touches no caller's list. That
        // range has equal bounds and is skipped when drawing.
        this(pNom, new ArrayList<>(), pPourcentBas, pPourcentHaut);
        fPlages.add(new Plage(0, 0));
    }

    public FondPlage(final String pNom) {
        // Starts with no ranges and covers the full height, 0 to 100 percent.
        this(pNom, new ArrayList<>(), 0, 100);
        fFillDroite = true;
    }

    /**
     * Creates a new background focusing a time period
     *
     * @param pNom Nom du fond.
     * @param pPlages plages d'indices à dessiner.
     * @param pPourcentBas position basse, en pourcentage de la hauteur de dessin.
     * @param pPourcentHaut position haute, en pourcentage de la hauteur de dessin.
     */
    public FondPlage(final String pNom, final List<Plage> pPlages, final double pPourcentBas, final double pPourcentHaut) {
        super(pNom);
        // The caller's list is kept as is, so later changes made to it, or through getPlages,
        // appear at the next drawing.
        this.fPlages = pPlages;
        this.fPcBas = pPourcentBas;
        this.fPcHaut = pPourcentHaut;
        fFillDroite = true;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FondPlage other = (FondPlage) obj;
        if (Double.doubleToLongBits(fPcBas) != Double.doubleToLongBits(other.fPcBas)) {
            return false;
        }
        if (Double.doubleToLongBits(fPcHaut) != Double.doubleToLongBits(other.fPcHaut)) {
            return false;
        }
        if (fPlages == null) {
            return other.fPlages == null;
        }
        // When List.equals fails, the lists are compared again element by element, with other's
        // elements as receivers. A difference in size ends the test as unequal.
        if (!fPlages.equals(other.fPlages)) {
            if (fPlages.size() != other.fPlages.size()) {
                return false;
            }
            for (int i = 0; i < fPlages.size(); i++) {
                if (!other.fPlages.get(i).equals(fPlages.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Dessine chacune des plages de ce fond.
     *
     * @param pG le contexte graphique de destination
     * @param pRepere le repère de dessin
     */
    @Override
    public void dessine(final Graphics pG, final Repere pRepere) {
        if (!fVisible) {
            return;
        }
        // Iterating over a snapshot keeps this loop unaffected by changes to fPlages made during
        // the pass.
        for (final Plage plage : new ArrayList<>(fPlages)) {
            dessine(pG, pRepere, plage);
        }
    }

    private void dessine(final Graphics pG, final Repere pRepere, final Plage pPlage) {
        if (!fVisible) {
            return;
        }
        final Axe axeH = pRepere.getAxeH();
        final Color oldColor = pG.getColor();
        final Rectangle drawRect = axeH.getRepere().getDrawingRectangle();

        // A range from Integer.MIN_VALUE to Integer.MAX_VALUE stands for the whole axis. In that
        // case only the outline of the drawing rectangle is drawn, in the fill colour.
        if (pPlage.getIndiceMin() == Integer.MIN_VALUE && pPlage.getIndiceMax() == Integer.MAX_VALUE) {
            pG.setColor(fFillColor);
            pG.drawRect(drawRect.x, drawRect.y, drawRect.width, drawRect.height);
        } else {
            // Empty ranges, such as the default (0, 0), draw nothing. Returning here skips
            // restoring the colour, which has not been changed yet.
            if (pPlage.getIndiceMin() == pPlage.getIndiceMax()) {
                return;
            }
            // Calculs du rectangle intérieur
            final int ybas = (int) drawRect.getMinY();
            final int yhaut = (int) drawRect.getMaxY();
            // Heights are measured from the rectangle's minimum Y: with ybas 20, yhaut 220, fPcBas
            // 10 and fPcHaut 90, y0 = 40 and y1 = 200.
            final int y0 = (int) (ybas + (yhaut - ybas) * fPcBas / 100);
            final int y1 = (int) (ybas + (yhaut - ybas) * fPcHaut / 100);
            final int x0 = (int) axeH.valToPix(pPlage.getIndiceMin());
            // With fFillDroite, the range 3 to 5 ends at the pixel of index 6, so index 5 is
            // covered in full.
            final int x1 = (int) axeH.valToPix(pPlage.getIndiceMax() + (fFillDroite ? 1 : 0));

            // Remplit la plage.
            pG.setColor(fFillColor);
            // min and abs allow fPcBas to be above fPcHaut. The width x1 - x0 - 1 covers columns
            // x0 to x1 - 2.
            pG.fillRect(x0, Math.min(y0, y1), x1 - x0 - 1, Math.abs(y1 - y0));

            // Dessine le contour.
            if (fStroke != null) {
                final Stroke oldStroke = ((Graphics2D) pG).getStroke();
                pG.setColor(fColor);
                ((Graphics2D) pG).setStroke(fStroke);
                pG.drawLine(x0, y0, x0, y1);
                pG.drawLine(x1, y0, x1, y1);
                ((Graphics2D) pG).setStroke(oldStroke);
            }
        }

        pG.setColor(oldColor);
    }

    /**
     * @return the plages
     */
    public List<Plage> getPlages() {
        return fPlages;
    }

    public int getMin() {
        // Returns Integer.MAX_VALUE when there are no ranges.
        int min = Integer.MAX_VALUE;
        for (final Plage p : fPlages) {
            min = Math.min(p.getIndiceMin(), min);
        }
        return min;
    }

    public int getMax() {
        // Returns Integer.MIN_VALUE when there are no ranges.
        int max = Integer.MIN_VALUE;
        for (final Plage p : fPlages) {
            max = Math.max(p.getIndiceMax(), max);
        }
        return max;
    }

    @Override
    public boolean hasYMinMax() {
        // No vertical bounds, so getYMin and getYMax below throw instead of returning a value.
        return false;
    }

    @Override
    public double getYMin() {
        throw new RuntimeException("Should not be called : test hasYMinMax before");
    }

    @Override
    public double getYMax() {
        throw new RuntimeException("Should not be called : test hasYMinMax before");
    }

    @Override
    public void dessineLegende(final Graphics2D pGraphics2d, final int pWidth, final int pHeight) {
        pGraphics2d.setColor(getColor());
        pGraphics2d.fillRect(0, 0, pWidth, pHeight);
    }

    /**
     * @return the fillDroite
     */
    public boolean isFillDroite() {
        return fFillDroite;
    }

    /**
     * @param pFillDroite the fillDroite to set
     */
    public void setFillDroite(final boolean pFillDroite) {
        fFillDroite = pFillDroite;
    }
}
