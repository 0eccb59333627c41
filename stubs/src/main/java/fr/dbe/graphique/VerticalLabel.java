// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.graphique;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

/**
 * A label painted turned by a quarter: rotation -1 turns it anticlockwise (text read upwards), 0
 * leaves it horizontal. Its size is that of the unturned text box; turned, the text covers the box
 * (0, 0, height, width).
 */
public class VerticalLabel extends JLabel {
    private static final long serialVersionUID = 1L;
    private int fRotation;

    public VerticalLabel() {
        super();
    }

    public void setRotation(final int pRotation) {
        fRotation = pRotation;
        repaint();
    }

    @Override
    protected void paintComponent(final Graphics pG) {
        if (fRotation == 0) {
            super.paintComponent(pG);
            return;
        }
        final Graphics2D g = (Graphics2D) pG.create();
        try {
            g.translate(0, getWidth());
            g.rotate(-Math.PI / 2);
            super.paintComponent(g);
        } finally {
            g.dispose();
        }
    }
}
