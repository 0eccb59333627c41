package fr.quanonor.karstmod.modele;

import java.util.List;

/** Objet portant des {@link Parameter}. */
public interface IParametrable {

	/** @return la liste (modifiable) des paramètres. */
	List<Parameter> getParameters();

	/** @param pName nom d'attribut ou libellé court
	 * @return le paramètre, ou null */
	Parameter getParameter(String pName);

	/** @return le type de choix des paramètres pour l'IHM. */
	ParamChoiceType getParamChoiceType();
}
