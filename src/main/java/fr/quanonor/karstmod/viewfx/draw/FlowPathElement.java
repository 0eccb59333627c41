package fr.quanonor.karstmod.viewfx.draw;

import javafx.scene.shape.PathElement;

/**
 * Classe équivalente à PathElement avec informations supplémentaires sur les
 * abscisses et ordonnées du point, x et y ne sont pas directement accessibles
 * depuis PathElement
 */
public class FlowPathElement {

	/**
	 * Coordinates are stored apart from the element and never checked against it; the factory
	 * keeps them equal.
	 */
	private final PathElement element;
	private final double x;
	private final double y;
	
	public FlowPathElement(PathElement pElt, double pX, double pY){
		element = pElt;
		x = pX;
		y = pY;
	}
	
	public PathElement element(){
		return element;
	}
	
	public double x(){
		return x;
	}
	
	public double y(){
		return y;
	}
}
