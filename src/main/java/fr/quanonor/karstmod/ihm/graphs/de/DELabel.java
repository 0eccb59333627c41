package fr.quanonor.karstmod.ihm.graphs.de;

import fr.dbe.graphique.VerticalLabel;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import javax.swing.SwingConstants;

/**
 * The extension of a {@link VerticalLabel} in which multiline text is enabled.
 * <p>
 * Used in the implementation of {@link HorizontalColorBar}.
 * </p>
 */
public class DELabel
    extends VerticalLabel
{

  /**
   * Constructor.
   *
   * @param pText the text (multi-line possible)
   * @param pRotate the rotation
   */
  public DELabel(
      final String pText,
      final int pRotate
  )
  {
    setText(pText);
    setOpaque(false);
    setHorizontalAlignment(SwingConstants.HORIZONTAL);
    setRotation(pRotate);
  }

  /**
   * Compute the label (multi-line) bounds.
   *
   * @param g Graphics2D to be used
   *
   * @return the bounds of this label into a {@link Dimension}
   */
  public Dimension getBounds(
      final Graphics2D g
  )
  {
    // The colour and font are taken from g, so the measured size matches how the label is painted.
    final FontMetrics fm=g.getFontMetrics();
    setForeground(g.getColor());
    setFont(g.getFont());
    double maxWidth=0.0;
    double height=0.0;
    // Rows are split on "<br/>" and measured with tags stripped. The width is the widest row and
    // the height is the sum of the rows. For example, rows 40 and 55 px wide and 12 px high give
    // 59 x 24.
    for (final var row: getText().split("<br/>")) {
      // remove HTML tags and compute bounds
      final var s=row.replaceAll("<[^>]*>", "");
      final var textbounds=fm.getStringBounds(s, g);
      maxWidth=Math.max(maxWidth, textbounds.getWidth());
      height+=textbounds.getHeight();
    }
    // Adds a 4 px width margin. Fractions are truncated.
    return new Dimension((int)maxWidth + 4, (int)height);
  }

  /**
   * Draw this label (multi-line) with its bounds.
   *
   * @param g Graphics2D to be used
   * @param x the x coordinate where draw the text (bounds)
   * @param y the y coordinate where draw the text (bounds)
   */
  public void draw(
      final Graphics2D g,
      final int x,
      final int y
  )
  {
    // The size is recomputed on every draw, so changes to text or font are followed.
    setSize(getBounds(g));
    // The label is painted at (x, y), and g is then shifted back to its previous origin.
    g.translate(x, y); // avoid to use relative position
    update(g);
    g.translate(-x, -y); // restore previous context
  }

}
