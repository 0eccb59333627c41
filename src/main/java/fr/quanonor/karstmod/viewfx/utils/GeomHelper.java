package fr.quanonor.karstmod.viewfx.utils;

import javafx.scene.shape.Rectangle;

/**
 * Geometry helpers.
 */
public class GeomHelper {

  private GeomHelper() {
  }

  /**
   * @param pA a rectangle, or null
   * @param pB a rectangle
   * @return a new rectangle covering both (a copy of pB when pA is null); translations are ignored
   */
  public static Rectangle union(Rectangle pA, Rectangle pB) {
    if (pA == null) {
      return new Rectangle(pB.getX(), pB.getY(), pB.getWidth(), pB.getHeight());
    }
    double minX = Math.min(pA.getX(), pB.getX());
    double minY = Math.min(pA.getY(), pB.getY());
    double maxX = Math.max(pA.getX() + pA.getWidth(), pB.getX() + pB.getWidth());
    double maxY = Math.max(pA.getY() + pA.getHeight(), pB.getY() + pB.getHeight());
    return new Rectangle(minX, minY, maxX - minX, maxY - minY);
  }
}
