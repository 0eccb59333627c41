// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A scatter of freely placed points, each drawing its own marker.
 */
public class NuageDePoint extends Serie {
    private final List<PointGraphique> fPoints = new ArrayList<>();

    public NuageDePoint(final String pNom) {
        super(pNom);
    }

    public void ajouterPoint(final PointGraphique pPoint) {
        synchronized (fPoints) {
            fPoints.add(pPoint);
        }
    }

    public void clear() {
        synchronized (fPoints) {
            fPoints.clear();
        }
    }

    /**
     * @return a copy of the points
     */
    public List<PointGraphique> getPoints() {
        synchronized (fPoints) {
            return new ArrayList<>(fPoints);
        }
    }

    @Override
    public int size() {
        synchronized (fPoints) {
            return fPoints.size();
        }
    }

    @Override
    public double getX(final int pIndex) {
        synchronized (fPoints) {
            return fPoints.get(pIndex).getX();
        }
    }

    @Override
    public double getY(final int pIndex) {
        synchronized (fPoints) {
            return fPoints.get(pIndex).getY();
        }
    }

    @Override
    public double[] getBornes(final double pXMin, final double pXMax, final boolean pXLog, final boolean pYLog) {
        final double[] b = {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
        for (final PointGraphique p : getPoints()) {
            accumule(b, p.getX(), p.getY(), pXMin, pXMax, pXLog, pYLog);
        }
        return b;
    }

    @Override
    public void dessine(final Graphics2D pG, final Repere pRepere) {
        for (final PointGraphique p : getPoints()) {
            p.dessine(pG, pRepere);
        }
    }

    /**
     * Draws the symbol of the first point, or a dot of the series colour when there is none.
     */
    @Override
    public void dessineLegende(final Graphics2D pG, final int pX, final int pY, final int pWidth, final int pHeight) {
        final List<PointGraphique> points = getPoints();
        if (points.isEmpty()) {
            pG.setColor(getCouleur());
            pG.fillOval(pX + pWidth / 2 - 3, pY + pHeight / 2 - 3, 7, 7);
        } else {
            points.get(0).dessineLegende(pG, pX, pY, pWidth, pHeight);
        }
    }
}
