/*
 * An ellipse with the reservoir background fill and a thin light-gray outline; setCenter moves it
 * by setting both centre coordinates.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.viewfx.StylesV2;

import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;

public class Loss extends Ellipse {

	public Loss(double pCenterX, double pCenterY, double pRadiusX, double pRadiusY) {
		super(pCenterX, pCenterY, pRadiusX, pRadiusY);
		setFill(StylesV2.COLOR_RESERVOIR_BACKGROUND);
		setStroke(Color.LIGHTGRAY);
		setStrokeWidth(1);
	}

	public void setCenter(double pCenterX, double pCenterY) {
		setCenterX(pCenterX);
		setCenterY(pCenterY);
	}
}
