package fr.quanonor.karstmod.ihm.graphs.de;

import fr.dbe.graphique.JDessinGraphique;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A horizontal color bar.
 */
public class HorizontalColorBar {

  /**
   * The labels under the bar
   */
  private static final String [] LABELS=new String [] {"<0", "0.5", "1"};
  /**
   * The tic-length (in pixel)
   */
  private static final double TIC_HEIGHT=5.0;
  /**
   * Canvas where draw.
   */
  private final JDessinGraphique fDessin;
  /**
   * Bar caption.
   */
  private final DELabel fCaption;

  /**
   * Constructor.
   *
   * @param pDessin Canvas where draw
   * @param pCaption Bar caption
   */
  public HorizontalColorBar(
      final JDessinGraphique pDessin,
      final String pCaption
  ) {
    fDessin=pDessin;
    fCaption=new DELabel(pCaption, 0);
  }

  /**
   * Compute bar height (bar height + tic + labels + caption).
   *
   * @param g Graphics2D
   *
   * @return The bar height
   */
  public double computeHeight(
      final Graphics2D g
  ) {
    // The bar height is the drawing height / 25, clamped to 15..40 px. For example, 500 px gives
    // 20 and 300 px gives 15. This must match the bar height in draw().
    var height=(double)Math.
        max(15, Math.min(40, fDessin.getHeight() / 25)); // bar
    height+=TIC_HEIGHT; // tic
    final var fm=g.getFontMetrics();
    double maxH=0.0;
    for (final var label: LABELS) {
      final var textbounds=fm.getStringBounds(label, g);
      maxH=Math.max(maxH, textbounds.getHeight());
    }
    // 3 px gap between the tics and the labels.
    height+=maxH + 3.0; // labels
    height+=fCaption.getBounds(g).getHeight(); // caption
    return height;
  }

  /**
   * Draw the bar.
   *
   * @param g Graphics2D
   * @param y The y position of the bar (in pixel)
   */
  public void draw(
      final Graphics2D g,
      double y
  ) {
    g.setColor(Color.BLACK);
    // The bar spans the middle 80% of the drawing, starting 10% in. For example, 1000 px wide
    // gives x 100 to 900.
    var width=(int) (fDessin.getWidth() * 0.8);
    // Maps each pixel column to a LUT index. Since xl < width, the index stays at 254 or below.
    // For example, width 800 gives 799 * 0.31875 = 254.7, truncated to 254.
    final var dc=255.0 / width;
    var x=(int) (fDessin.getWidth() * 0.1);
    // Same clamp as in computeHeight; the two must change together.
    final var height=Math.max(15, Math.min(40, fDessin.getHeight() / 25));
    for (var xl=0; xl < width; xl++) {
      final var color=DECanvas.LUT[(int)(xl*dc)];
      // LUT components are scaled from 0..1 to 0..255. Values outside 0..1 make Color throw
      // IllegalArgumentException.
      g.setColor(new Color(
          (int)(color[0]*255.0),
          (int)(color[1]*255.0),
          (int)(color[2]*255.0),
          (int)(color[3]*255.0)
      ));
      g.drawLine(x + xl, (int) y, x + xl, (int)(y + height));
    }
    g.setColor(Color.BLACK);
    g.drawRect(x, (int) y, width, height);
    final var fm=g.getFontMetrics();
    // Labels are evenly spaced. Three labels give two gaps, so on width 800 they sit at 0, 400 and
    // 800 px from x.
    final var dl=width / ((double) LABELS.length - 1);
    // get max height for labels
    double maxH=0.0;
    for (final var label: LABELS) {
      final var textbounds=fm.getStringBounds(label, g);
      maxH=Math.max(maxH, textbounds.getHeight());
    }
    // draw labels
    final var yL=y + height;
    var xl=x;
    for (final var label: LABELS) {
      g.drawLine(xl, (int) yL, xl, (int)(yL + TIC_HEIGHT));
      final var textbounds=fm.getStringBounds(label, g);
      // Each label is centred under its tic.
      g.drawString(label,
                   (int)(xl - (textbounds.getWidth() / 2.0)),
                   (int)(yL + 2.0 + textbounds.getHeight()));
      // xl is truncated at each step, which can move later tics by a pixel.
      xl=(int)(xl + dl);
    }
    // draw caption
    y=yL + maxH + 4.0;
    // The caption goes 4 px below the tallest label and is centred on the whole drawing width.
    fCaption.draw(g,
                  (int)((fDessin.getWidth()
                         - fCaption.getBounds(g).getWidth()) / 2.0),
                  (int) y);
  }

}
