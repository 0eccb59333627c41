/*
 * Draws an arrowed flow 20 units right of a pump flow, going from the pump's end y back to its
 * start y. It shares the pump flow's horizontal translation and is redrawn each time the pump flow
 * fires a change. The constructor's initial points are replaced at once by updateLocation.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.flow.DataFlow;
import fr.quanonor.karstmod.viewfx.StylesV2;

public class QsinkGroup extends FlowGroup {

	private final FlowGroup fQpumpFlow; 

	public QsinkGroup(final DataFlow pFlow, final FlowGroup pQpumpFlow) {
		super(pFlow, StylesV2.COLOR_QSINK, true, pQpumpFlow.isHideable(), 100., 100., 100., 100.);
		fQpumpFlow = pQpumpFlow;
		translateXProperty().bind(pQpumpFlow.translateXProperty());
		pQpumpFlow.addListener(e -> updateLocation());

		updateLocation();

		setLabelTranslation(6., -2);
	}
	
	private void updateLocation() {
		double x = fQpumpFlow.endX() + 20;
		setPoints(x, fQpumpFlow.endY(), x, fQpumpFlow.startY());
	}
}
