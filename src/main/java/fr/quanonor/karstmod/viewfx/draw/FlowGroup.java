/*
 * Draws a model flow as a stroked path, an optional arrowhead on its last segment and an HTML
 * label, and reports geometry changes to registered invalidation listeners. Every public
 * constructor goes through the private one, which builds the children and wires the element's
 * active state. It then sets the geometry with setPoints (flat x,y pairs) or setElements (path
 * elements that carry their end point), and only after that places the label. Both geometry
 * setters record the start and end points, compute the default label location at the middle of the
 * last segment and call fireChanged.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.IFlowGroupElement;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.viewfx.StylesV2;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.paint.Paint;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public class FlowGroup extends AbstractElementGroup<IFlowGroupElement> implements Observable {

	private final Path fPath;
	private final ArrowGroup fArrow;
	private final HtmlTextBox fLabelBox;
	private final List<InvalidationListener> fListeners = new ArrayList<InvalidationListener>();
	/**
	 * Midpoint of the last drawn segment, set by setElements or createPath; it is null until one
	 * of them runs, so setLabelTranslation must come after.
	 */
	private Point2D fDefaultLabelLocation;
	private double fStartX;
	private double fStartY;
	/**
	 * End point exposed by endX/endY: the arrow's end when an arrow is drawn, otherwise the last
	 * given point.
	 */
	private double fEndX;
	private double fEndY;

	public FlowGroup(IFlowGroupElement pElt, Paint pColor, Double... pPoints) {
		this(pElt, pColor, true, pPoints);
	}

	public FlowGroup(IFlowGroupElement pElt, Paint pColor, FlowPathElement... pElements) {
		this(pElt, pColor, true, pElements);
	}

	public FlowGroup(IFlowGroupElement pElt, StringProperty pHtmlLabelProperty, Paint pColor, Double... pPoints) {
		this(pElt, pHtmlLabelProperty, pColor, true, true, pPoints);
	}

	public FlowGroup(IFlowGroupElement pElt, Paint pColor, boolean pArrow, Double... pPoints) {
		this(pElt, pElt.htmlLabelProperty(), pColor, pArrow, true, pPoints);
	}

	public FlowGroup(IFlowGroupElement pElt, Paint pColor, boolean pArrow, FlowPathElement... pElements) {
		this(pElt, pElt.htmlLabelProperty(), pColor, pArrow, true, pElements);
	}

	public FlowGroup(IFlowGroupElement pElt, Paint pColor, boolean pArrow, boolean pHideable, Double... pPoints) {
		this(pElt, pElt.htmlLabelProperty(), pColor, pArrow, pHideable, pPoints);
	}

	private FlowGroup(IFlowGroupElement pElt, StringProperty pHtmlLabelProperty, Paint pColor, boolean pArrow,
			boolean pHideable) {
		super(pElt, pHideable);

		// The arrow is added before the path and the label, so both are drawn over it.
		if (pArrow) {
			fArrow = new ArrowGroup(pColor);
			getChildren().add(fArrow);
		} else
			fArrow = null;

		fPath = new Path();
		fPath.setStrokeWidth(StylesV2.FLOW_STROKE_WIDTH);
		fPath.setStroke(pColor);

		getChildren().add(fPath);

		fLabelBox = new HtmlTextBox(pHtmlLabelProperty.get(), StylesV2.FONT_FLOW_LABEL);

		fLabelBox.setTextColor(pColor);
		fLabelBox.setStyle("-fx-background-color: -fx-background");

		getChildren().add(fLabelBox);
		
		// Inactive elements get MODEL_INACTIVE_OPACITY; for Parameter flows the stroke also
		// switches between full width and a thin dashed line.
		ChangeListener<Boolean> activeListener = (pObservable, pOldValue, pNewValue) -> {
			setOpacity(pNewValue ? 1 : StylesV2.MODEL_INACTIVE_OPACITY);

			// Flux portant un paramètre : trait fin en pointillés lorsqu'inactif
			if (getElt() instanceof Parameter) {
				if (pNewValue) {
					fPath.setStrokeWidth(StylesV2.FLOW_STROKE_WIDTH);
					fPath.getStrokeDashArray().clear();
				} else {
					fPath.setStrokeWidth(1.);
					fPath.getStrokeDashArray().addAll(5.0, 5.0);
					// For inactive Parameter flows this replaces the opacity set at the top of the
					// listener.
					setOpacity(0.13333333333333333);
				}

			}
		};
		
		pElt.activeProperty().addListener(activeListener);
		
		// Run once with the current state, since the listener only reacts to later changes; the
		// null arguments are not read.
		activeListener.changed(null, null, pElt.isActive());

	}
	
	public FlowGroup(IFlowGroupElement pElt, StringProperty pHtmlLabelProperty, Paint pColor, boolean pArrow,
			boolean pHideable, Double... pPoints) {
		this(pElt, pHtmlLabelProperty, pColor, pArrow, pHideable);
		// The geometry must be set before setLabelTranslation, which reads fDefaultLabelLocation.
		setPoints(pPoints);
		setLabelTranslation(0, 0);
	}

	public FlowGroup(IFlowGroupElement pElt, StringProperty pHtmlLabelProperty, Paint pColor, boolean pArrow,
			boolean pHideable, FlowPathElement... pElements) {
		this(pElt, pHtmlLabelProperty, pColor, pArrow, pHideable);
		setElements(pElements);
		setLabelTranslation(0, 0);
	}

	/**
	 * Needs at least two elements, because the last two give both the arrow's line and the label's
	 * segment. With an arrow, the final element is not drawn; a LineTo to the arrow's start takes
	 * its place, so the stroke stops where the arrow begins, and the end point is read back from
	 * the arrow.
	 */
	public void setElements(FlowPathElement... pElements) {

		fStartX = pElements[0].x();
		fStartY = pElements[0].y();
		
		int nbPoints = pElements.length;

		if (fArrow != null) {
			FlowPathElement lt1 = pElements[pElements.length - 2];
			FlowPathElement lt2 = pElements[pElements.length - 1];
			fArrow.setLine(lt1.x(), lt1.y(), lt2.x(), lt2.y());

			fPath.getElements().clear();

			for (int i = 0; i < nbPoints - 1; i++)
				fPath.getElements().addAll(pElements[i].element());

			fEndX = fArrow.getEndX();
			fEndY = fArrow.getEndY();

			fPath.getElements().add(new LineTo(fArrow.getStartX(), fArrow.getStartY()));

		} else {
			FlowPathElement lastElt = pElements[nbPoints - 1];
			fEndX = lastElt.x();
			fEndY = lastElt.y();

			fPath.getElements().clear();

			for (FlowPathElement elt : pElements)
				fPath.getElements().addAll(elt.element());
		}

		FlowPathElement beforeLastElt = pElements[nbPoints - 2];
		FlowPathElement endElt = pElements[nbPoints - 1];
		// With an arrow the label centres on the shortened last segment, not on the one the caller
		// gave.
		double labelEndX = fArrow != null ? fArrow.getStartX() : endElt.x();
		double labelEndY = fArrow != null ? fArrow.getStartY() : endElt.y();
		fDefaultLabelLocation = new Point2D((beforeLastElt.x() + labelEndX) / 2,
				(beforeLastElt.y() + labelEndY) / 2);

		fireChanged();
	}

	/**
	 * Takes flat x,y pairs and needs at least four values. Example with an arrow: (0,0, 0,-50)
	 * sets the arrow from (0,0) to (0,-50), the path is drawn from (0,0) to the arrow's start, and
	 * endX/endY come from the arrow.
	 */
	public void setPoints(Double... pPoints) {

		fStartX = pPoints[0];
		fStartY = pPoints[1];
		
		int nbPoints = pPoints.length;

		if (fArrow != null) {
			fArrow.setLine(pPoints[nbPoints - 4], pPoints[nbPoints - 3], pPoints[nbPoints - 2], pPoints[nbPoints - 1]);
			// Cloned so the caller's array keeps its last point while the copy ends at the arrow's
			// start.
			Double[] pts = pPoints.clone();

			fEndX = fArrow.getEndX();
			fEndY = fArrow.getEndY();

			pts[nbPoints - 2] = fArrow.getStartX();
			pts[nbPoints - 1] = fArrow.getStartY();

			createPath(pts);

		} else {
			fEndX = pPoints[nbPoints - 2];
			fEndY = pPoints[nbPoints - 1];

			createPath(pPoints);
		}

		fireChanged();
	}

	private void createPath(Double[] pPts) {
		fPath.getElements().clear();
		fPath.getElements().add(new MoveTo(pPts[0], pPts[1]));

		int i = 2;
		// Stops when no complete x,y pair remains, so a trailing odd value is ignored.
		while (i + 1 < pPts.length) {
			fPath.getElements().add(new LineTo(pPts[i], pPts[i + 1]));
			i += 2;
		}

		int n = pPts.length;
		// Midpoint of the last two points, for example (0,0, 10,0, 10,20) gives n=6 and the
		// location (10,10).
		fDefaultLabelLocation = new Point2D((pPts[n - 4] + pPts[n - 2]) / 2, (pPts[n - 3] + pPts[n - 1]) / 2);
	}

	public void setLabelLocation(final double pX, final double pY) {
		// Centres the label box on the point: for (10,10) and a 40 by 20 box the translation is
		// (-10,0).
		double xLabel = pX - fLabelBox.getComputedWidth() / 2;
		double yLabel = pY - fLabelBox.getComputedHeight() / 2;

		fLabelBox.setTranslateX(xLabel);
		fLabelBox.setTranslateY(yLabel);
	}

	public void setLabelTranslation(final double pDx, final double pDy) {
		// Offsets are relative to the default location, so (0,0) puts the label on the middle of
		// the last segment.
		setLabelLocation(fDefaultLabelLocation.getX() + pDx, fDefaultLabelLocation.getY() + pDy);
	}

	public void setPaint(final Paint pPaint) {
		fPath.setStroke(pPaint);
		fLabelBox.setTextColor(pPaint);

		if (fArrow != null)
			fArrow.setPaint(pPaint);
	}

	public double startX() {
		return fStartX;
	}

	public double endX() {
		return fEndX;
	}

	public double startY() {
		return fStartY;
	}

	public double endY() {
		return fEndY;
	}
	
	/**
	 * Définit la translation en Y du label du flux
	 * @param pTranslateY
	 */
	public void setLabelTranslateY(double pTranslateY){
		fLabelBox.setTranslateY(pTranslateY);
	}
	
	/**
	 * Retourne la translation en Y du label du flux
	 * @return translation en Y
	 */
	public double getLabelTranslateY(){
		return fLabelBox.getTranslateY();
	}

	/**
	 * Ajoute un décalage vertical au label du flux
	 * @param pTranslateY
	 */
	public void addLabelTranslateY(int pTranslateY){
		fLabelBox.setTranslateY(fLabelBox.getTranslateY() + pTranslateY);
	}
	
	/**
	 * Ajoute un décalage horizontal au label du flux
	 * @param pTranslateX
	 */
	public void addLabelTranslateX(int pTranslateX){
		fLabelBox.setTranslateX(fLabelBox.getTranslateX() + pTranslateX);
	}
	
	@Override
	public void addListener(InvalidationListener pListener) {
		// Duplicates are kept and each registration is notified; removeListener drops only one
		// occurrence.
		fListeners.add(pListener);
	}

	public void removeListener(InvalidationListener pListener) {
		fListeners.remove(pListener);
	}

	private void fireChanged() {
		// Called at the end of both geometry setters; QsinkGroup relies on it to follow a pump
		// flow.
		for (InvalidationListener listener : fListeners)
			listener.invalidated(this);
	}
}
