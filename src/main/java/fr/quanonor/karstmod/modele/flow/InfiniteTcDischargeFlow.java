/*
 * A flow that can send its source toward several possible targets, with one parameter per target
 * instead of a discharge law. It is built as not activable. For each target, the parameter is
 * keyed "to " plus the target's name, linked to the target as parent and registered as one of its
 * inputs. getParameterTo finds the parameter again with the same key.
 */
package fr.quanonor.karstmod.modele.flow;

import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.ICible;
import fr.quanonor.karstmod.modele.IParametrable;
import fr.quanonor.karstmod.modele.ISource;
import fr.quanonor.karstmod.modele.ParamChoiceType;
import fr.quanonor.karstmod.modele.Parameter;

public class InfiniteTcDischargeFlow extends Flow implements IParametrable {
    public static final String TO = "to "; //$NON-NLS-1$
    private final ICible[] fCiblesPossibles;
    private final ParamChoiceType fParamChoiceType;

	public InfiniteTcDischargeFlow(final ISource pSource,final String pNom, final String pLibelleHtml, final String pPropertyName,final ICible[] pCiblesPossibles,final ParamChoiceType pParamChoiceType) {
		super(pSource, pNom, pLibelleHtml, pPropertyName,false);
		fCiblesPossibles = pCiblesPossibles;
		fParamChoiceType=pParamChoiceType;
		initParameters();

	}
	private void initParameters() {
		for(final ICible cible:fCiblesPossibles)
		{
			final Parameter p = new Parameter(TO + cible.getName(), TO +  cible.getName(), TO  + cible.getHtmlLabel(), false){
				@Override
				public String getHtmlFormulaLabel() {
					// Writes the target label as a subscript of the flow label and fuses
					// back-to-back subscripts: flow "Q<sub>1</sub>" and target "R" give
					// "Q<sub>1R</sub>".
					return (InfiniteTcDischargeFlow.this.getHtmlLabel()+"<sub>"+cible.getHtmlLabel()+"</sub>").replaceAll("</sub><sub>", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
			};

			addParameter(p);

			// The parameter is attached to its target from both sides: the target is its parent,
			// and the parameter is one of the target's inputs.
			p.getParentsHandler().addParent(cible);
			cible.addInput(p);
		}



	}

	public Parameter getParameterTo(final ICible pCible) {
		return getParameter(TO + pCible.getName());
	}

	@Override
	public String toString() {
		return Messages.getString("FluxVidange.0") + " " + getName(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String toStringHtml() {
		return Messages.getString("FluxVidange.0") + " " + getHtmlLabel(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String detail() {
		return super.detail() + "  - " + Messages.getString("FluxVidange.6") + " "; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void disable(final int pT) {

	}




	@Override
	public ParamChoiceType getParamChoiceType() {

		return fParamChoiceType;
	}
}
