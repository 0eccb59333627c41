package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.observable.IChild;

/** Représente une source ou une cible externe au système.
 */
public class Exterieur extends AbstractElement implements ICible, ISource {

	/** Constructeur. */
	public Exterieur() {
		// Empty name and label with property name "ext"; unlike the named constructor, the tooltip
		// is cleared to null.
		super("", "", "ext"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		setSelected(true);
		tooltipTextproperty().set(null);
	}



	/** Constructeur.
	 * @param pName Nom */
	public Exterieur(final String pName) {
		super(pName, pName, pName);
		setSelected(true);
	}


	/**
	 * Nothing to reset, since no parameter is added here.
	 */
	@Override
	public void raz() {
		// Rien
	}



	/**
	 * Flows and inputs are accepted but not kept.
	 */
	@Override
	public void addOutputFlow(final Flow pFlux) {
		// RAS
	}


	@Override
	public void addInput(final IChild pInput) {
		// RAS
	}
}
