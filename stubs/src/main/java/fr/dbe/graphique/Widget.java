// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Something painted over a {@link JDessinGraphique} (title, legend, text label): visibility, font,
 * text colour and the transparency of its white background (1 = no background).
 */
public abstract class Widget {
    private volatile boolean fVisible = true;
    private volatile Font fFont;
    private volatile Color fCouleurTexte = Color.BLACK;
    private volatile float fTransparence = 1f;

    protected Widget(final Font pFont) {
        fFont = pFont;
    }

    public boolean isVisible() {
        return fVisible;
    }

    public void setVisible(final boolean pVisible) {
        fVisible = pVisible;
    }

    public Font getFont() {
        return fFont;
    }

    public void setFont(final Font pFont) {
        fFont = pFont;
    }

    public Color getCouleurTexte() {
        return fCouleurTexte;
    }

    public void setCouleurTexte(final Color pCouleur) {
        fCouleurTexte = pCouleur;
    }

    /**
     * @param pTransparence transparency of the background, from 0 (opaque white) to 1 (none)
     */
    public void setTransparence(final float pTransparence) {
        fTransparence = Math.max(0f, Math.min(1f, pTransparence));
    }

    /**
     * Fills pZone with the background.
     */
    protected void peintFond(final Graphics2D pG, final Rectangle pZone) {
        final int alpha = Math.round((1 - fTransparence) * 255);
        if (alpha > 0) {
            pG.setColor(new Color(255, 255, 255, alpha));
            pG.fill(pZone);
        }
    }
}
