/*
 * A slow, one-way linear or power discharge law that comes in two forms. Without an x source it
 * holds k and alpha. With one, it adds a checkbox parameter x and links k and alpha to it. The
 * tooltip then shows the flow either as x times the other flow when x is checked, or as k times
 * the signed power of the source height, floored at fMin. The constructors choose the form through
 * fXSource, which initParametres reads. setFluxVidange suffixes every parameter label with the
 * flow name, and there is no state to reset.
 */
package fr.quanonor.karstmod.modele.flow.law;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.InvertedParent;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterList;
import fr.quanonor.karstmod.modele.RangeValidator;
import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.SensLoiVidange;
import fr.quanonor.karstmod.modele.TypeInit;
import fr.quanonor.karstmod.modele.TypeLoiVidange;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;
import fr.quanonor.karstmod.modele.reservoirconfig.ClassicalReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;

import javafx.beans.value.ChangeListener;

/**
 * Loi de la lente.
 *
 */
public class LoiLineaire extends AbstractDischargeLaw {

    public static final String K = Messages.getString("LoiLineaire.0");
    public static final String ALPHA = Messages.getString("LoiLineaire.2");
    public static final String X = Messages.getString("LoiLineaire.3");

    public static final String ATTR_K = "k";
    public static final String ATTR_ALPHA = "alpha";
    public static final String ATTR_X = "x";

    private Parameter fK;
    private Parameter fAlpha;
    // pour les lois en multiplier sur un autre flux
    private Parameter fX;
    private final ClassicalDischargeFlow fXSource;

    /**
     * Floor shown in the tooltip formula. The one-argument constructor passes -Double.MAX_VALUE,
     * so in practice there is no floor.
     */
    private final double fMin;

    /**
     * cree une loi de la lente alpha = 1, pas de min.
     *
     * @param pK
     */
    public LoiLineaire(double pK) {
        this(pK, -Double.MAX_VALUE);
    }

    /**
     * Constructeur .
     *
     * @param pK
     *            coef lineaire
     * @param pMin
     *            valeur mini a renvoyer
     */
    public LoiLineaire(double pK, double pMin) {
        fMin = pMin;
        // No x parameter is created, so getX returns null for this form.
        fXSource = null;
        fParameters = new ParameterList();
        initParametres();
        fK.setValue(pK);
    }

    /**
     * loi d'exchange d'infi classique .
     *
     * @param pK
     *            coef lineaire
     * @param pMin
     *            valeur mini a renvoyer
     * @param pXSource
     *            flux multiplie par x
     */
    public LoiLineaire(double pK, double pMin, ClassicalDischargeFlow pXSource) {
        fMin = pMin;
        fXSource = pXSource;
        fParameters = new ParameterList();
        initParametres();
        fK.setValue(pK);
        // Registers the other flow as parent of x; x exists only after initParametres has run.
        fX.getParentsHandler().addParent(fXSource);
    }

    @Override
    public void setFluxVidange(ClassicalDischargeFlow pFluxVidange) {
        fFluxVidange = pFluxVidange;
        for (Parameter p : getParameters()) {
            // An empty flow name leaves the labels unchanged. Otherwise the name's first character
            // is dropped, and the HTML label must contain <sub> or substring(-1) throws.
            p.setLabel(p.getShortName() + (fFluxVidange.getName().length() > 0 ? fFluxVidange.getName().substring(1) : ""));
            p.setLibelleHtml(p.getHtmlLabel() + (fFluxVidange.getName().length() > 0 ? fFluxVidange.getHtmlLabel().substring(fFluxVidange.getHtmlLabel().indexOf("<sub>")) : ""));
        }
    }

    /**
     * Rien a faire.
     */
    @Override
    public void reset() {
    }

    private void initParametres() {
        // The branch depends on fXSource, so every constructor sets that field before calling this
        // method.
        if (fXSource != null) {
            // x defaults to 0.5 and gets a RangeValidator with bounds 0 and 1. In this form the
            // list order is x, k, alpha.
            fX = new Parameter(ATTR_X, X, "<i>" + Messages.getString("LoiLineaire.3") + "</i>", false, true, TypeInit.DEFAULT, Dimension.NONE, 0, 1.);
            fX.setValue(0.5);
            fParameters.add(fX);
            fX.addValidator(new RangeValidator(0., true, 1., true));
            fK = new Parameter(ATTR_K, K, "<i>" + K + "</i>", true, false, TypeInit.LOG, Dimension.K, 0.00010, 0.01);
            fParameters.add(fK);
            fAlpha = new Parameter(ATTR_ALPHA, ALPHA, "<i>" + Messages.getString("LoiLineaire.1") + "</i>", false, true, TypeInit.LOG, Dimension.NONE, 0.2, 4.0);
            fParameters.add(fAlpha);
            fAlpha.addValidator(new RangeValidator(0., false, null, false));
            // Whenever x is checked or unchecked, k and alpha each have their activeProperty set
            // to what isActive returns at that moment.
            fX.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                fK.activeProperty().set(fK.isActive());
                fAlpha.activeProperty().set(fAlpha.isActive());
            });
            // k and alpha get x as parent, wrapped in an InvertedParent.
            fK.getParentsHandler().addParent(new InvertedParent(fX));
            fAlpha.getParentsHandler().addParent(new InvertedParent(fX));
        } else {
            fK = new Parameter(ATTR_K, K, "<i>" + K + "</i>", true, false, TypeInit.LOG, Dimension.K, 0.00010, 0.01);
            fParameters.add(fK);
            fAlpha = new Parameter(ATTR_ALPHA, ALPHA, "<i>" + Messages.getString("LoiLineaire.1") + "</i>", false, true, TypeInit.LOG, Dimension.NONE, 0.2, 4.0);
            fParameters.add(fAlpha);
            fAlpha.addValidator(new RangeValidator(0., false, null, false));
        }
        // These defaults apply to both forms. k is replaced by the constructor argument right
        // after this method returns.
        fK.setValue(0.1);
        fAlpha.setValue(1.0);
        // k gets its RangeValidator only here, after both branches.
        fK.addValidator(new RangeValidator(1.E-15, true, null, false));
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
        return Messages.getString("LoiLineaire.5");
    }

    @Override
    public String detail() {
        return getName() + "\n  - " + K + " : " + fK;
    }

    @Override
    public String getToolTip(String pDe, String pA) {
        // The source height label is reused in both formulas.
        String dh = fFluxVidange.getSource().getHtmlLabel();
        if (fXSource != null) {
            return Messages.getString("LoiLineaire.9") + " " + pDe + " " + Messages.getString("LoiLineaire.12") + " " + pA + "<br/>" + "if " + fX.getHtmlLabel() + "is checked<br/>&#009;" + fFluxVidange.getHtmlLabel() + "="
                    + fX.getHtmlLabel() + fXSource.getHtmlLabel() + "<br/>" + "else<br/>&#009;" + fFluxVidange.getHtmlLabel() + "=" + fK.getHtmlLabel() + "max(sgn(" + dh + ")|" + dh
                    + "|<sup>" + fAlpha.getHtmlLabel() + "</sup>, " + fMin + ")<br/>" + "(" + fAlpha.getHtmlLabel() + "=1 if not checked)";
        } else {
            String cplt = "";
            // The "enabled for h>0" remark is added only for a Reservoir source whose classical
            // configuration has an active Hmin. The result of getConfig is cast to
            // ClassicalReservoirConfig.
            if (fFluxVidange.getSource() instanceof Reservoir) {
                Parameter hMin = ((ClassicalReservoirConfig) ((Reservoir) fFluxVidange.getSource()).getConfig(ReservoirConfigType.CLASSICAL)).getHmin();
                if (hMin != null && hMin.isActive()) {
                    cplt = " enabled for " + dh + ">0";
                }
            }
            return Messages.getString("LoiLineaire.9") + " " + pDe + " " + Messages.getString("LoiLineaire.12") + " " + pA + "<br/>" + fFluxVidange.getHtmlLabel() + "=" + fK.getHtmlLabel() + dh + "<sup>" + fAlpha.getHtmlLabel()
                    + "</sup>" + cplt + "<br/>" + "(" + fAlpha.getHtmlLabel() + "=1 if not checked)";
        }
    }

    public Parameter getK() {
        return fK;
    }

    public Parameter getAlpha() {
        return fAlpha;
    }

    public Parameter getX() {
        // Null when no x source was given.
        return fX;
    }
    
    @Override
    public boolean needsAlwaysCompute() {
        return false;
    }
}
