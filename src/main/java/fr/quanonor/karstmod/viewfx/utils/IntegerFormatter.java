package fr.quanonor.karstmod.viewfx.utils;

import javafx.scene.control.TextFormatter;

/**
 * Lets a field hold only an empty text or a whole number between a min and a max.
 */
public class IntegerFormatter extends TextFormatter<Integer> {

  public IntegerFormatter(int pMin, int pMax) {
    super(c -> {
      // An empty field is always accepted, like in DecimalFormatter.
      if (c.getControlNewText().isEmpty()) {
        return c;
      }
      try {
        int value = Integer.parseInt(c.getControlNewText());
        if (value < pMin || value > pMax) {
          return null;
        }
        return c;
      } catch (NumberFormatException ex) {
        return null;
      }
    });
  }
}
