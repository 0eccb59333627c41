/*
 * Draws a reservoir as a filled rectangle with black walls rising above its top, and a line at its
 * base marking level zero. An optional lower section, two thirds as tall, hangs below that line.
 * The element's active flag drives opacity. The bottomless and minimum-level parameters of the
 * classical configuration show or hide the lower section, its borders, a dashed zero line and
 * labels, and move the zero label. Getters expose the width and vertical reference positions so
 * callers can place other shapes around it.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.reservoirconfig.ClassicalReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;
import fr.quanonor.karstmod.viewfx.StylesV2;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import javafx.beans.Observable;
import javafx.beans.value.ObservableValue;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

/**
 * Groupe contenant l'affichage d'un réservoir classique.
 *
 */
public class ClassicalReservoirGroup extends Group {

    private final double fWidth;
    private final double fHeight;
    private final HtmlTextBox fZeroLabel;
    private final HtmlTextBox fMinLabel;
    private final Rectangle fStandardBottom;
    private final Line fRightBottomBorder, fLeftBottomBorder, fBottomLine, fLine0;
    private final Rectangle center;
    /**
     * Position chosen at construction; setBottomless returns the zero label here when the
     * bottomless flag is cleared.
     */
    private final ReservoirGroup.ZeroPos fInit0Pos;

    /**
     * Constructeur.
     *
     * @param pReservoir le réservoir à afficher.
     * @param pWidth la largeur à donner.
     * @param pHeight la hauteur à donner.
     * @param pInit0Pos la position du label du 0.
     */
    public ClassicalReservoirGroup(Reservoir pReservoir, double pWidth, double pHeight, ReservoirGroup.ZeroPos pInit0Pos) {
        fWidth = pWidth;
        fHeight = pHeight;
        fInit0Pos = pInit0Pos;

        center = new Rectangle(pWidth, pHeight);
        center.setFill(new Color(0.7254901960784313, 0.807843137254902, 0.8941176470588236, 1.0));

        // Walls start at -fHeight/3, above the rectangle's top at y=0; e.g. height 90 gives walls
        // from -30 to 90.
        Line leftBorder = new Line(0, -fHeight / 3.0, 0, fHeight);
        leftBorder.setStroke(Color.BLACK);
        leftBorder.setStrokeWidth(2.0);

        Line rightBorder = new Line(fWidth, -fHeight / 3.0, fWidth, fHeight);
        rightBorder.setStroke(Color.BLACK);
        rightBorder.setStrokeWidth(2.0);

        HtmlTextBox label = new HtmlTextBox(pReservoir.getHtmlLabel(), StylesV2.FONT_RESERVOIR_LABEL);
        // Centers the label using its computed size; e.g. width 100 and label width 40 gives an x
        // offset of 30.
        label.setTranslateX((fWidth - label.getComputedWidth()) / 2.0);
        label.setTranslateY((fHeight - label.getComputedHeight()) / 2.0);

        // Lower section spans y=pHeight to pHeight + 2/3·pHeight, directly under the zero line,
        // and stays hidden until a minimum or bottomless state shows it.
        fStandardBottom = new Rectangle(0, pHeight, pWidth, 2.0 * pHeight / 3.0);

        fStandardBottom.setFill(StylesV2.COLOR_RESERVOIR_BACKGROUND);
        fStandardBottom.setVisible(false);

        fLine0 = new Line(0.0, fHeight, fWidth, fHeight);
        fLine0.setStroke(Color.BLACK);
        fLine0.setStrokeWidth(2.0);

        fLeftBottomBorder = new Line(0, fHeight, 0, fHeight + 2.0 * fHeight / 3.0);
        fLeftBottomBorder.setStroke(Color.BLACK);
        fLeftBottomBorder.setStrokeWidth(2.0);
        fLeftBottomBorder.setVisible(false);

        fRightBottomBorder = new Line(fWidth, fHeight, fWidth, fHeight + 2.0 * fHeight / 3.0);
        fRightBottomBorder.setStroke(Color.BLACK);
        fRightBottomBorder.setStrokeWidth(2.0);
        fRightBottomBorder.setVisible(false);

        fBottomLine = new Line(0, fHeight + 2.0 * fHeight / 3.0, fWidth, fHeight + 2.0 * fHeight / 3.0);
        fBottomLine.setStroke(Color.BLACK);
        fBottomLine.setStrokeWidth(2.0);
        fBottomLine.setVisible(false);

        fMinLabel = new HtmlTextBox(pReservoir.getHtmlLabel() + "<sub>min</sub>");
        fMinLabel.setTranslateX(4.0);
        fMinLabel.setTranslateY(fHeight + 2.0 * fHeight / 3.0 - fMinLabel.getComputedHeight());
        fMinLabel.setVisible(false);

        fZeroLabel = new HtmlTextBox("0");
        // Insertion order is drawing order: fills go first so the lines and labels added after
        // them paint on top.
        getChildren().add(center);
        getChildren().add(leftBorder);
        getChildren().add(rightBorder);
        getChildren().add(fStandardBottom);
        getChildren().add(fLine0);
        getChildren().add(fLeftBottomBorder);
        getChildren().add(fRightBottomBorder);
        getChildren().add(fBottomLine);
        getChildren().add(label);
        getChildren().add(fMinLabel);
        getChildren().add(fZeroLabel);

        pReservoir.addListener((Observable pObservable) -> {
            setOpacity(pReservoir.isActive() ? 1.0 : StylesV2.MODEL_INACTIVE_OPACITY);
        });
        setOpacity(pReservoir.isActive() ? 1.0 : StylesV2.MODEL_INACTIVE_OPACITY);

        // The cast requires getConfig(CLASSICAL) to return a ClassicalReservoirConfig; a null
        // parameter registers no listener and leaves the lower shapes hidden.
        Parameter bottomless = ((ClassicalReservoirConfig) (pReservoir.getConfig(ReservoirConfigType.CLASSICAL))).getBottomless();
        if (bottomless != null) {
            bottomless.activeProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
                setBottomless(newValue);
            });
            setBottomless(bottomless.isActive());

        }

        // Runs after the bottomless setup, so when both parameters start active the min label and
        // bottom line end up visible.
        Parameter min = ((ClassicalReservoirConfig) (pReservoir.getConfig(ReservoirConfigType.CLASSICAL))).getHmin();
        if (min != null) {
            min.activeProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
                setMin(newValue);
            });
            setMin(min.isActive());
        }
        set0Pos(fInit0Pos);
    }

    /**
     * IN puts the label inside the rectangle, bottom-aligned on the zero line with a 4-pixel
     * inset; LEFT and RIGHT put it just outside a wall, vertically centered on the zero line.
     */
    private void set0Pos(ReservoirGroup.ZeroPos pPos) {
        switch (pPos) {
            case IN:
                fZeroLabel.setTranslateX(4.0);
                fZeroLabel.setTranslateY(fHeight - fZeroLabel.getComputedHeight());
                break;
            case LEFT:
                fZeroLabel.setTranslateX(-fZeroLabel.getComputedWidth() - 2.0);
                fZeroLabel.setTranslateY(fHeight - fZeroLabel.getComputedHeight() / 2.0);
                break;
            case RIGHT:
                fZeroLabel.setTranslateX(fWidth + 3.0);
                fZeroLabel.setTranslateY(fHeight - fZeroLabel.getComputedHeight() / 2.0);
                break;
        }
    }

    /**
     * Shows a closed lower section with its min label and bottom line, and makes the zero line
     * dashed and 1 pixel wide; e.g. width 105 gives dashes and gaps of 5. Clearing hides them and
     * restores a solid 2-pixel line.
     */
    private void setMin(boolean pMin) {
        fMinLabel.setVisible(pMin);
        fStandardBottom.setVisible(pMin);
        fLeftBottomBorder.setVisible(pMin);
        fRightBottomBorder.setVisible(pMin);
        fBottomLine.setVisible(pMin);
        if (pMin) {
            fLine0.getStrokeDashArray().addAll(fWidth / 21.0, fWidth / 21.0);
            fLine0.setStrokeWidth(1.0);
        } else {
            fLine0.getStrokeDashArray().clear();
            fLine0.setStrokeWidth(2.0);
        }

    }

    /**
     * Shows an open-ended lower section: gradient-stroked dashed side borders, a gradient fill, no
     * bottom line or min label, and the zero label moved inside. Clearing hides it and restores
     * the initial label position and plain background fill.
     */
    private void setBottomless(boolean pBottomLess) {
        set0Pos(pBottomLess ? ReservoirGroup.ZeroPos.IN : fInit0Pos);
        fMinLabel.setVisible(false);
        fLeftBottomBorder.setVisible(pBottomLess);
        fRightBottomBorder.setVisible(pBottomLess);
        fBottomLine.setVisible(false);
        if (pBottomLess) {
            fLeftBottomBorder.getStrokeDashArray().addAll(4.0, 4.0);
            fLeftBottomBorder.setStroke(ReservoirGroup.BOTTOMLESS_BORDER_GRADIENT);
            fRightBottomBorder.getStrokeDashArray().addAll(4.0, 4.0);
            fRightBottomBorder.setStroke(ReservoirGroup.BOTTOMLESS_BORDER_GRADIENT);
            fLine0.getStrokeDashArray().addAll(fWidth / 21.0, fWidth / 21.0);
            fLine0.setStrokeWidth(1.0);

        } else {
            fLeftBottomBorder.getStrokeDashArray().clear();
            fRightBottomBorder.getStrokeDashArray().clear();
            fLine0.getStrokeDashArray().clear();
            fLine0.setStrokeWidth(2.0);
        }

        fStandardBottom.setVisible(pBottomLess);
        fStandardBottom.setFill(pBottomLess ? ReservoirGroup.BOTTOMLESS_GRADIENT : StylesV2.COLOR_RESERVOIR_BACKGROUND);

    }

    public double getWidth() {
        return (fWidth);
    }

    public double getY0() {
        // The zero line is drawn at y equal to the constructor height.
        return fLine0.getStartY();
    }

    public double getYWaterTop() {
        return center.getLayoutY();
    }

    public double getBottomHeight() {
        // Always two thirds of the constructor height, whether or not the section is shown.
        return fStandardBottom.getHeight();
    }

}
