package fr.quanonor.karstmod.modele.flow.law;

import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterList;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;

import java.util.List;

/**
 * Base des lois de vidange : la liste des paramètres (créée par les sous-classes) et le flux
 * porteur de la loi.
 */
public abstract class AbstractDischargeLaw implements IDischargeLaw {

    protected ParameterList fParameters;

    protected ClassicalDischargeFlow fFluxVidange;

    @Override
    public List<Parameter> getParameters() {
        return fParameters.list();
    }

    @Override
    public Parameter getParameter( String pName ) {
        return fParameters.getByName( pName );
    }
}
