/*
 * Threshold discharge law: initParametres fills fParameters with k, the threshold, alpha and, when
 * fGereEmax is set, an Emax entry, and the constructor then overrides k and the threshold.
 * setFluxVidange attaches the flow and renames every parameter after it. getToolTip and detail
 * read the same parameter objects, and getToolTip also reads the attached flow's source, so the
 * flow must be set before a tooltip is asked for.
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

import java.util.List;

/**
 * Loi de vidange à seuil.
 */
public class LoiSeuil extends AbstractDischargeLaw {
    /**
     * Display label of k, read from the message bundle; it is also the text placed in k's HTML
     * label.
     */
    public static final String K = Messages.getString( "LoiSeuil.k" ); //$NON-NLS-1$

    /** Libellé de la hauteur du seuil */
    public static final String SEUIL = Messages.getString( "LoiSeuil.E" ); // $NON-NLS-1$

    public static final String ALPHA = Messages.getString( "LoiSeuil.alpha" ); //$NON-NLS-1$

    /* Noms des attributs pour la sauvegarde */
    /** Nom de l'attribut pour la sauvegarde de k */
    public static final String ATTR_K = "k";
    /** Nom de l'attribut pour la sauvegarde de Emax */
    public static final String ATTR_EMAX = "Emax";
    /** Nom de l'attribut pour la sauvegarde du seuil */
    public static final String ATTR_E = "threshold";
    /** Nom de l'attribut pour la sauvegarde de alpha */
    public static final String ATTR_ALPHA = "alpha";

    /**
     * Fixed at construction, it decides whether initParametres adds an Emax parameter, so the
     * list's size cannot change afterwards.
     */
    private final boolean fGereEmax;

    /**
     * Kept beside fParameters so that the constructor, detail and getToolTip can reach k directly;
     * the list holds the same object.
     */
    private Parameter fK;

    private Parameter fSeuil;

    private Parameter fAlpha;

    /**
     * fParameters must exist before initParametres adds to it, and initParametres must run before
     * setValue because it creates fK and fSeuil. The 0.1 default for k is overwritten here, while
     * alpha keeps its default of 1.0.
     */
    public LoiSeuil( double pK, double pSeuil , boolean pGereEmax ) {
        fParameters = new ParameterList();
        fGereEmax = pGereEmax;
        initParametres();
        fK.setValue( pK );
        fSeuil.setValue( pSeuil );
    }

    /**
     * Builds the law without an Emax parameter.
     */
    public LoiSeuil( double pK, double pSeuil ) {
        this( pK, pSeuil, false );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFluxVidange( ClassicalDischargeFlow pFluxVidange ) {
        // Stored first because the loop and getToolTip both dereference fFluxVidange.
        this.fFluxVidange = pFluxVidange;
        for (Parameter p : getParameters()) {
            // Only the threshold parameter has its label text replaced by the name of the flow's
            // source.
            if (SEUIL.equals(p.getLabel())) {
                p.setLibelleHtml( p.getHtmlLabel()
                        .replaceAll( SEUIL, this.fFluxVidange.getSource().getName() ) );
                p.setLabel( p.getShortName()
                        .replaceAll( SEUIL, this.fFluxVidange.getSource().getName() ) );
            }
            // Suffixes each label with the flow name minus its first character: with short name
            // "k" and flow "Q12", the label becomes "k12". The HTML label gets the flow's HTML
            // label from "<sub>" onward, so that label must contain "<sub>", or substring(-1)
            // throws.
            p.setLabel( p.getShortName() + fFluxVidange.getName().substring( 1 ) );
            p.setLibelleHtml( p.getHtmlLabel() +
                    fFluxVidange.getHtmlLabel()
                    .substring( fFluxVidange.getHtmlLabel().indexOf( "<sub>" ) ) );
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Nothing
    }
    
    /**
     * Creates the parameters in the order k, threshold, alpha, then the optional Emax. That order
     * is the order of getParameters and of setFluxVidange's renaming.
     */
    private void initParametres() {
        fK = new Parameter( ATTR_K, K, "<i>" + K + "</i>", true, false,
                TypeInit.LOG, Dimension.K, 0.01, 1d );
        fK.setValue( 0.1 );
        fParameters.add( fK );
        fSeuil = new Parameter( ATTR_E, SEUIL, "<i>" + SEUIL + "</i>", true, false,
                TypeInit.DEFAULT, Dimension.HEIGHT, 0d, 200.0 );
        fParameters.add( fSeuil );
        // The threshold gets a lower bound of 0 with the flag true and no upper bound (null);
        // alpha below uses 0 with the flag false.
        fSeuil.addValidator( new RangeValidator( 0d, true, null, false ) );
        fAlpha = new Parameter( ATTR_ALPHA, ALPHA,
                "<i>" + Messages.getString( "LoiSeuil.2" ) + "</i>", false, true, //$NON-NLS-1$ //$NON-NLS-2$, //$NON-NLS-3$
                TypeInit.LOG, Dimension.NONE, 0.2, 4.0 );
        fAlpha.setValue( 1.0 );
        fParameters.add( fAlpha );
        fAlpha.addValidator( new RangeValidator( 0d, false, null, false ) );
        // Emax has no field of its own, so it is reachable only through the parameter list.
        if (fGereEmax) {
            Parameter emax = new Parameter( ATTR_EMAX, "Emax", "<i>E</i><sup>max</sup>", //$NON-NLS-1$ //$NON-NLS-2$
                    false, true, TypeInit.DEFAULT, Dimension.HEIGHT, 0.0, 200.0 );
            fParameters.add( emax );
        }
        // k's lower bound of 1e-15 is attached after the list is built; it applies to values set
        // later.
        fK.addValidator( new RangeValidator( 1e-15, true, null, false ) );
    }

    /** {@inheritDoc} */
    @Override
    public List<Parameter> getParameters() {
        return fParameters.list();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TypeLoiVidange getType() {
        return TypeLoiVidange.RAPIDE;
    }

    /** {@inheritDoc} */
    @Override
    public SensLoiVidange getSens() {
        return SensLoiVidange.ALLER;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return Messages.getString( "LoiSeuil.9" ); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String detail() {
        // Lists only k and the threshold, each on an indented line, relying on Parameter's string
        // form.
        return getName() + "\n  - " + K + " : " + fK + //$NON-NLS-2$
                "\n  - " + SEUIL + " : " + fSeuil; //$NON-NLS-2$
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTip( String pDe, String pA ) {
        // dh is the source label minus the threshold label, e.g. "H-E", giving "Q=k(H-E)^alpha" in
        // the formula line of the tooltip.
        String dh = fFluxVidange.getSource().getHtmlLabel() + "-" + fSeuil.getHtmlLabel();
        return Messages.getString( "LoiSeuil.14" ) + " " + pDe + " "
        + Messages.getString( "LoiSeuil.17" ) + " " + pA
        + ", " + Messages.getString( "LoiSeuil.20" )
        .replaceAll( "@@source", this.fFluxVidange.getSource().getName() )
        + "<br/>" + fFluxVidange.getHtmlLabel() + "=" + fK.getHtmlLabel()
        + "(" + dh + ")<sup>" + fAlpha.getHtmlLabel() + "</sup>"
        + "<br/>(" + fAlpha.getHtmlLabel() + "=1 if not checked)";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean needsAlwaysCompute() {
        return false;
    }
}
