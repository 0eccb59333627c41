/*
 * Filters edits to a text control so that only text that parses as a number in [pMin, pMax] is
 * kept; returning null rejects the edit and leaves the previous text. Each proposed text is
 * preformatted and upper-cased, a half-typed sign or exponent is completed or trimmed, and the
 * whole text must then parse with a default-locale DecimalFormat.
 */
package fr.quanonor.karstmod.viewfx.utils;

import java.text.DecimalFormat;
import java.text.ParsePosition;

import javafx.scene.control.TextFormatter;

public class DecimalFormatter extends TextFormatter<Double> {

  public DecimalFormatter() {
    this(-Double.MAX_VALUE, Double.MAX_VALUE);
  }

  public DecimalFormatter(double pMin, double pMax) {
    super(c -> {
      try {
        // An empty field is always accepted, so the user can clear it.
        if (c.getControlNewText().isEmpty()) {
          return c;
        }
        String text = DecimalFormatHelper.preformat(c.getControlNewText()).trim().toUpperCase();
        if ("-".equals(text)) {
          // On autorise la saisie d'un signe moins
          text = "-0";
        } else if (text.endsWith("E")) {
          // A trailing "E" or "E-" is dropped, so typing "1.5E-" passes as "1.5" until the
          // exponent digits follow.
          text = text.substring(0, text.length() - 1);
        } else if (text.endsWith("E-")) {
          text = text.substring(0, text.length() - 2);
        }

        ParsePosition parsePosition = new ParsePosition(0);
        Number object = (new DecimalFormat()).parse(text, parsePosition);

        // Text with trailing characters the parser stopped before (for example "12a", where
        // parsing ends at index 2) is rejected.
        if (object == null ||
            parsePosition.getIndex() != text.length()) {

          return null;
        }
        if (object.doubleValue() > pMax || object.doubleValue() < pMin) {
          return null;
        }

        return c;
      } catch (Exception ex) {
        return null;
      }
    });
  }
}
