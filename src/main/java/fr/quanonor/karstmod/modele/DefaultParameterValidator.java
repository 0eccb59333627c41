package fr.quanonor.karstmod.modele;

import java.util.List;

/** Validateur sans règle : il ne fait que chaîner des paramètres. */
public class DefaultParameterValidator implements IParameterValidator {

	private final List<Parameter> fChainedParameters;



	/** @param pChained paramètres à revalider en même temps */
	public DefaultParameterValidator(final Parameter... pChained) {
		fChainedParameters = List.of(pChained);
	}



	@Override
	public MessageList validate(final Parameter pParameter) {
		return new MessageList();
	}



	@Override
	public List<Parameter> chainedParameters() {
		return fChainedParameters;
	}
}
