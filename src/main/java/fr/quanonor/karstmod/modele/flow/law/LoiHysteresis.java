/*
 * A fast, one-way discharge law made of a coefficient k plus the parameters of a Hysteresis
 * object. The caller supplies that object, and it holds the switching state. The parameter list
 * shares the Hysteresis Parameter objects, so relabeling or changing them here is also seen by
 * that object. reset clears the hysteresis state. The tooltip describes either the band case or
 * the plain threshold case, matching the two branches of Hysteresis.valeur.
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

public class LoiHysteresis extends AbstractDischargeLaw {

    public static final String K = Messages.getString("LoiHysteresis.0");
    public static final String H = Messages.getString("LoiHysteresis.1");

    public static final String ATTR_K = "k";

    private Parameter fK;
    private final Hysteresis fHysteresis;

    public LoiHysteresis(double pK, Hysteresis pHysteresis) {
        // Assigned before initParametres, which iterates over the hysteresis parameters.
        fHysteresis = pHysteresis;
        fParameters = new ParameterList();
        initParametres();
        fK.setValue(pK);
    }

    @Override
    public void setFluxVidange(ClassicalDischargeFlow pFluxVidange) {
        fFluxVidange = pFluxVidange;
        for (Parameter p : getParameters()) {
            // replaceAll treats H as a regular expression. For matching parameters, H in the HTML
            // label is replaced by the source's name before the flow suffix is appended.
            if (H.equals(p.getLabel())) {
                p.setLibelleHtml(p.getHtmlLabel().replaceAll(H, pFluxVidange.getSource().getName()));
                p.setLabel(p.getShortName().replaceAll(H, pFluxVidange.getSource().getName()));
            }
            p.setLabel(p.getShortName() + fFluxVidange.getName().substring(1));
            p.setLibelleHtml(p.getHtmlLabel() + fFluxVidange.getHtmlLabel().substring(fFluxVidange.getHtmlLabel().indexOf("<sub>")));
        }
    }

    @Override
    public void reset() {
        // Clears the active flag and sets the last index to -1, so the next run must start at time
        // index 0.
        fHysteresis.reset();
    }

    private void initParametres() {
        fK = new Parameter(ATTR_K, K, "<i>" + K + "</i>", true, false, TypeInit.LOG, Dimension.K, 0.010, 1.);
        fK.setValue(0.1);
        fParameters.add(fK);
        // The list ends up as k, E, optional Emax, D, alpha.
        for (Parameter parameter : fHysteresis.getParameters()) {
            fParameters.add(parameter);
        }
        fK.addValidator(new RangeValidator(1.E-15, true, null, false));
    }

    @Override
    public TypeLoiVidange getType() {
        return TypeLoiVidange.RAPIDE;
    }

    @Override
    public SensLoiVidange getSens() {
        return SensLoiVidange.ALLER;
    }

    @Override
    public String getName() {
        return Messages.getString("LoiHysteresis.6");
    }

    @Override
    public String detail() {
        return getName() + "\n  - " + K + " : " + fK + "\n" + fHysteresis.detail();
    }

    @Override
    public String getToolTip(String pDe, String pA) {
        String dh = fFluxVidange.getSource().getHtmlLabel() + "-" + fHysteresis.getE().getHtmlLabel();
        String msg = fFluxVidange.getHtmlLabel() + "=" + fK.getHtmlLabel() + "(" + dh + ")<sup>" + fHysteresis.getAlpha().getHtmlLabel() + "</sup><br/>" + Messages.getString("LoiHysteresis.11") + " " + pDe + " "
                + Messages.getString("LoiHysteresis.14") + " C and/or S";
        // The wording follows the same D-active switch that Hysteresis.valeur uses to choose
        // between the band and the plain threshold.
        if (getHysteresis().getD().isActive()) {
            msg += ".<br/>Activation threshold: E<sub>hy</sub>+D<sub>hy</sub>. Deactivation threshold : E<sub>hy</sub>.<br/>See user manual.";
        } else {
            msg += ", enabled above threshold E<sub>hy</sub>.<br/>" + fHysteresis.getAlpha().getHtmlLabel() + "=1 if not checked.";
        }
        return msg;
    }
    
    @Override
    public boolean needsAlwaysCompute() {
        return false;
    }

    public boolean isDActive() {
        // Tells callers which of the two Hysteresis.valeur branches applies.
        return fHysteresis.getD().isActive();
    }

    protected Hysteresis getHysteresis() {
        return fHysteresis;
    }
}
