package fr.quanonor.karstmod.modele;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

/** Liste ordonnée de {@link Parameter}. */
public class ParameterList {

	private final List<Parameter> fParameters = new ArrayList<>();



	public void add(final Parameter pParameter) {
		fParameters.add(pParameter);
	}



	/** @return la liste interne, modifiable. */
	public List<Parameter> list() {
		return fParameters;
	}



	/**
	 * Cherche d'abord par nom d'attribut, puis par libellé court (les libellés affichés peuvent
	 * avoir été complétés entre-temps).
	 * @param pName nom
	 * @return le paramètre, ou null
	 */
	public Parameter getByName(final String pName) {
		for (final Parameter p : fParameters) {
			if (p.getAttrName().equals(pName)) {
				return p;
			}
		}
		for (final Parameter p : fParameters) {
			if (pName.equals(p.getShortName())) {
				return p;
			}
		}
		return null;
	}



	/** @return les paramètres actifs. */
	public List<Parameter> getActives() {
		return fParameters.stream().filter(Parameter::isActive).collect(Collectors.toList());
	}



	/** Remise à zéro de chaque paramètre. */
	public void raz() {
		for (final Parameter p : fParameters) {
			p.raz();
		}
	}



	public void save(final Properties pProperties, final String pPrefixe, final boolean pActiveOnly) {
		for (final Parameter p : fParameters) {
			p.save(pProperties, pPrefixe, pActiveOnly);
		}
	}



	public void load(final Properties pProperties, final String pPrefixe) throws Exception {
		for (final Parameter p : fParameters) {
			p.load(pProperties, pPrefixe);
		}
	}
}
