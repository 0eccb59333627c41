package fr.quanonor.karstmod.viewfx.draw;

import javafx.scene.Group;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Polygon;

/**
 * Groupe JavaFX contenant une fleche dessinée à l'extrémité d'une ligne.
 *
 */
public class ArrowGroup extends Group {

    private double fStartX;
    private double fStartY;
    private double fEndX;
    private double fEndY;
    private final Polygon fPolygon;

    public ArrowGroup(Paint pColor) {
        fPolygon = new Polygon();
        fPolygon.setFill(pColor);
        fPolygon.setStrokeWidth(1.5);
        fPolygon.setStroke(pColor);
        getChildren().add(fPolygon);
    }

    /**
     * Définition de la ligne sur laquelle s'appuie la fleche.
     *
     * @param pX0 X du point de départ.
     * @param pY0 Y du point de départ.
     * @param pX1 X du point d'arrivée.
     * @param pY1 Y du point d'arrivée.
     */
    public void setLine(double pX0, double pY0, double pX1, double pY1) {
        fEndX = pX1;
        fEndY = pY1;

        double alpha = calculeAlpha(pX0, pY0, fEndX, fEndY);
        // The arrowhead is built in a frame rotated by alpha. The tip is at the end point, two
        // barbs sit 15 px back and 5 px to either side, and a notch sits 12 px back. For a line
        // from (0,50) to (100,50), alpha is 0, giving (100,50), (85,45), (88,50) and (85,55).
        double x2 = Math.round(-15 * Math.cos(alpha) - -5 * Math.sin(alpha) + fEndX);
        double y2 = Math.round(-15 * Math.sin(alpha) + -5 * Math.cos(alpha) + fEndY);

        // The start point is this notch, not pX0/pY0, so getStartX/getStartY give where a line can
        // stop under the arrowhead.
        fStartX = Math.round(-12 * Math.cos(alpha) + fEndX);
        fStartY = Math.round(-12 * Math.sin(alpha) + fEndY);

        double x4 = Math.round(-15 * Math.cos(alpha) - 5 * Math.sin(alpha) + fEndX);
        double y4 = Math.round(-15 * Math.sin(alpha) + 5 * Math.cos(alpha) + fEndY);

        // The tip is repeated at the end to close the outline.
        fPolygon.getPoints().setAll(fEndX, fEndY, x2, y2, fStartX, fStartY, x4, y4, fEndX, fEndY);
    }

    /**
     * Calcul de l'angle formé par la ligne avec l'horizontale en radians.
     *
     * @param pX0 X du point de départ.
     * @param pY0 Y du point de départ.
     * @param pX1 X du point d'arrivée.
     * @param pY1 Y du point d'arrivée.
     * @return angle en radians.
     */
    private double calculeAlpha(double pX0, double pY0, double pX1, double pY1) {
        double dx = pX1 - pX0;
        double dy = pY1 - pY0;
        // Returns an angle in [0, 2π) taken from the quadrant of (dx, dy). The axis cases below
        // return -π/2, 0 or π, and equal points give -π/2.
        if (dx > 0 && dy > 0) {
            return Math.atan(Math.abs(dy / dx));
        } else if (dx < 0 && dy > 0) {
            return Math.atan(Math.abs(dx / dy)) + Math.PI / 2.0;
        } else if (dx < 0 && dy < 0) {
            return Math.atan(Math.abs(dy / dx)) + Math.PI;
        } else if (dx > 0 && dy < 0) {
            return Math.atan(Math.abs(dx / dy)) + 3.0 * Math.PI / 2.0;
        } else if (dx == 0) {
            return dy > 0 ? Math.PI / 2.0 : -Math.PI / 2.0;
        } else {
            return dx > 0 ? 0 : Math.PI;
        }
    }

    /**
     * @return le X de départ.
     */
    public double getStartX() {
        return fStartX;
    }

    /**
     * @return le Y de départ.
     */
    public double getStartY() {
        return fStartY;
    }

    /**
     * @return le X d'arrivée.
     */
    public double getEndX() {
        return fEndX;
    }

    /**
     * @return le Y d'arrivée.
     */
    public double getEndY() {
        return fEndY;
    }

    public void setPaint(Paint pPaint) {
        fPolygon.setStroke(pPaint);
        fPolygon.setFill(pPaint);
    }
}
