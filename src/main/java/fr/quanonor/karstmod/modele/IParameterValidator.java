package fr.quanonor.karstmod.modele;

import java.util.List;

/** Règle de validation d'un {@link Parameter}. */
public interface IParameterValidator {

	/** @param pParameter paramètre à valider
	 * @return les messages */
	MessageList validate(Parameter pParameter);

	/** @return les paramètres à revalider quand celui-ci change. */
	List<Parameter> chainedParameters();
}
