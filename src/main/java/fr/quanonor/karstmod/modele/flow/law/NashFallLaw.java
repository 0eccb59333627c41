package fr.quanonor.karstmod.modele.flow.law;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterList;
import fr.quanonor.karstmod.modele.SensLoiVidange;
import fr.quanonor.karstmod.modele.TypeInit;
import fr.quanonor.karstmod.modele.TypeLoiVidange;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;

/**
 * Loi de vidange de Nash (paramètres k et n).
 */
public class NashFallLaw extends AbstractDischargeLaw {
    /** Libellé du coefficient de vidange */
    public static final String K = Messages.getString( "LoiLineaire.0" ); // $NON-NLS-1$

    /** Nom de l'attribut pour la sauvegarde de k */
    public static final String ATTR_K = "k";

    /**
     * Nom de l'attribut pour la sauvegarde de N
     */
    public static final String ATTR_N = "n";

    private Parameter fK;

    private Parameter fN;

    /**
     * Construit la loi avec ses paramètres par défaut.
     *
     */
    public NashFallLaw() {
        // Must exist before initParametres, which adds to it.
        fParameters = new ParameterList();
        initParametres();
    }

    /** {@inheritDoc} */
    @Override
    public void setFluxVidange( ClassicalDischargeFlow pFluxVidange ) {
        // Same labelling as the threshold law. The flow's HTML label must contain "<sub>",
        // otherwise substring(-1) throws StringIndexOutOfBoundsException.
        this.fFluxVidange = pFluxVidange;
        for (Parameter p : getParameters()) {
            // For example, a flow named "Q12" turns the short name "n" into "n12".
            p.setLabel( p.getShortName() + fFluxVidange.getName().substring( 1 ) );
            p.setLibelleHtml( p.getHtmlLabel() +
                    fFluxVidange.getHtmlLabel()
                    .substring( fFluxVidange.getHtmlLabel().indexOf( "<sub>" ) ) );
        }
    }

    /** {@inheritDoc} */
    @Override
    public void reset() {
        // Nothing
    }

    /**
     * Initialise les paramètres.
     */
    private void initParametres() {
        // k uses a log-scale initial range of 0.001 to 0.1 with default 0.01. n uses a range of 2
        // to 3 with default 2. No validators are attached here.
        fK = new Parameter(ATTR_K, K, "<i>" + K + "</i>", true, false,
            TypeInit.LOG, Dimension.K, 0.001, 0.1 );
        fK.setValue( 0.01 );

        fN = new Parameter(ATTR_N, "n", "<i>n</i>", true, false,
                TypeInit.DEFAULT, Dimension.NONE , 2d, 3d );
        fN.setValue( 2.0 );

        // n is added before k, so getParameters lists n first.
        fParameters.add( fN );
        fParameters.add( fK );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TypeLoiVidange getType() {
        return TypeLoiVidange.LENTE;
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
        return Messages.getString( "LoiLineaire.5" ); // $NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String detail() {
        return getName() + "\n  - " + K + " : " + fK + "\n  - n : " + fN;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTip( String pDe, String pA ) {
        return "TODO";
    }


    /**
     * Accesseur pour le coefficient de vidange.
     *
     * @return le paramètre k
     */
    public Parameter getK() {
        return fK;
    }

    /**
     * Accesseur pour N.
     *
     * @return le paramètre n
     */
    public Parameter getN() {
        return fN;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean needsAlwaysCompute() {
        return false;
    }


}
