/*
 * Holds one shared, observable base unit that starts as BaseUnit.DAY. The constructor is private,
 * so getInstance is the way in, and listeners on baseProperty see every setBase change.
 */
package fr.quanonor.karstmod.modele;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class Unit {
	public static final String PROPERTY_BASE = "Base"; //$NON-NLS-1$
	private static final Unit instance = new Unit(BaseUnit.DAY);
	private final ObjectProperty<BaseUnit> fBaseProperty;

	private Unit(final BaseUnit pBase) {
		fBaseProperty = new SimpleObjectProperty<BaseUnit>(pBase);
	}

	public static Unit getInstance() {
		return instance;
	}

	public BaseUnit getBase() {
		return fBaseProperty.get();
	}

	public void setBase(final BaseUnit pBase) {
		fBaseProperty.set(pBase);
	}

	public ObjectProperty<BaseUnit> baseProperty() {
		return fBaseProperty;
	}
}
