package fr.quanonor.karstmod.viewfx.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Reads decimal numbers typed by the user, with a point or a comma as decimal separator.
 */
public class DecimalFormatHelper {

  private DecimalFormatHelper() {
  }

  /**
   * @param pText the typed text
   * @return the text trimmed, with a decimal point instead of a comma and an upper-case exponent
   *         mark
   */
  public static String preformat(String pText) {
    return pText.trim().replace(',', '.').replace('e', 'E');
  }

  /**
   * @param pText the typed text
   * @return the number when the whole text reads as one, Double.NaN otherwise (empty text too)
   */
  public static double parseExact(String pText) {
    String text = preformat(pText);
    ParsePosition parsePosition = new ParsePosition(0);
    Number number = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).parse(text, parsePosition);
    if (number == null || parsePosition.getIndex() != text.length()) {
      return Double.NaN;
    }
    return number.doubleValue();
  }
}
