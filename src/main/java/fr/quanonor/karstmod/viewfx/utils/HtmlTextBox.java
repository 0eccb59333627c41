/*
 * Lays out a small HTML-like label as JavaFX Text nodes over a background rectangle. setLabel
 * turns break tags into newlines. A multi-line label is split into rows, and each row is built as
 * a nested single-line box and stacked below the previous one. A single-line label goes to fill,
 * which parses the markup with SimpleHtmlHandler and places each text part by its size, style and
 * vertical offset. Both paths end in boundsUpdated, which sizes fBounds to the content plus a
 * 2-pixel top margin and takes the preferred size from it.
 */
package fr.quanonor.karstmod.viewfx.utils;

import fr.quanonor.karstmod.viewfx.StylesV2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class HtmlTextBox extends Pane {

  private final Font        fFont;
  /**
   * Holds every Text shown by this box, including those of nested row boxes, so setTextColor
   * reaches all rows.
   */
  private final List<Text>  fTextList;
  /**
   * Background rectangle, added as the first child so the texts added later are drawn over it.
   */
  private final Rectangle   fBounds;
  private       Paint       fBackground;

  public HtmlTextBox(String pHtmlLabel) {
    this(pHtmlLabel, StylesV2.FONT_DEFAULT);
  }

  public HtmlTextBox(String pHtmlLabel, Font pFont) {
    super();
    fFont = pFont;

    fTextList = new ArrayList<>();
    fBounds = new Rectangle();
    getChildren().add(fBounds);

    setLabel(pHtmlLabel);

    setBackgroundColor(Color.TRANSPARENT);
    // Clears the stroke that setBackgroundColor just set; a later setLabel or setBackgroundColor
    // sets it again to the background paint.
    fBounds.setStroke(null);
  }

  public void setBackgroundColor(Paint pPaint) {
    fBackground = pPaint;
    if (fBounds != null) {
      fBounds.setFill(fBackground);
      fBounds.setStroke(fBackground);
    }
  }

  /**
   * Permet de modifier l'affichage du label
   *
   * @param pHtmlLabel Le label à afficher après avoir appliqué un petit peu de formatage HTML :
   *                    <ul>
   *                       <li>\n <=> &lt;br/&gt;</li>
   *                       <li>&lt;i&gt;...&lt;/i&gt; : italique</li>
   *                       <li>&lt;b&gt;...&lt;/b&gt; : gras</li>
   *                       <li>&lt;sup&gt;...&lt;/sup&gt; : sur-indice</li>
   *                       <li>&lt;sub&gt;...&lt;/sub&gt; : sous-indice</li>
   *                    </ul>
   */
  public void setLabel(String pHtmlLabel) {
    // Removes the texts and nested row boxes of the previous label, so repeated calls don't stack
    // content.
    for (Text text : fTextList) {
      getChildren().remove(text);
    }
    getChildren().removeIf(node -> node instanceof HtmlTextBox);
    fTextList.clear();

    // ----------------- Layout -----------------

    final String html = pHtmlLabel.replaceAll("<br/>", "\n")
                                  .replaceAll("<BR/>", "\n")
                                  .replaceAll("<br></br>", "\n")
                                  .replaceAll("<BR></BR>", "\n");

    if (html.contains("\n")) {
      double hSpace = 2;
      Rectangle r = null;
      // String.split drops trailing empty strings, so a label of "\n" alone yields no rows; r then
      // stays null and the box is sized 0 by 0.
      String[] rows = html.split("\n");
      HtmlTextBox[] tbs = new HtmlTextBox[rows.length];
      double dy = 0;
      int i = 0;
      for (String row : rows) {
        // A row has no newline left, so its constructor lays it out through fill.
        HtmlTextBox tb = new HtmlTextBox(row, fFont);
        getChildren().add(tb);
        fTextList.addAll(tb.fTextList);
        r = GeomHelper.union(r, new Rectangle(tb.fBounds.getX(),
                                              dy + tb.fBounds.getY(),
                                              tb.getComputedWidth(),
                                              tb.getComputedHeight()));
        // Moves the row so its bounds start at dy; dy then grows by the row height plus the
        // 2-pixel gap, so two rows of height 20 start at 0 and 22.
        tb.setTranslateY(dy - tb.fBounds.getY());
        dy += tb.fBounds.getHeight() + hSpace;
        tbs[i++] = tb;
      }

      if (r != null) {
        // Carries the first row's top in the translate so that boundsUpdated can subtract it from
        // the union's y.
        r.setTranslateY(tbs[0].fBounds.getY());
      }
      boundsUpdated(r);
    } else { // Si une seule ligne
      fill(pHtmlLabel);
    }
  }

  private void boundsUpdated(Rectangle r) {
    if (r == null) {
      fBounds.setWidth(0);
      fBounds.setHeight(0);
    } else {
      fBounds.setX(r.getX());
      // The y is moved up by r's translate and 2 more pixels, and the height grows by 2, leaving a
      // 2-pixel margin above the content.
      fBounds.setY(r.getY() - r.getTranslateY() - 2);
      fBounds.setWidth(r.getWidth());
      fBounds.setHeight(r.getHeight() + 2);
    }
    setPrefSize(fBounds.getWidth(), fBounds.getHeight());
    setBackgroundColor(fBackground);
  }

  public void fill(String pHtmlLabel) {
    double dx = 0;
    double dxBaseLast = 0;
    Rectangle r = null;
    try {
      final double baseSize = fFont.getSize();
      // The base weight and posture come from the font's style name; the handler restores them
      // when b or i tags close.
      final FontWeight baseWeight = fFont.getStyle().contains("Bold") ? FontWeight.BOLD : FontWeight.NORMAL;
      final FontPosture basePosture = fFont.getStyle().contains("Italique") ? FontPosture.ITALIC : FontPosture.REGULAR;

      SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
      SimpleHtmlHandler handler = new SimpleHtmlHandler(baseSize, baseWeight, basePosture);
      // Wrapping the label in html gives the parser a single root, so several tags or bare text
      // still form one document; malformed markup throws and lands in the catch below.
      parser.parse(new InputSource(new StringReader("<html>" + pHtmlLabel + "</html>")), handler);

      Queue<TextPart> queue = handler.getQueue();

      // maxDy ends as the largest size - dy over all parts, which is how far the highest part
      // rises above the baseline. For size 12 with a sup part of size 10.2 and dy -6, it is 16.2.
      double maxDy = baseSize;
      while (!queue.isEmpty()) {
        TextPart tp = queue.poll();
        Text t = new Text(tp.getText());
        // Colour follows the disabled state: grey while disabled, the default colour once enabled
        // again; a colour from setTextColor holds only until the next toggle.
        t.disabledProperty().addListener((pObservable, pOldValue, pNewValue) -> t.setFill(StylesV2.getDefaultParamColor(!pNewValue)));
        t.setFont(Font.font(fFont.getFamily(), tp.getWeight(), tp.getPosture(), tp.getSize()));
        t.setTranslateY(tp.getDy());
        if (tp.getSize() - tp.getDy() > maxDy) {
          maxDy = tp.getSize() - tp.getDy();
        }
        double spacing = 2;
        if (tp.isPrevX()) {
          // A part right after a closing sub or sup of the other kind is moved back to the start
          // of the previous text, so both stack in one column; dx then keeps the further of the
          // two ends. In x<sub>i</sub><sup>2</sup>, the 2 sits above the i.
          t.setTranslateX(dx - fTextList.get(fTextList.size() - 1).getLayoutBounds().getWidth() - spacing);
          dx = Math.max(dxBaseLast + t.getBoundsInParent().getWidth() + spacing, dx);
        } else {
          t.setTranslateX(dx);
          dxBaseLast = dx;
          dx += t.getBoundsInParent().getWidth() + spacing;
        }

        fTextList.add(t);
      }
      for (Text t : fTextList) {
        // Every baseline is lowered by maxDy, so the tallest part starts near y = 0.
        t.setTranslateY(t.getTranslateY() + maxDy);
        r = GeomHelper.union(r, new Rectangle(t.getBoundsInParent().getMinX(),
                                              t.getBoundsInParent().getMinY(),
                                              t.getBoundsInParent().getWidth(),
                                              t.getBoundsInParent().getHeight()));
      }
      // When no part rises above the base size, the whole box is shifted down by 0.35 times that
      // size; r takes the same shift, so boundsUpdated lifts the background by it.
      if (maxDy == baseSize) {
        double dy = baseSize * 0.3500000000000001;
        setTranslateY(dy);
        if (r != null) {
          r.setTranslateY(dy);
        }
      } else {
        setTranslateY(0);
      }
      getChildren().addAll(fTextList);
      boundsUpdated(r);
    } catch (Exception e) {
      System.out.println("ERR LABEL : " + pHtmlLabel);
      e.printStackTrace();
    }
  }

  /**
   * Colours every text part, including nested rows, until the disabled listener set in fill
   * overrides it.
   */
  public void setTextColor(Paint pColor) {
    for (Text text : fTextList) {
      text.setFill(pColor);
    }
  }

  /**
   * Returns the size last set by boundsUpdated, margin included; an empty label gives 0.
   */
  public double getComputedWidth() {
    return fBounds.getWidth();
  }

  public double getComputedHeight() {
    return fBounds.getHeight();
  }
}
