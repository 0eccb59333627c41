/*
 * Draws a piezometer as two vertical pairs of one-pixel lines at x=0 and x=pWidth. The top third
 * of each side is solid, the lower two thirds are dashed, and the label is placed above the top.
 * For pHeight 60, the solid part spans 0 to 20, the dashed part spans 20 to 60 with dashes of 5,
 * and every line is raised by 6.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.Piezo;
import fr.quanonor.karstmod.viewfx.StylesV2;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import javafx.scene.shape.Line;

public class PiezoGroup extends AbstractElementGroup<Piezo> {

	public PiezoGroup(Piezo pPiezo, double pWidth, double pHeight) {
		super(pPiezo, false);

		Line topLeft = new Line(0, 0, 0, pHeight / 3);
		Line topRight = new Line(pWidth, 0, pWidth, pHeight / 3);
		Line bottomLeft = new Line(0, pHeight / 3, 0, pHeight);
		Line bottomRight = new Line(pWidth, pHeight / 3, pWidth, pHeight);

		HtmlTextBox tb = new HtmlTextBox(pPiezo.getHtmlLabel(), StylesV2.FONT_PIEZO_LABEL);
		tb.setTranslateX((pWidth - tb.getComputedWidth()) / 2 - 3);
		tb.setTranslateY((-3 * tb.getComputedHeight()) / 2 + 6);

		topLeft.setStrokeWidth(1.);
		topRight.setStrokeWidth(1.);
		bottomLeft.setStrokeWidth(1.);
		bottomRight.setStrokeWidth(1.);

		// Dash and gap lengths scale with the height, each one twelfth of it.
		bottomLeft.getStrokeDashArray().addAll(new Double[] {pHeight / 12, pHeight / 12});
		bottomRight.getStrokeDashArray().addAll(new Double[] {pHeight / 12, pHeight / 12});

		topLeft.setTranslateY(-pHeight / 10);
		topRight.setTranslateY(-pHeight / 10);
		bottomLeft.setTranslateY(-pHeight / 10);
		bottomRight.setTranslateY(-pHeight / 10);

		getChildren().add(topLeft);
		getChildren().add(topRight);
		getChildren().add(bottomLeft);
		getChildren().add(bottomRight);
		getChildren().add(tb);
	}
}
