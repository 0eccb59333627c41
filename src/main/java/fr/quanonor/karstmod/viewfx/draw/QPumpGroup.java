/*
 * Draws an arrowed flow pointing upward from (pX,pY) to (pX,pY-HEIGHT), since screen y grows
 * downward.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.flow.DataFlow;
import fr.quanonor.karstmod.viewfx.StylesV2;

public class QPumpGroup extends FlowGroup {

	private static final double HEIGHT = 50;
	
	public QPumpGroup(final DataFlow pFlow, final double pX, final double pY, final boolean pHideable) {
		super(pFlow, StylesV2.COLOR_QPUMP, true, pHideable, pX, pY, pX, pY - HEIGHT);
	}
}
