/*
 * Draws the infinite-Tc form of a reservoir: a filled rectangle 4/3 of the given height, side
 * walls rising a further third of that above it, a bottom line, a centred label, a dashed h-max
 * line with its label, and a "0" marker left of the bottom. Opacity follows the reservoir's active
 * state through a model listener. The getters expose the geometry to other drawings.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.viewfx.StylesV2;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

public class TcInfReservoirGroup extends Group
{
    private final double fWidth;
    private final double fH;

    private final HtmlTextBox fZeroLabel;

    private final double fHmaxY;

    private final Rectangle center;

    public TcInfReservoirGroup(Reservoir pReservoir, double pWidth, double pHeight)
    {
        fWidth = pWidth;
        // E.g. pHeight 90 gives fH 120; the walls start at y = -40, so the whole drawing spans
        // 160.
        fH = 4*pHeight/3;
        center = new Rectangle(fWidth, fH);
        center.setFill(new Color(0.7254901960784313, 0.807843137254902, 0.8941176470588236, 1.0));
        Line leftBorder = new Line(0d, -fH / 3d, 0, fH);
        leftBorder.setStroke(Color.BLACK);
        leftBorder.setStrokeWidth(2d);
        Line rightBorder = new Line(fWidth, -fH / 3d, fWidth, fH);
        rightBorder.setStroke(Color.BLACK);
        rightBorder.setStrokeWidth(2d);
        Line bottomLine = new Line(0d, fH, fWidth, fH);
        bottomLine.setStroke(Color.BLACK);
        bottomLine.setStrokeWidth(2d);

        HtmlTextBox label = new HtmlTextBox(pReservoir.getHtmlLabel(), StylesV2.FONT_RESERVOIR_LABEL);
        label.setTranslateX((fWidth - label.getComputedWidth()) / 2.0);
        label.setTranslateY((fH - label.getComputedHeight()) / 2.0);

        // Halfway between the top and the label's top, plus 3. E.g. fH 120 and label height 20 put
        // the label at y 50, which gives 28.
        fHmaxY = label.getTranslateY() / 2.0 + 3.0;
        Line hmaxLine = new Line(0d, fHmaxY, fWidth,fHmaxY);
        hmaxLine.setStroke(Color.BLACK);
        hmaxLine.setStrokeWidth(1d);
        // Dash and gap are each 1/21 of the width.
        hmaxLine.getStrokeDashArray().addAll(fWidth / 21d, fWidth / 21d);
        HtmlTextBox hmaxLabel = new HtmlTextBox("<i>h</i><sub>max</sub><sup>"+pReservoir.getHtmlLabel()+"</sup>");
        hmaxLabel.setTranslateX(2);
        // The label's bottom edge sits 1 px below the dashed line.
        hmaxLabel.setTranslateY(fHmaxY-hmaxLabel.getComputedHeight()+1);

        fZeroLabel = new HtmlTextBox("0");
        // The right edge sits 2 px left of the wall, centred vertically on the bottom line.
        fZeroLabel.setTranslateX(-(fZeroLabel.getComputedWidth() + 2));
        fZeroLabel.setTranslateY((fH) - fZeroLabel.getComputedHeight() / 2.0);

        getChildren().add(center);
        getChildren().add(leftBorder);
        getChildren().add(rightBorder);
        getChildren().add(bottomLine);

        getChildren().add(label);
        getChildren().add(hmaxLine);
        getChildren().add(hmaxLabel);
        getChildren().add(fZeroLabel);

        // Any invalidation of the reservoir recomputes opacity; the next line sets the initial
        // value.
        pReservoir.addListener((pObservable)->
        setOpacity(pReservoir.isActive() ? 1.0 : StylesV2.MODEL_INACTIVE_OPACITY));
        setOpacity(pReservoir.isActive() ? 1.0 : StylesV2.MODEL_INACTIVE_OPACITY);
    }

    public double getWidth() {
        return fWidth;
    }

    public double getYHMax() {
        return fHmaxY;
    }

    /**
     * center's layoutY is never set in this class.
     */
    public double getYWaterTop() {
        return center.getLayoutY();
    }

    public double getHeight() {
        return center.getHeight();
    }
}
