// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

/**
 * The grid lines of one axis (vertical lines for the horizontal axis, horizontal lines for the
 * vertical one), drawn at the ticks of that axis once linked to its graduation.
 */
public class Quadrillage {
    private volatile boolean fVisible = true;
    private volatile boolean fLie;

    /**
     * Draws the grid lines at the ticks of the axis.
     */
    public void linkToGraduation() {
        fLie = true;
    }

    public void setVisible(final boolean pVisible) {
        fVisible = pVisible;
    }

    /**
     * @return whether the grid is drawn
     */
    public boolean isDessine() {
        return fVisible && fLie;
    }
}
