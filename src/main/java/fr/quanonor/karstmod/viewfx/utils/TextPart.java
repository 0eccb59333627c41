package fr.quanonor.karstmod.viewfx.utils;

import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

/**
 * One run of text of a small HTML label, with the style it is drawn with.
 */
class TextPart {

  private final String      fText;
  private final double      fSize;
  private final double      fDy;
  private final boolean     fPrevX;
  private final FontWeight  fWeight;
  private final FontPosture fPosture;

  /**
   * @param pText the text
   * @param pSize the font size
   * @param pDy the vertical offset (positive downwards)
   * @param pPrevX true to draw it at the x of the previous part (sub after sup or the reverse)
   * @param pWeight the font weight
   * @param pPosture the font posture
   */
  TextPart(String pText, double pSize, double pDy, boolean pPrevX, FontWeight pWeight, FontPosture pPosture) {
    fText = pText;
    fSize = pSize;
    fDy = pDy;
    fPrevX = pPrevX;
    fWeight = pWeight;
    fPosture = pPosture;
  }

  public String getText() {
    return fText;
  }

  public double getSize() {
    return fSize;
  }

  public double getDy() {
    return fDy;
  }

  public boolean isPrevX() {
    return fPrevX;
  }

  public FontWeight getWeight() {
    return fWeight;
  }

  public FontPosture getPosture() {
    return fPosture;
  }
}
