/*
 * Static helpers for form validation: they mark controls in error with a style class and an
 * accumulating tooltip, clear those marks, check that text fields are filled and parse numbers
 * without throwing.
 */
package fr.quanonor.karstmod.viewfx.utils;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

public class ValidationUtils {

  public static void clearError(Control pTextField) {
    // Drops whatever tooltip the control has, including one set by setTooltipText.
    pTextField.getStyleClass().remove("error-field");
    pTextField.setTooltip(null);
    if (pTextField instanceof ComboBox) {
      pTextField.getStyleClass().remove("error-combo");
    }
  }

  public static void addError(Control pTextField, String pMessage) {
    // Style classes are added only once, so repeated errors don't duplicate them; messages instead
    // pile up in the tooltip, one per line.
    if (!pTextField.getStyleClass().contains("error-field")) {
      pTextField.getStyleClass().add("error-field");
    }
    if (pTextField.getTooltip() == null) {
      pTextField.setTooltip(new Tooltip(pMessage));
    } else {
      pTextField.getTooltip().setText(pTextField.getTooltip().getText() + "\n" + pMessage);
    }

    if ((pTextField instanceof ComboBox) &&
        !pTextField.getStyleClass().contains("error-combo")) {

      pTextField.getStyleClass().add("error-combo");
    }
  }

  /**
   * Returns true when called with no fields, and false as soon as one field is null or blank.
   */
  public static boolean isSet(TextField... pFields) {
    for (TextField textField : pFields) {
      if (textField.getText() == null ||
          textField.getText().trim().length() == 0) {

        return false;
      }
    }
    return true;
  }

  public static void setTooltipText(TextField pTextField, String pText) {
    if (pTextField.getTooltip() == null) {
      pTextField.setTooltip(new Tooltip(pText));
    } else {
      pTextField.getTooltip().setText(pText);
    }
  }

  public static Double parseDoubleNull(String pText) {
    try {
      // Commas count as decimal points, so "1,5" gives 1.5; null or unparsable text gives null.
      return Double.parseDouble(pText.replace(',', '.'));
    } catch (Exception ex) {
      return null;
    }
  }

  public static Integer parseIntNull(String pText) {
    try {
      // Commas are not handled here; null or unparsable text gives null.
      return Integer.parseInt(pText);
    } catch (Exception ex) {
      return null;
    }
  }

}
