/*
 * Defines the snow routine model element on top of AbstractElement, with five parameters (Ts, MF,
 * CFR, CWH and RC), each registered with a range validator. It owns a SubcatchmentTable whose
 * changes are forwarded as change events of this element. save and load first run the base class,
 * then let the table use the same prefix. The tooltip is the HTML label wrapped in html tags, and
 * a listener keeps it in step with the label.
 */
package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.run.routine.SubcatchmentTable;

import java.util.Properties;

import javafx.beans.value.ChangeListener;

public class SnowRoutine extends AbstractElement implements IFlowGroupElement {


	public static final String ATTR_TS = "Ts";

	public static final String ATTR_MF = "MF";

	public static final String ATTR_CFR = "CFR";

	public static final String ATTR_CWH = "CWH";

	public static final String ATTR_RC = "RC";

	private Parameter fTs;

	private Parameter fMf;

	private Parameter fCfr;

	private Parameter fCwh;

	private Parameter fRc;

	private final SubcatchmentTable fSubcatchmentTable;

	public SnowRoutine() {
		super("Snow routine", "Snow routine", "Snow routine"); //$NON-NLS-1$ //$NON-NLS-2$
		setAlwaysVisible(true);

		fSubcatchmentTable = new SubcatchmentTable();
		// Forwards every subcatchment table change as a change of this element, so the element's
		// listeners see table edits.
		fSubcatchmentTable.addListener(e -> fireChanged());
		initParametres();

		// ToolTip
		tooltipTextproperty().set("<html>"+getHtmlLabel() + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$

		// The tooltip is set once just above because this listener runs only on later label
		// changes.
		htmlLabelProperty().addListener((ChangeListener<String>) (pObservable, pOldValue, pNewValue) -> {
			tooltipTextproperty().set("<html>"+getHtmlLabel() + "</html>"); //$NON-NLS-1$ //$NON-NLS-2$
		});
	}
	
	public SubcatchmentTable getSubcatchmentTable() {
		return fSubcatchmentTable;
	}

	private void initParametres() {

		fTs = new Parameter(ATTR_TS, "Ts", "T<sub>s</sub>",  //$NON-NLS-1$ //$NON-NLS-2$
				true, false, TypeInit.DEFAULT, Dimension.TEMPERATURE, -10.0, 10.0);
		// The validator bounds are -100 and 100, with both flags true; MF below passes false for
		// its lower bound of 0 instead.
		fTs.addValidator(new RangeValidator(Double.valueOf(-100L),true, Double.valueOf(100L), true));
		addParameter(fTs);

		fMf = new Parameter(ATTR_MF, "MF", "MF",  //$NON-NLS-1$ //$NON-NLS-2$
				true, false, TypeInit.DEFAULT, Dimension.MF, 1.0, 10.0);
		fMf.addValidator(new RangeValidator(Double.valueOf(0L), false, Double.valueOf(20L), true));
		addParameter(fMf);

		fCfr = new Parameter(ATTR_CFR, "CFR", "CFR",  //$NON-NLS-1$ //$NON-NLS-2$
				true, false, TypeInit.DEFAULT, Dimension.NONE, 0.3, 0.8);
		// CFR, CWH and RC get only a lower bound of 0; their upper bound is null.
		fCfr.addValidator(new RangeValidator(Double.valueOf(0L), true, null, false));
		addParameter(fCfr);

		fCwh = new Parameter(ATTR_CWH, "CWH", "CWH",  //$NON-NLS-1$ //$NON-NLS-2$
				true, false,  TypeInit.DEFAULT, Dimension.NONE, 0.05, 0.25);
		fCwh.addValidator(new RangeValidator(Double.valueOf(0L), true, null, false));
		addParameter(fCwh);

		fRc = new Parameter(ATTR_RC, "RC", "RC",  //$NON-NLS-1$ //$NON-NLS-2$
				true, false, TypeInit.DEFAULT, Dimension.NONE, 0.001, 1D);
		fRc.addValidator(new RangeValidator(Double.valueOf(0L), true, null, false));
		addParameter(fRc);
	}


	@Override
	public void save(final Properties pProperties, final String pPrefixe, final boolean pActiveOnly) {
		super.save(pProperties, pPrefixe, pActiveOnly);
		// The table writes under the same prefix as the element's parameters, so its keys share
		// that namespace.
		fSubcatchmentTable.save(pProperties, pPrefixe);
	}

	@Override
	public void load(final Properties pProperties, final String pPrefixe) throws Exception{
		super.load(pProperties, pPrefixe);
		// Loading follows the save order: parameters through the base class first, then the table.
		fSubcatchmentTable.load(pProperties, pPrefixe);
	}
	
	@Override
	public String toString() {
		return getName();
	}

	public String toStringHtml() {
		return getHtmlLabel();
	}

	@Override
	public String detail() {
		return super.detail() + "  - ET routine : " + //$NON-NLS-1$
		"  - Ts : " + fTs + "  - MF : " + fMf + "  - CFR : " + fCfr + "  - CWH : " + fCwh + "  - RC : " + fRc +"\n"; //$NON-NLS-1$ //$NON-NLS-6$ //$NON-NLS-7$
	}

	@Override
	public String getHtmlFormulaLabel() {
		return getHtmlLabel();
	}

	public Parameter getTs() {
		return fTs;
	}

	public Parameter getMf() {
		return fMf;
	}

	public Parameter getCfr() {
		return fCfr;
	}

	public Parameter getCwh() {
		return fCwh;
	}

	public Parameter getRc() {
		return fRc;
	}
	

	
}
