// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A point of a {@link NuageDePoint}; it draws its own marker and legend symbol.
 */
public abstract class PointGraphique {
    protected double x;
    protected double y;
    private Color fCouleur = Color.BLUE;

    public PointGraphique(final double pX, final double pY) {
        x = pX;
        y = pY;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public Color getCouleur() {
        return fCouleur;
    }

    public void setCouleur(final Color pCouleur) {
        fCouleur = pCouleur;
    }

    /**
     * Draws the marker at the position pRepere gives to (x, y).
     */
    public abstract void dessine(Graphics pG, Repere pRepere);

    /**
     * Draws the legend symbol in the box (pX, pY, pWidth, pHeight).
     */
    public abstract void dessineLegende(Graphics2D pG, int pX, int pY, int pWidth, int pHeight);
}
