package fr.quanonor.karstmod.modele.flow.law;

import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.SensLoiVidange;
import fr.quanonor.karstmod.modele.TypeLoiVidange;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;

import java.util.List;

/**
 * Loi de vidange d'un {@link ClassicalDischargeFlow}.
 */
public interface IDischargeLaw {

    /** @return la liste (modifiable) des paramètres de la loi. */
    List<Parameter> getParameters();

    /** @param pName nom d'attribut ou libellé court
     * @return le paramètre, ou null */
    Parameter getParameter( String pName );

    /** @param pFluxVidange le flux qui porte la loi */
    void setFluxVidange( ClassicalDischargeFlow pFluxVidange );

    /** Remise à zéro. */
    void reset();

    /** @return lente ou rapide. */
    TypeLoiVidange getType();

    /** @return aller ou aller-retour. */
    SensLoiVidange getSens();

    /** @return le nom de la loi. */
    String getName();

    /** @return le détail de la loi. */
    String detail();

    /** @param pDe libellé de la source
     * @param pA libellé de la cible
     * @return l'info-bulle HTML de la loi */
    String getToolTip( String pDe, String pA );

    /** @return true si la loi doit toujours être calculée. */
    boolean needsAlwaysCompute();
}
