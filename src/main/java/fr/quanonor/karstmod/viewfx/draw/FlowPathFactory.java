package fr.quanonor.karstmod.viewfx.draw;

import javafx.scene.shape.ArcTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;

/**
 * Fabrique possédant les contructeurs de FlowPathElement en miroir des
 * constructeurs des types de PathElement Equivalent à une classe factory, mais
 * plus facile à utilisé avec FlowGroup qui utilise des FlowPathElement plutôt
 * que des PathElement
 */
public class FlowPathFactory {

	public static FlowPathElement createMoveTo(final double pX, final double pY) {
		return new FlowPathElement(new MoveTo(pX, pY),pX,pY);
	}

	public static FlowPathElement createLineTo(final double pX, final double pY) {
		return new FlowPathElement(new LineTo(pX, pY),pX,pY);
	}

	/**
	 * The stored point is the arc's end point (x, y), which FlowGroup uses for the arrow and
	 * label.
	 */
	public static FlowPathElement createArcTo(final double radiusX, final double radiusY, final double xAxisRotation,
			final double x, final double y, final boolean largeArcFlag, final boolean sweepFlag) {
		return new FlowPathElement(new ArcTo(radiusX,radiusY,xAxisRotation,x,y,largeArcFlag,sweepFlag),x,y);
	}

}
