/*
 * A slow, one-way discharge law with a single coefficient between 0 and 1, built with labels
 * supplied by the caller and marked as always recomputed. Its tooltip shows the flow as that
 * coefficient times the element feeding the flow's source node. It keeps no state, so reset does
 * nothing.
 */
package fr.quanonor.karstmod.modele.flow.law;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.IElement;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterList;
import fr.quanonor.karstmod.modele.RangeValidator;
import fr.quanonor.karstmod.modele.SensLoiVidange;
import fr.quanonor.karstmod.modele.TypeInit;
import fr.quanonor.karstmod.modele.TypeLoiVidange;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;
import fr.quanonor.karstmod.modele.flow.FlowNode;

public class LoiDerivation extends AbstractDischargeLaw {

    public static final String ATTR_P = "xhy";

    private Parameter fP;

    public LoiDerivation(double pP, String pLibelle, String pLibelleHtml) {
        // The list must exist before initParametres adds the coefficient to it. The given value is
        // set only after the parameter is built.
        fParameters = new ParameterList();
        initParametres(pLibelle, pLibelleHtml);
        fP.setValue(pP);
    }

    @Override
    public void setFluxVidange(ClassicalDischargeFlow pFluxVidange) {
        // Unlike the other laws here, the parameter label is not suffixed with the flow name.
        fFluxVidange = pFluxVidange;
    }

    @Override
    public void reset() {
    }

    private void initParametres(String pLibelle, String pLibelleHtml) {
        // validate is overridden. In calibration mode the min and max bounds must lie within 0 and
        // 1; in other modes only the value is checked against the upper limit 1. These errors are
        // added to those from super.validate.
        fP = new Parameter(ATTR_P, pLibelle, pLibelleHtml, true, false, TypeInit.DEFAULT, Dimension.P, 0., 1.) {
            @Override
            public MessageList validate() {
                MessageList messages = super.validate();
                if (getMode() == ModeKarstMod.CALIBRATION) {
                    if (getMin() < 0.0) {
                        messages.addError(Messages.getString("LoiDerivation.1"), getLabel());
                    }
                    if (getMax() > 1.0) {
                        messages.addError(Messages.getString("LoiDerivation.2"), getLabel());
                    }
                } else {
                    if (getValue() > 1.0) {
                        messages.addError(Messages.getString("LoiDerivation.3"), getLabel());
                    }
                }
                return messages;
            }
        };
        fParameters.add(fP);
        fP.addValidator(new RangeValidator(0., true, 1., true));
    }

    @Override
    public TypeLoiVidange getType() {
        return TypeLoiVidange.LENTE;
    }

    @Override
    public SensLoiVidange getSens() {
        return SensLoiVidange.ALLER;
    }

    @Override
    public String getName() {
        // Uses the same message key as LoiLineaire.getName.
        return Messages.getString("LoiLineaire.5");
    }

    @Override
    public String detail() {
        return getName() + "\n  - " + getP().getLabel() + " : " + fP;
    }

    @Override
    public String getToolTip(String pDe, String pA) {
        // The flow's source must be a FlowNode whose own source is an IElement, or the casts
        // throw. setFluxVidange must have run first. pDe and pA are not used.
        return fFluxVidange.getHtmlLabel() + " = " + fP.getHtmlLabel() + ((IElement) (((FlowNode) fFluxVidange.getSource()).getSource())).getHtmlLabel();
    }

    public Parameter getP() {
        return fP;
    }

    @Override
    public boolean needsAlwaysCompute() {
        return true;
    }

}
