// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One series of a {@link GraphiqueRadar}: one value per axis, drawn as a closed polygon.
 */
public class CourbeRadar extends Serie {
    private final List<Double> fValeurs = new CopyOnWriteArrayList<>();
    private volatile GraphiqueRadar fRadar;

    public CourbeRadar(final String pNom, final Color pCouleur) {
        super(pNom);
        setCouleur(pCouleur);
    }

    /**
     * Appends the value of the next axis.
     */
    public void ajoute(final double pValeur) {
        fValeurs.add(pValeur);
    }

    void setRadar(final GraphiqueRadar pRadar) {
        fRadar = pRadar;
    }

    @Override
    public int size() {
        return fValeurs.size();
    }

    /**
     * @return NaN: a radar series has no abscissa, so it takes no part in autoscaling
     */
    @Override
    public double getX(final int pIndex) {
        return Double.NaN;
    }

    @Override
    public double getY(final int pIndex) {
        return fValeurs.get(pIndex);
    }

    @Override
    public void dessine(final Graphics2D pG, final Repere pRepere) {
        final GraphiqueRadar radar = fRadar;
        if (radar == null) {
            return;
        }
        final Path2D.Double poly = new Path2D.Double();
        boolean premier = true;
        for (int i = 0; i < fValeurs.size(); i++) {
            final Point2D p = radar.point(i, fValeurs.get(i));
            if (p == null) {
                continue;
            }
            if (premier) {
                poly.moveTo(p.getX(), p.getY());
                premier = false;
            } else {
                poly.lineTo(p.getX(), p.getY());
            }
        }
        if (premier) {
            return;
        }
        poly.closePath();
        final Color c = getCouleur();
        pG.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 40));
        pG.fill(poly);
        pG.setColor(c);
        pG.setStroke(new BasicStroke(1.5f));
        pG.draw(poly);
    }

    @Override
    public void dessineLegende(final Graphics2D pG, final int pX, final int pY, final int pWidth, final int pHeight) {
        pG.setColor(getCouleur());
        pG.setStroke(new BasicStroke(1.5f));
        pG.drawLine(pX, pY + pHeight / 2, pX + pWidth, pY + pHeight / 2);
    }
}
