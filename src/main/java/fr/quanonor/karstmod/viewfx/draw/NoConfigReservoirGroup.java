/*
 * Builds a reservoir drawing with no configuration: a filled rectangle whose top-left corner is at
 * the group origin, black walls on the left, right and bottom, and the reservoir's HTML label
 * centred inside. The opacity follows the reservoir's active state. The getters give the width and
 * y positions in group coordinates for placing flows against it.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.viewfx.StylesV2;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

/**
 * Reservoir "simplifié"
 */
public class NoConfigReservoirGroup extends Group {

	private final Rectangle center;

	/**
	 * @param pWidth
	 *            largeur de l'élément
	 * @param pHeight
	 *            hauteur hors surverse et percolation
	 */
	public NoConfigReservoirGroup(final Reservoir pReservoir, final double pWidth, final double pHeight) {
		center = new Rectangle(pWidth, pHeight);
		center.setFill(new Color(0.7254901960784313, 0.807843137254902, 0.8941176470588236, 1.0));

		// The side walls rise a third of the height above the rectangle's top, and no top edge is
		// drawn.
		Line leftBorder = new Line(0, -pHeight / 3, 0, pHeight);
		leftBorder.setStroke(Color.BLACK);
		leftBorder.setStrokeWidth(2.);
		Line rightBorder = new Line(pWidth, -pHeight / 3, pWidth, pHeight);
		rightBorder.setStroke(Color.BLACK);
		rightBorder.setStrokeWidth(2.);
		Line bottomBorder = new Line(0, pHeight, pWidth, pHeight);
		bottomBorder.setStroke(Color.BLACK);
		bottomBorder.setStrokeWidth(2.);
		
		HtmlTextBox label = new HtmlTextBox(pReservoir.getHtmlLabel(), StylesV2.FONT_RESERVOIR_LABEL);
		// Centres the label: for a 100 by 60 reservoir and a 40 by 20 label the translation is
		// (30,20).
		label.setTranslateX((pWidth - label.getComputedWidth()) / 2);
		label.setTranslateY((pHeight - label.getComputedHeight()) / 2);

		getChildren().add(center);
		getChildren().add(leftBorder);
		getChildren().add(rightBorder);
		getChildren().add(bottomBorder);
		getChildren().add(label);

		// Any invalidation of the reservoir re-reads isActive; the next line applies the initial
		// state, since the listener only runs on later changes.
		pReservoir.addListener(pObservable -> setOpacity(pReservoir.isActive() ? 1 : StylesV2.MODEL_INACTIVE_OPACITY));
		setOpacity(pReservoir.isActive() ? 1 : StylesV2.MODEL_INACTIVE_OPACITY);
	}

	public double getWidth() {
		return center.getWidth();
	}

	/**
	 * The water top is the rectangle's top edge, at y=0 in the group.
	 */
	public double getYWaterTop() {
		return 0.0;
	}

	public double getYWaterMiddle() {
		return center.getHeight() / 2.0;
	}

	public double getYMin() {
		return center.getHeight();
	}

}
