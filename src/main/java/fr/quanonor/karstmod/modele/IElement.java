package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;
import fr.quanonor.karstmod.modele.observable.IActive;
import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.observable.IParent;

import java.util.List;
import java.util.Properties;

/**
 * Interface pour tous les éléments du modèle.
 */
public interface IElement extends IParametrable, IBaseElement, IParent {

	/** Nom de l'attribut "sélectionné" (pour le nom des lignes dans le fichier des paramètres). */
	String ATTR_SELECTED = "selected"; //$NON-NLS-1$



	/** @return le nom interne de l'élément (non traduit). */
	String getName();

	/** @return le nom de l'élément en HTML, pour l'IHM. */
	String getHtmlLabel();

	/**
	 * @param pFluxs liste des {@link IChild}
	 * @return true s'il existe au moins un flux actif dans la liste.
	 */
	public static boolean auMoinsUnfluxActive(final List<? extends IChild> pFluxs) {
		// Null and empty lists both count as having no active flow.
		if (pFluxs == null || pFluxs.isEmpty()) {
			return false;
		}
		for (final IActive flux : pFluxs) {
			if (flux.isActive()) {
				return true;
			}
		}

		return false;
	}



	/**
	 * @param pFluxs liste des {@link IChild}
	 * @return <code>true</code> s'il existe au moins un {@link ClassicalDischargeFlow} bidirectionnel actif dans la liste.
	 */
	public static boolean auMoinsUnfluxBidirectionnelActive(final List<? extends IChild> pFluxs) {
		if (pFluxs == null || pFluxs.isEmpty()) {
			return false;
		}
		else {
			for (final IChild child : pFluxs) {
				// Children that are not ClassicalDischargeFlow are ignored. A flow counts only if
				// it is both bidirectional and active.
				if (child instanceof ClassicalDischargeFlow) {
					final ClassicalDischargeFlow flux = (ClassicalDischargeFlow)child;
					if (flux.isBidirectionnel() && flux.isActive()) {
						return true;
					}
				}

			}
		}
		return false;
	}



	/** Charge les informations depuis le fichier.
	 * @param pProperties properties
	 * @param pPrefixe préfixe
	 * @throws Exception si l'attribut "sélectionné" est absent ou si le chargement échoue */
	void load(final Properties pProperties, final String pPrefixe) throws Exception;



	/** Sauve les informations dans le fichier.
	 * @param pProperties properties
	 * @param pPrefixe préfixe
	 * @param pActiveOnly active only ? */
	void save(final Properties pProperties, final String pPrefixe, final boolean pActiveOnly);



	/** @return message list */
	MessageList validate();



	/** @return the detail. */
	String detail();



	/** Remise à zéro de l'élément. */
	void raz();
}
