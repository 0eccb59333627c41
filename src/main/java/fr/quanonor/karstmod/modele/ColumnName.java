package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.utils.csv.Column;
import fr.quanonor.karstmod.utils.csv.parser.DoubleType;
import fr.quanonor.karstmod.utils.csv.parser.IColumnType;
import fr.quanonor.karstmod.utils.csv.parser.StringType;
import fr.quanonor.karstmod.utils.csv.parser.UtcDateTimeType;

import java.util.Set;

/** Enumération des colonnes de données climatiques.
 */
public enum ColumnName { 
	/** date, colonne obligatoire. */
	DATE("DATE", //$NON-NLS-1$
			new UtcDateTimeType("yyyyMMdd HH:mm", "yyyyMMdd"), true, false, false), // $NON-NLS-1$ //$NON-NLS-2$
	/** pluviométrie, colonne obligatoire. */
	P("Rainfall", DoubleType.getInstance(), true, true, true), //$NON-NLS-1$
	/** débit observé, colonne obligatoire. */
	QOBSS("QOBSS", //$NON-NLS-1$
			DoubleType.getInstance(), true, false, false), 
	/** commentaire. */
	COMMENT("COMMENT", //$NON-NLS-1$
			StringType.getInstance(), false, false, false), 
	/** évapotranspiration. */
	ET("Evapotranspiration", //$NON-NLS-1$
			DoubleType.getInstance(), false, true, true), 
	/** débit de pompage L. */
	QPUMPL("QpumpL", //$NON-NLS-1$
			DoubleType.getInstance(), false, true, true), 
	/** débit de pompage M. */
	QPUMPM("QpumpM", //$NON-NLS-1$
			DoubleType.getInstance(), false, true, true), 
	/** débit de pompage C. */
	QPUMPC("QpumpC", //$NON-NLS-1$
			DoubleType.getInstance(), false, true, true), 
	/** débit de pompage S. */
	QPUMPS("QpumpS", //$NON-NLS-1$
			DoubleType.getInstance(), false, true, true), 
	/** niveau piézométrique E. */
	ZOBSE("Piezometer E", //$NON-NLS-1$
			DoubleType.getInstance(), false, false, false), 
	/** niveau piézométrique L. */
	ZOBSL("Piezometer L", //$NON-NLS-1$
			DoubleType.getInstance(), false, false, false), 
	/** niveau piézométrique M. */
	ZOBSM("Piezometer M", //$NON-NLS-1$
			DoubleType.getInstance(), false, false, false), 
	/** niveau piézométrique C. */
	ZOBSC("Piezometer C", //$NON-NLS-1$
			DoubleType.getInstance(), false, false, false),
	/** pertes. */
	QLOSS("Qloss", //$NON-NLS-1$
			DoubleType.getInstance(), false, false, false), 
	/** température. */
	T("Temperature", DoubleType.getInstance(), false, // $NON-NLS-1$
			true, false),
	/** débit d'engouffrement L. */
	QSINKL("QsinkL", // $NON-NLS-1$
			DoubleType.getInstance(), false, true, true), 
	/** débit d'engouffrement M. */
	QSINKM("QsinkM", // $NON-NLS-1$
			DoubleType.getInstance(), false, true, true), 
	/** débit d'engouffrement C. */
	QSINKC("QsinkC", // $NON-NLS-1$
			DoubleType.getInstance(), false, true, true), 
	/** débit d'engouffrement S. */
	QSINKS("QsinkS", // $NON-NLS-1$
			DoubleType.getInstance(), false, true, true), 
	/** irradiation solaire. */
	SRAD("Srad", // $NON-NLS-1$
			DoubleType.getInstance(), false, true, true);

	/**
	 * The column is keyed by the enum constant name (e.g. "QOBSS"), not by fLabel.
	 */
	private final Column fColumn;

	/** 标签. */
	private final String fLabel;

	/** 数据是否必需. */
	private final boolean fRequired;

	/** 是否需要插值. */
	private final boolean fInterpRequired;

	/**
	 * Decides the NOINTERP fill value: 0 for P, ET, the pumping and sinking columns and SRAD, NaN
	 * for all others.
	 */
	private final boolean fZeroValue;



	<T> ColumnName(final String pLabel, final IColumnType<T> pType, final boolean pRequired,
			final boolean pInterpRequired, final boolean pZeroValue) {
		fLabel = pLabel;
		// Only DoubleType columns get the INTERP and NOINTERP keywords; DATE and COMMENT get an
		// empty set.
		fColumn = new Column<>(name(), pType, pType instanceof DoubleType ? Set.of("INTERP", "NOINTERP") : Set.of());

		fRequired = pRequired;
		// T needs interpolation but has no zero value, so its NOINTERP value is NaN.
		fInterpRequired = pInterpRequired;
		fZeroValue = pZeroValue;

	}



	public Column getColumn() {
		return fColumn;
	}



	public String getLabel() {
		return fLabel;
	}



	/** @return {@code true} si la colonne est obligatoire. */
	public boolean isRequired() {
		return fRequired;
	}



	public boolean isInterpRequired() {
		return fInterpRequired;
	}



	public double getNoInterpValue() {
		return fZeroValue ? 0. : Double.NaN;
	}



	public boolean isZeroValue() {
		return fZeroValue;
	}
}
