package fr.dbe.graphique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class JPanneauGraphiqueTest {

    private static BufferedImage rendu(final JPanneauGraphique pPanneau, final int pWidth, final int pHeight) {
        pPanneau.setSize(pWidth, pHeight);
        pPanneau.doLayout();
        pPanneau.getDessin().doLayout();
        final BufferedImage image = new BufferedImage(pWidth, pHeight, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        pPanneau.paint(g);
        g.dispose();
        return image;
    }

    @Test
    void courbePaintedWhereRepereMapsItsPoints() {
        final JPanneauGraphique panneau = new JPanneauGraphique("test");
        panneau.setControleVisible(false);
        final Courbe courbe = new Courbe("c", 0, 1);
        courbe.setValuesDirect(new double[] {1, 4, 2, 5});
        courbe.setCouleur(Color.RED);
        courbe.getTypeDessin().setStroke(new BasicStroke(5f));
        panneau.ajouterSerie(0, courbe);
        panneau.ajuster();

        final BufferedImage image = rendu(panneau, 400, 300);
        final Repere repere = panneau.getRepere(0);
        final int dx = panneau.getDessin().getX();
        final int dy = panneau.getDessin().getY();
        for (int i = 0; i < courbe.size(); i++) {
            final int x = (int) Math.round(repere.getAxeH().valToPix(courbe.getX(i))) + dx;
            final int y = (int) Math.round(repere.getAxeV().valToPix(courbe.getY(i))) + dy;
            // The stroke is 5 px wide, so the pixel one step inside the plot is fully painted.
            final int xi = i == 0 ? x + 1 : i == courbe.size() - 1 ? x - 1 : x;
            assertEquals(Color.RED.getRGB(), image.getRGB(xi, y), "point " + i + " at " + xi + "," + y);
        }
        // Well below the segment from (0, 1) to (1, 4) there is no curve.
        final int x = (int) Math.round(repere.getAxeH().valToPix(0.5)) + dx;
        final int y = (int) Math.round(repere.getAxeV().valToPix(1.2)) + dy;
        assertNotEquals(Color.RED.getRGB(), image.getRGB(x, y));
    }

    @Test
    void ajusterFitsAxesToDrawnData() {
        final JPanneauGraphique panneau = new JPanneauGraphique("test");
        final Courbe courbe = new Courbe("c", 10, 2);
        courbe.setValuesDirect(new double[] {-3, Double.NaN, 7, 4});
        panneau.ajouterSerie(0, courbe);
        final Courbe inactive = new Courbe("i", 0, 1);
        inactive.setValuesDirect(new double[] {1000, -1000});
        inactive.setActive(false);
        panneau.ajouterSerie(0, inactive);
        panneau.getRepere(0).ajouteFond(new LigneHorizontale("ref", 9));

        panneau.ajuster();

        final Axe axeH = panneau.getRepere(0).getAxeH();
        final Axe axeV = panneau.getRepere(0).getAxeV();
        assertEquals(10, axeH.getMin());
        assertEquals(16, axeH.getMax());
        // The vertical range covers the values -3..7 and the reference line at 9, with a margin.
        assertTrue(axeV.getMin() <= -3 && axeV.getMin() > -5, "min " + axeV.getMin());
        assertTrue(axeV.getMax() >= 9 && axeV.getMax() < 11, "max " + axeV.getMax());
    }
}
