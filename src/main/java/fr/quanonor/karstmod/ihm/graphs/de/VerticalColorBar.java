/*
 * Draws a vertical colour gradient taken from DECanvas.LUT, with three labels up its right side
 * and a caption beyond them. The caller uses computeWidth to reserve horizontal room for the
 * current font, then calls draw with the same Graphics2D to paint the bar between y0 and y1.
 */
package fr.quanonor.karstmod.ihm.graphs.de;

import fr.dbe.graphique.JDessinGraphique;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class VerticalColorBar
{
	private static final String [] LABELS = {"<0", "0.5", "1" };

	private static final int TIC_WIDTH = 0;
	private final int SPACING = 3;

	private final JDessinGraphique fDessin;
	private final DELabel fCaption;

	public VerticalColorBar(JDessinGraphique pDessin, String pCaption)
	{
		fDessin = pDessin;
		fCaption = new DELabel(pCaption, -1);
	}

	private int barWidth()
	{
		// The bar is one 25th of the drawing's width, clamped to 8..40 pixels; for example 500
		// gives 20, 150 gives 8 (6 clamped up) and 2000 gives 40.
		return Math.max(8, Math.min(40, fDessin.getWidth() / 25 ));
	}

	public int computeWidth(Graphics2D g)
	{
		// This must add up the same pieces that draw lays out horizontally: the bar, the gaps, the
		// widest label and the caption.
		double width = barWidth() + 2*SPACING + TIC_WIDTH + fCaption.getBounds(g).getHeight();
		FontMetrics fm = g.getFontMetrics();
		double maxW = 0;
		for (String label : LABELS)
		{
			Rectangle2D textbounds = fm.getStringBounds(label, g);
			maxW = Math.max(maxW, textbounds.getWidth());
		}
		return (int)(width + maxW);
	}

	public void draw(Graphics2D g, int x, int y0, int y1)
	{
		g.setColor(Color.BLACK);
		int height = y1 - y0;
		// dc maps each pixel row to a LUT index so that the top row uses entry 255 and lower rows
		// use smaller ones; with height 510, dc is 0.5 and row 100 uses entry 255-50=205.
		double dc = (double)255/height;
		int width = barWidth();
		for (int yl=0; yl<height; yl++)
		{
			double [] color = DECanvas.LUT[255 - (int)(yl*dc)];
			// LUT components are scaled from 0..1 to 0..255 and read as red, green, blue and
			// alpha.
			g.setColor(new Color((int)(color[0]*255), (int)(color[1]*255), (int)(color[2]*255), (int)(color[3]*255)));
			g.drawLine(x, y0+yl, x+width, y0+yl);
		}
		g.setColor(Color.BLACK);
		g.drawRect(x, y0, width, height);
		FontMetrics fm = g.getFontMetrics();
		// Labels are spaced evenly from y1 up to y0; with three labels and height 200, dl is 100,
		// so they sit at y1, y1-100 and y0.
		double dl = (double)height/(LABELS.length-1);
		double maxW = 0;
		for (String label : LABELS)
		{
			Rectangle2D textbounds = fm.getStringBounds(label, g);
			maxW = Math.max(maxW, textbounds.getWidth());
		}
		int yl = y1;
		int xl = x+width;
		for (String label : LABELS)
		{
			g.drawLine(xl, yl, xl+TIC_WIDTH, yl);
			Rectangle2D textbounds = fm.getStringBounds(label, g);
			// Adding half the text height moves the baseline down, so the label sits roughly
			// centred on its tick.
			g.drawString(label, xl+TIC_WIDTH+SPACING, (int)(yl + textbounds.getHeight()/2)-2);
			yl -= dl;
		}
		xl += TIC_WIDTH + maxW + SPACING;
		// The caption starts right of the widest label and is centred vertically on the bar.
		fCaption.draw(g, xl, (int)(y0 + (height-fCaption.getBounds(g).getHeight())/2));
	}
}
