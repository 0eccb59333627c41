// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * A radar (spider) chart: one axis per label, spread clockwise from the top starting at the given
 * angle, all graduated from min (centre) to max (rim). The web has a ring every pas1, with its value
 * written every pas2 along the first axis. The series are {@link CourbeRadar}s, listed in the legend.
 */
public class GraphiqueRadar extends JPanneauGraphique {
    private static final long serialVersionUID = 1L;
    private final String[] fLibelles;
    private final double fAngleDepart;
    private final double fMin;
    private final double fMax;
    private final double fPas1;
    private final double fPas2;
    private volatile double fCentreX;
    private volatile double fCentreY;
    private volatile double fRayon;

    /**
     * @param pTitre title of the chart
     * @param pLibelles labels of the axes
     * @param pAngleDepart angle of the first axis from the top, clockwise, in radians
     * @param pMin value at the centre
     * @param pMax value on the rim
     * @param pPas1 step between the rings of the web
     * @param pPas2 step between the ring values written
     */
    public GraphiqueRadar(final String pTitre, final String[] pLibelles, final double pAngleDepart, final double pMin, final double pMax,
            final double pPas1, final double pPas2) {
        super(pTitre);
        fLibelles = pLibelles.clone();
        fAngleDepart = pAngleDepart;
        fMin = pMin;
        fMax = pMax;
        fPas1 = pPas1;
        fPas2 = pPas2;
        setControleVisible(false);
        setZoomEnabled(false);
        setAdjustEnabled(false);
        setCurseur(false);
        getRepere(0).setVisible(false);
        getRepere(0).ajouteFond(new Toile());
        getDessin().getLegende().setVisible(true);
    }

    /**
     * Replaces the series shown.
     */
    public void setSeries(final CourbeRadar[] pSeries) {
        for (final Serie s : getRepere(0).getSeries()) {
            supprimerSerie(0, s);
        }
        for (final CourbeRadar c : pSeries) {
            c.setRadar(this);
            super.ajouterSerie(0, c);
        }
    }

    /**
     * @return the pixel position of value pValeur on axis pAxe (clamped to the web), null when the
     *         value is not finite
     */
    Point2D point(final int pAxe, final double pValeur) {
        if (!Double.isFinite(pValeur)) {
            return null;
        }
        final double t = Math.max(0, Math.min(1, (pValeur - fMin) / (fMax - fMin)));
        final double a = fAngleDepart + pAxe * 2 * Math.PI / Math.max(1, fLibelles.length);
        return new Point2D.Double(fCentreX + t * fRayon * Math.sin(a), fCentreY - t * fRayon * Math.cos(a));
    }

    /**
     * The web: rings, spokes, axis labels and ring values. It also places the radar in the plot area.
     */
    private final class Toile extends Fond {
        Toile() {
            super("");
            setVisibleInMenu(false);
        }

        @Override
        public void dessine(final Graphics pG, final Repere pRepere) {
            final Graphics2D g = (Graphics2D) pG;
            final Rectangle r = pRepere.getDrawingRectangle();
            final FontMetrics fm = g.getFontMetrics();
            int largeur = 0;
            for (final String l : fLibelles) {
                largeur = Math.max(largeur, fm.stringWidth(l));
            }
            fCentreX = r.getCenterX();
            fCentreY = r.getCenterY();
            fRayon = Math.max(10, Math.min(r.width / 2.0 - largeur - 6, r.height / 2.0 - fm.getHeight() - 4));
            final int n = fLibelles.length;
            g.setColor(new Color(200, 200, 200));
            for (int k = 1; fPas1 > 0 && fMin + k * fPas1 <= fMax + fPas1 * 1e-9; k++) {
                final Path2D.Double anneau = new Path2D.Double();
                for (int i = 0; i < n; i++) {
                    final Point2D p = point(i, fMin + k * fPas1);
                    if (i == 0) {
                        anneau.moveTo(p.getX(), p.getY());
                    } else {
                        anneau.lineTo(p.getX(), p.getY());
                    }
                }
                anneau.closePath();
                g.draw(anneau);
            }
            for (int i = 0; i < n; i++) {
                final Point2D p = point(i, fMax);
                g.setColor(new Color(200, 200, 200));
                g.drawLine((int) fCentreX, (int) fCentreY, (int) p.getX(), (int) p.getY());
                final double a = fAngleDepart + i * 2 * Math.PI / n;
                final double sin = Math.sin(a);
                final double lx = fCentreX + (fRayon + 4) * sin;
                final double ly = fCentreY - (fRayon + 4) * Math.cos(a);
                final int w = fm.stringWidth(fLibelles[i]);
                g.setColor(Color.BLACK);
                g.drawString(fLibelles[i], (int) (Math.abs(sin) < 0.2 ? lx - w / 2.0 : sin > 0 ? lx : lx - w),
                        (int) (ly + (fm.getAscent() - fm.getDescent()) / 2.0 - Math.cos(a) * fm.getAscent() / 2));
            }
            g.setColor(Color.GRAY);
            for (int k = 0; fPas2 > 0 && fMin + k * fPas2 <= fMax + fPas2 * 1e-9; k++) {
                final double v = fMin + k * fPas2;
                final Point2D p = point(0, v);
                g.drawString(String.valueOf(Math.round(v * 1e6) / 1e6), (int) p.getX() + 3, (int) p.getY());
            }
        }

        @Override
        public void dessineLegende(final Graphics2D pG, final int pWidth, final int pHeight) {
            // Not listed: it has no name.
        }

        @Override
        public boolean hasYMinMax() {
            return false;
        }
    }
}
