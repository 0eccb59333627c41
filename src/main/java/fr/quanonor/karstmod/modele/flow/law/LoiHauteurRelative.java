/*
 * A slow, two-way discharge law. Its tooltip gives the flow as k times the height difference
 * between the flow's source and target, raised to alpha, with alpha optional and taken as 1 when
 * unchecked. The constructor creates k and alpha, then overwrites k with the given value.
 * setFluxVidange must be called before getToolTip, and it suffixes each parameter's labels with
 * the flow's name.
 */
package fr.quanonor.karstmod.modele.flow.law;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterList;
import fr.quanonor.karstmod.modele.RangeValidator;
import fr.quanonor.karstmod.modele.SensLoiVidange;
import fr.quanonor.karstmod.modele.TypeInit;
import fr.quanonor.karstmod.modele.TypeLoiVidange;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;

public class LoiHauteurRelative extends AbstractDischargeLaw {

    public static final String K = Messages.getString("LoiHauteurRelative.0");
    public static final String ALPHA = Messages.getString("LoiHauteurRelative.2");

    public static final String ATTR_K = "k";
    public static final String ATTR_ALPHA = "alpha";

    private Parameter fK;
    private Parameter fAlpha;

    public LoiHauteurRelative(double pK) {
        fParameters = new ParameterList();
        initParametres();
        fK.setValue(pK);
    }

    @Override
    public void setFluxVidange(ClassicalDischargeFlow pFluxVidange) {
        fFluxVidange = pFluxVidange;
        for (Parameter p : getParameters()) {
            // Needs a non-empty flow name and an HTML label containing <sub>, or substring(1) or
            // substring(-1) throws. For short name k and flow name Qab, the label becomes kab.
            p.setLabel(p.getShortName() + fFluxVidange.getName().substring(1));
            p.setLibelleHtml(p.getHtmlLabel() + fFluxVidange.getHtmlLabel().substring(fFluxVidange.getHtmlLabel().indexOf("<sub>")));
        }
    }

    @Override
    public void reset() {
    }

    private void initParametres() {
        // k starts at 0.1 and is then replaced by the constructor argument. alpha keeps its
        // default of 1.0.
        fK = new Parameter(ATTR_K, K, "<i>" + K + "</i>", true, false, TypeInit.LOG, Dimension.K, 0.010, 1.);
        fK.setValue(0.1);
        fParameters.add(fK);
        fAlpha = new Parameter(ATTR_ALPHA, ALPHA, "<i>" + Messages.getString("LoiHauteurRelative.1") + "</i>", false, true, TypeInit.LOG, Dimension.NONE, 0.2, 4.0);
        fAlpha.setValue(1.0);
        fParameters.add(fAlpha);
        fAlpha.addValidator(new RangeValidator(0., false, null, false));
    }

    @Override
    public TypeLoiVidange getType() {
        return TypeLoiVidange.LENTE;
    }

    @Override
    public SensLoiVidange getSens() {
        return SensLoiVidange.ALLER_RETOUR;
    }

    @Override
    public String getName() {
        return Messages.getString("LoiHauteurRelative.5");
    }

    @Override
    public String detail() {
        // Only k is listed; alpha is not.
        return getName() + "\n  - " + K + " : " + fK;
    }

    @Override
    public String getToolTip(String pDe, String pA) {
        String dh = fFluxVidange.getSource().getHtmlLabel() + "-" + fFluxVidange.getCible().getHtmlLabel();
        return Messages.getString("LoiHauteurRelative.9") + " " + pDe + " " + Messages.getString("LoiHauteurRelative.12") + " " + pA + " " + Messages.getString("LoiHauteurRelative.15") + " " + pDe + " "
                + Messages.getString("LoiHauteurRelative.18") + " " + pA + "<br/>" + fFluxVidange.getHtmlLabel() + "=" + fK.getHtmlLabel() + "(" + dh + ")<sup>" + fAlpha.getHtmlLabel() + "</sup><br/>("
                + fAlpha.getHtmlLabel() + "=1 if not checked)";
    }

    @Override
    public boolean needsAlwaysCompute() {
        return false;
    }

}
