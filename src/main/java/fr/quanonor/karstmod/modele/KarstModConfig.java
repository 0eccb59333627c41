/*
 * Holds one karst model configuration: the model, the input time series and the run parameters,
 * plus per-variable quantiles, a mode and a shared quasi-random generator. The constructor ties
 * network elements to input columns so an element is activable only when its column is present. It
 * also re-emits changes from its parts to its own listeners. Loading reads a properties file, adds
 * defaults for keys that older files lack, then fills the model, input data and run parameters in
 * that order. Saving writes everything back, stamped with the current version.
 */
package fr.quanonor.karstmod.modele;

import fr.dbe.util.commun.SortedProperties;
import fr.quanonor.karstmod.modele.montecarlo.AMSobolGenerator;
import fr.quanonor.karstmod.modele.obj.parser.Varname;
import fr.quanonor.karstmod.modele.observable.ChildrenHandler;
import fr.quanonor.karstmod.modele.observable.IParent;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

/**
 * Acts as a single Observable over its parts: any change in the model, the input data or the
 * watched run parameters is re-fired to this object's listeners.
 */
public class KarstModConfig
	implements Observable
{
	private final Model fModel;
	private final RunParameters fRunParameters;
	private final InputData fInputData;
	/**
	 * Holds the file last loaded or saved; input data uses it to turn series paths into relative
	 * ones.
	 */
	private final ObjectProperty<File> fConfigFileProperty;
	private final List<InvalidationListener> fListeners;
	/**
	 * Starts as CALIBRATION, but the constructor does not push this value to the parameters; only
	 * setMode does.
	 */
	private ModeKarstMod fMode;
	private boolean fParamsFromFile;
	/**
	 * Stays null until the background thread in the constructor assigns it, and volatile so other
	 * threads see that assignment.
	 */
	private volatile AMSobolGenerator fRandomGenerator;
	/**
	 * One entry per Varname, filled with 0.5 by the constructor, so getDEQuantile never unboxes a
	 * missing value.
	 */
	private final Map<Varname, Double> fDEQuantiles;

	public KarstModConfig()
	{
		super();
		fModel = new Model();
		fInputData = new InputData();
		// Run parameters are built from the model and input data, so those two must exist first.
		fRunParameters = new RunParameters(fModel, fInputData);
		fConfigFileProperty = new SimpleObjectProperty<>();
		fMode = ModeKarstMod.CALIBRATION;
		fDEQuantiles = new EnumMap<>(Varname.class);

		// Default quantile 0.5 for every variable; majVersion may replace these when a versioned
		// file is loaded.
		for (Varname v : Varname.values())
		{
			setDEQuantile(v, 0.5);
		}

		//Le lien entre les données d'entrée nécessaires et les éléments graphiques du réseau
		var map = new EnumMap<ColumnName, List<AbstractElement>>(ColumnName.class);
		// Each column maps to the network elements that can only be activated when that series is
		// present in the input data.
		map.put(ColumnName.QPUMPL, List.of(fModel.getFluxQPumpL()));
		map.put(ColumnName.QPUMPM, List.of(fModel.getFluxQPumpM()));
		map.put(ColumnName.QPUMPC, List.of(fModel.getFluxQPumpC()));
		map.put(ColumnName.QPUMPS, List.of(fModel.getFluxQPumpS()));
		map.put(ColumnName.QSINKL, List.of(fModel.getFluxQSinkL()));
		map.put(ColumnName.QSINKM, List.of(fModel.getFluxQSinkM()));
		map.put(ColumnName.QSINKC, List.of(fModel.getFluxQSinkC()));
		map.put(ColumnName.QSINKS, List.of(fModel.getFluxQSinkS()));
		map.put(ColumnName.ZOBSE, List.of(fModel.getReservoirE().getPiezo()));
		map.put(ColumnName.ZOBSL, List.of(fModel.getReservoirL().getPiezo()));
		map.put(ColumnName.ZOBSM, List.of(fModel.getReservoirM().getPiezo()));
		map.put(ColumnName.ZOBSC, List.of(fModel.getReservoirC().getPiezo()));
		map.put(ColumnName.ET, List.of(fModel.getFluxET()));
		// The temperature column gates two elements at once, the PET routine and the snow routine.
		map.put(ColumnName.T, List.of(fModel.getPetRoutine(), fModel.getSnowRoutine()));

		// The activity flag for the snow routine's Rc element is kept here, not taken from a
		// presence property, because it depends on two conditions.
		var activeProperty = new SimpleBooleanProperty(false);
		// Extra parent for the snow routine's Rc element, active only while activeProperty is
		// true.
		var parent = new IParent()
		{
			@Override public ChildrenHandler getChildrenHandler()
			{
				return new ChildrenHandler(fModel.getSnowRoutine().getRc());
			}

			@Override public ReadOnlyBooleanProperty activeProperty()
			{
				return activeProperty;
			}

			@Override public boolean isActive()
			{
				return activeProperty.get();
			}

		};
		// On every input data change, Rc becomes activable only if solar radiation is present and
		// the time base is hourly. Its calibrate flag is then reset from needsCalibration.
		fInputData.addListener((i)-> {
			activeProperty.set(fInputData.contains(ColumnName.SRAD) && BaseUnit.HOUR == Unit.getInstance().getBase());
			fModel.getSnowRoutine().getRc().calibrateProperty().set(fModel.getSnowRoutine().getRc().needsCalibration());
		});
		fModel.getSnowRoutine().getRc().getParentsHandler().addParent(parent);
		for (var entry : map.entrySet())
		{
			var columnName = entry.getKey();
			for (var elt : entry.getValue())
			{
				// Each element gets a parent whose activity mirrors the presence of its column.
				// Removing the series thus deactivates the element.
				elt.getParentsHandler().addParent(new IParent()
				{
					private final ChildrenHandler fChildrenHandler = new ChildrenHandler(this);

					@Override public boolean isActive()
					{
						return fInputData.contains(columnName);
					}

					@Override public ChildrenHandler getChildrenHandler()
					{
						return fChildrenHandler;
					}

					@Override public ReadOnlyBooleanProperty activeProperty()
					{
						return fInputData.presenceProperty(columnName);
					}
				});
				// Keeps the tooltip warning in step with the column's presence each time it is
				// added or removed.
				fInputData.presenceProperty(columnName)
					.addListener((ChangeListener<Boolean>)(observable, oldValue, newValue)->updateTooltip(elt, columnName));
				// Initial tooltip and active state, since the listeners above only fire on later
				// changes.
				updateTooltip(elt, columnName);
				elt.activeProperty().set(elt.isActive());
			}
		}

		//Initialisation du générateur aléatoire dans un thread séparé, avec une graine tirée de l'heure courante
		new Thread(()-> {
			// Seed example: zone offset +1 h gives 60 minutes, and 10:20:30.400 gives 400 + 3000 +
			// 120000 + 3600000 = 3723400. Then 2 * 60 * 3723400 = 446808000.
			var gc = new GregorianCalendar();
			long seed =
				2L * (gc.get(Calendar.ZONE_OFFSET) / 1000 / 60) * (gc.get(Calendar.MILLISECOND) + 100 * gc.get(Calendar.SECOND) + 6000 * gc.get(Calendar.MINUTE) + 360000 * gc.get(Calendar.HOUR_OF_DAY));
			// Keeps the low 24 bits, so the seed lies in 0..16777215 even for negative offsets.
			// For example, 446808000 becomes 10600384.
			seed &= 0xffffffL;
			// Generator dimension is the number of model parameters, but at least 1 when the model
			// has none.
			var generator = new AMSobolGenerator(Math.max(1, fModel.getParameters().size()));
			// nextPoint is synchronized on the generator, so a caller that gets it now waits for the seed.
			synchronized (generator)
			{
				fRandomGenerator = generator;
				generator.setSeed((int)seed);
			}
		}).start();
		// Must be created before the listeners below are registered, since each of them calls
		// fireChanged, which iterates this list.
		fListeners = new ArrayList<>();

		for (var o : new Observable[]{
			fModel,
			fInputData,
			fRunParameters.warmupBeginningProperty(),
			fRunParameters.calibrationStagesProperty(),
			fRunParameters.validationStagesProperty(),
			fRunParameters.wobjMinProperty(),
			fRunParameters.getWobjFunction(),
			})
		{
			o.addListener(obs->fireChanged());
		}
	}

	/**
	 * Rebuilds an element's tooltip: it first strips any earlier warning block, then appends a
	 * fresh one if the column is absent. This way repeated calls never stack warnings.
	 */
	private void updateTooltip(AbstractElement pElt, ColumnName pColumnName)
	{
		var content = pElt.tooltipTextproperty().get();
		// A missing tooltip is treated as empty so the regex and concatenation below work.
		if (content == null)
		{
			content = "";
		}

		String
			div = "<br/><div id='warn'>";
		// The greedy pattern removes everything from the first warning div to the last closing div
		// in the text.
		content = content.replaceAll(div + ".*</div>", "");
		if (!fInputData.presenceProperty(pColumnName).get())
		{
			// The column name is added in brackets only when it differs from its label, ignoring
			// case. A label equal to the name shows once.
			content += div + "Not activable : no " + pColumnName.getLabel() + " time serie " + (pColumnName.name().equalsIgnoreCase(pColumnName.getLabel()) ? "" : "(" + pColumnName + ")") + "</div>";
		}
		pElt.tooltipTextproperty().set(content);
	}

	public Model getModel()
	{
		return fModel;
	}

	public RunParameters getRunParameters()
	{
		return fRunParameters;
	}

	public InputData getInputData()
	{
		return fInputData;
	}

	public File getConfigFile()
	{
		return fConfigFileProperty.get();
	}

	public ObjectProperty<File> configFileProperty()
	{
		return fConfigFileProperty;
	}

	/**
	 * Writes the configuration to a file and makes it the current config file; on an I/O failure
	 * the previous file is restored before rethrowing.
	 */
	public Properties save(File pConfigFile)
		throws IOException
	{
		var oldFile = getConfigFile();
		try (var fileWriter = new FileWriter(pConfigFile))
		{
			//on doit modifier le config file pour calculer l'eventuel chemin relatif de la chronique
			fConfigFileProperty.set(pConfigFile);
			return save(fileWriter);
		}
		catch (IOException ex)
		{
			// Also covers a failure to open the file, when the new file was not yet set; restoring
			// then leaves the old value unchanged.
			fConfigFileProperty.set(oldFile);
			throw ex;
		}
	}

	/**
	 * Serializes to any writer with an empty header comment and returns the properties that were
	 * written.
	 */
	public Properties save(Writer pWriter)
		throws IOException
	{
		var properties = saveProperties();
		properties.store(pWriter, "");
		return properties;
	}

	/**
	 * Reads a properties file, migrates old keys, then loads model, input data and run parameters.
	 * The config file is set only if all steps succeed; an exception thrown midway leaves earlier
	 * parts already loaded.
	 */
	public Properties load(File pConfigFile)
		throws Exception
	{
		var properties = new Properties();
		try (var reader = new FileReader(pConfigFile))
		{
			properties.load(reader);
			// Migration must run before the model loads so the added default keys are there to be
			// read.
			majVersion(properties);
			fModel.load(properties);
			// Input data gets the file itself so relative series paths resolve against its
			// location.
			fInputData.load(properties, pConfigFile);
			fRunParameters.load(properties);
			fConfigFileProperty.set(pConfigFile);
		}
		return properties;
	}

	/**
	 * Adds defaults for keys missing from files written by older versions; keys already present
	 * are never overwritten. A file without a version key is left as is, and its quantiles keep
	 * their current values.
	 */
	private void majVersion(Properties pProperties)
	{
		var version = pProperties.getProperty("version");
		if (version == null)
		{
			return;
		}
		for (var v : Varname.values())
		{
			// Quantiles are read back whenever a version is present. A missing key falls back to
			// 0.5, and a non-numeric value throws NumberFormatException.
			setDEQuantile(v, Double.valueOf(pProperties.getProperty("de.quantile." + v.name(), "0.5")));
		}

		// Any version starting with this prefix also matches the next "2.2.0." block, so both sets
		// of defaults apply.
		if (version.startsWith("2.2.0.u"))
		{
			for (var s : List.of("E", "L", "M", "C"))
			{
				updateMissingProperty(pProperties, "model." + s + ".piezo.selected", "false");
				updateMissingProperty(pProperties, "model." + s + ".w.selected", "true");
				updateMissingProperty(pProperties, "model." + s + ".w.value", "0.01");
				updateMissingProperty(pProperties, "model." + s + ".w.min", "0.001");
				updateMissingProperty(pProperties, "model." + s + ".w.max", "0.01");
				updateMissingProperty(pProperties, "model." + s + ".Z0.selected", "true");
				updateMissingProperty(pProperties, "model." + s + ".Z0.value", "0");
				updateMissingProperty(pProperties, "model." + s + ".Z0.min", "0");
				updateMissingProperty(pProperties, "model." + s + ".Z0.max", "0");
			}
			for (var s : List.of("L", "M", "C", "S"))
			{
				updateMissingProperty(pProperties, "model.Qsink" + s + ".selected", "false");
			}
			for (var s : List.of("PET_routine", "Snow_routine"))
			{
				updateMissingProperty(pProperties, "model." + s + ".selected", "false");
			}
			updateMissingProperty(pProperties, "model.PET_routine.latitude.selected", "true");
			updateMissingProperty(pProperties, "model.PET_routine.latitude.value", "0");
			updateMissingProperty(pProperties, "model.PET_routine.latitude.min", "0");
			updateMissingProperty(pProperties, "model.PET_routine.latitude.max", "0");
			updateMissingProperty(pProperties, "model.PET_routine.k1.selected", "true");
			updateMissingProperty(pProperties, "model.PET_routine.k1.value", "100");
			updateMissingProperty(pProperties, "model.PET_routine.k1.min", "100");
			updateMissingProperty(pProperties, "model.PET_routine.k1.max", "100");
			updateMissingProperty(pProperties, "model.PET_routine.k2.selected", "true");
			updateMissingProperty(pProperties, "model.PET_routine.k2.value", "5");
			updateMissingProperty(pProperties, "model.PET_routine.k2.min", "5");
			updateMissingProperty(pProperties, "model.PET_routine.k2.max", "5");
			updateMissingProperty(pProperties, "model.Snow_routine.Ts.selected", "true");
			updateMissingProperty(pProperties, "model.Snow_routine.Ts.value", "0");
			updateMissingProperty(pProperties, "model.Snow_routine.Ts.min", "0");
			updateMissingProperty(pProperties, "model.Snow_routine.Ts.max", "0");
			updateMissingProperty(pProperties, "model.Snow_routine.MF.selected", "true");
			updateMissingProperty(pProperties, "model.Snow_routine.MF.value", "0.1");
			updateMissingProperty(pProperties, "model.Snow_routine.MF.min", "0.1");
			updateMissingProperty(pProperties, "model.Snow_routine.MF.max", "1");
			updateMissingProperty(pProperties, "model.Snow_routine.CFR.selected", "true");
			updateMissingProperty(pProperties, "model.Snow_routine.CFR.value", "0.001");
			updateMissingProperty(pProperties, "model.Snow_routine.CFR.min", "0.001");
			updateMissingProperty(pProperties, "model.Snow_routine.CFR.max", "1");
			updateMissingProperty(pProperties, "model.Snow_routine.CWH.selected", "true");
			updateMissingProperty(pProperties, "model.Snow_routine.CWH.value", "0.001");
			updateMissingProperty(pProperties, "model.Snow_routine.CWH.min", "0.001");
			updateMissingProperty(pProperties, "model.Snow_routine.CWH.max", "1");
		}
		if (version.startsWith("2.2.0."))
		{
			// The whole classical k/alpha group is added only when its selected key is absent.
			if (!pProperties.containsKey("model.E.classical.k.selected"))
			{
				updateMissingProperty(pProperties, "model.E.classical.k.max", "0.01");
				updateMissingProperty(pProperties, "model.E.classical.k.min", "1.0E-4");
				updateMissingProperty(pProperties, "model.E.classical.k.selected", "true");
				updateMissingProperty(pProperties, "model.E.classical.k.value", "0.01");
				updateMissingProperty(pProperties, "model.E.classical.alpha.max", "4");
				updateMissingProperty(pProperties, "model.E.classical.alpha.min", "0.2");
				updateMissingProperty(pProperties, "model.E.classical.alpha.selected", "true");
				updateMissingProperty(pProperties, "model.E.classical.alpha.value", "1.0");
			}
		}

		// Versions are compared as strings, character by character. For example, "2.0.9" is below
		// "2.1" because '0' < '1' at the third character, while the saved "3.1.0" is above both
		// thresholds.
		if (version.compareTo("2.1") <= 0)
		{
			updateMissingProperty(pProperties, "model.E.classical.linkedReservoirs.selected", "false");
			updateMissingProperty(pProperties, "model.E.classical.xEC.max", "1.0");
			updateMissingProperty(pProperties, "model.E.classical.xEC.min", "0.0");
			updateMissingProperty(pProperties, "model.E.classical.xEC.selected", "true");
			updateMissingProperty(pProperties, "model.E.classical.xEC.value", "0.0");
			updateMissingProperty(pProperties, "model.E.classical.xEM.max", "1.0");
			updateMissingProperty(pProperties, "model.E.classical.xEM.min", "0.0");
			updateMissingProperty(pProperties, "model.E.classical.xEM.selected", "true");
			updateMissingProperty(pProperties, "model.E.classical.xEM.value", "0.0");
			updateMissingProperty(pProperties, "model.QE.alpha.max", "4.0");
			updateMissingProperty(pProperties, "model.QE.alpha.min", "0.2");
			updateMissingProperty(pProperties, "model.QE.alpha.selected", "false");
			updateMissingProperty(pProperties, "model.QE.alpha.value", "0.0");
			updateMissingProperty(pProperties, "model.QE.k.max", "0.01");
			updateMissingProperty(pProperties, "model.QE.k.min", "1.0E-4");
			updateMissingProperty(pProperties, "model.QE.k.selected", "true");
			updateMissingProperty(pProperties, "model.QE.k.value", "0.0");
			updateMissingProperty(pProperties, "model.QE.selected", "true");

			updateMissingProperty(pProperties, "model.hyNode.selected", "true");

			updateMissingProperty(pProperties, "model.QhyEC.xhy.max", "1.0");
			updateMissingProperty(pProperties, "model.QhyEC.xhy.min", "0.0");
			updateMissingProperty(pProperties, "model.QhyEC.xhy.selected", "true");
			updateMissingProperty(pProperties, "model.QhyEC.xhy.value", "0.0");
			for (var s : new String[]{"E", "L", "M", "C"})
			{
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.selected", s), "false");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.alpha%s.min", s, s), "0.2");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.alpha%s.max", s, s), "0.8");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.alpha%s.selected", s, s), "true");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.alpha%s.value", s, s), "0.5");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.tau0%s.max", s, s), "15.0");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.tau0%s.min", s, s), "5.0");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.tau0%s.selected", s, s), "true");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.tau0%s.value", s, s), "10.0");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmax%s.min", s, s), "150.0");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmax%s.max", s, s), "450.0");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmax%s.selected", s, s), "true");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmax%s.value", s, s), "300");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmin%s.max", s, s), "15.0");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmin%s.min", s, s), "5.0");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmin%s.selected", s, s), "true");
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.hmin%s.value", s, s), "10.0");

				updateMissingProperty(pProperties, String.format("model.Qb%s.selected", s), "true");
				updateMissingProperty(pProperties, String.format("model.Qr%s.selected", s), "true");

				updateMissingProperty(pProperties, String.format("model.Qb%s.to_S.selected", s), "true");
				updateMissingProperty(pProperties, String.format("model.Qr%s.to_loss.selected", s), "true");
				updateMissingProperty(pProperties, String.format("model.Qr%s.to_S.selected", s), "true");

				// The new infinite_tc h0 takes over the classical h0 settings of the same
				// reservoir. When the classical key is absent the lookup gives null, and
				// computeIfAbsent then adds nothing.
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.h0.selected", s), pProperties.getProperty(String.format("model.%s.classical.h0.selected", s)));
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.h0.value", s), pProperties.getProperty(String.format("model.%s.classical.h0.value", s)));
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.h0.max", s), pProperties.getProperty(String.format("model.%s.classical.h0.max", s)));
				updateMissingProperty(pProperties, String.format("model.%s.infinite_tc.h0.min", s), pProperties.getProperty(String.format("model.%s.classical.h0.min", s)));
			}
			updateMissingProperty(pProperties, "model.QbE.to_L.selected", "true");
			updateMissingProperty(pProperties, "model.QbE.to_M.selected", "true");
			updateMissingProperty(pProperties, "model.QbE.to_C.selected", "true");
			updateMissingProperty(pProperties, "model.QrE.to_C.selected", "true");
			// The Qhy ratio takes its settings from the former QhyEC p keys, with fixed fallbacks
			// when those are absent.
			updateMissingProperty(pProperties, "model.Qhy.xhy.max", pProperties.getProperty("model.QhyEC.p.max", "1"));
			updateMissingProperty(pProperties, "model.Qhy.xhy.min", pProperties.getProperty("model.QhyEC.p.min", "0"));
			updateMissingProperty(pProperties, "model.Qhy.xhy.selected", pProperties.getProperty("model.QhyEC.p.selected", "false"));
			updateMissingProperty(pProperties, "model.Qhy.xhy.value", pProperties.getProperty("model.QhyEC.p.value", "1"));

			updateMissingProperty(pProperties, "model.QrE.xC.max", "1.0");
			updateMissingProperty(pProperties, "model.QrE.xC.min", "0.0");
			updateMissingProperty(pProperties, "model.QrE.xC.selected", "true");
			updateMissingProperty(pProperties, "model.QrE.xC.value", "0.0");
			updateMissingProperty(pProperties, "model.QrE.xLoss.max", "1.0");
			updateMissingProperty(pProperties, "model.QrE.xLoss.min", "0.0");
			updateMissingProperty(pProperties, "model.QrE.xLoss.selected", "true");
			updateMissingProperty(pProperties, "model.QrE.xLoss.value", "0.0");

			updateMissingProperty(pProperties, "model.E.classical.k.max", "0.01");
			updateMissingProperty(pProperties, "model.E.classical.k.min", "1E-4");
			updateMissingProperty(pProperties, "model.E.classical.k.selected", "true");
			updateMissingProperty(pProperties, "model.E.classical.k.value", "0.01");
			updateMissingProperty(pProperties, "model.E.classical.alpha.max", "4");
			updateMissingProperty(pProperties, "model.E.classical.alpha.min", "0.2");
			updateMissingProperty(pProperties, "model.E.classical.alpha.selected", "true");
			updateMissingProperty(pProperties, "model.E.classical.alpha.value", "1.0");
		}

		// Also a string comparison: "3.0.7" and below get the snow routine RC defaults; "3.1.0",
		// the version written by saveProperties, does not.
		if (version.compareTo("3.0.7") <= 0)
		{
			updateMissingProperty(pProperties, "model.Snow_routine.RC.max", "1");
			updateMissingProperty(pProperties, "model.Snow_routine.RC.min", "0.001");
			updateMissingProperty(pProperties, "model.Snow_routine.RC.selected", "true");
			updateMissingProperty(pProperties, "model.Snow_routine.RC.value", "1.0");
		}
	}

	/**
	 * Stores pValue only when pKey has no mapping, so values already in the file win over
	 * defaults.
	 */
	private void updateMissingProperty(Properties pProperties, String pKey, String pValue)
	{
		pProperties.computeIfAbsent(pKey, v->pValue);
	}

	public ModeKarstMod getMode()
	{
		return fMode;
	}

	/**
	 * Records the mode and pushes it to every parameter the model currently lists; parameters
	 * added later are not updated here.
	 */
	public void setMode(ModeKarstMod pMode)
	{
		fMode = pMode;
		for (Parameter parameter : fModel.getParameters())
		{
			parameter.setMode(pMode);
		}
	}

	/**
	 * May return null if called before the initializing thread has run; once assigned, the
	 * generator may still be waiting for its seed.
	 */
	public AMSobolGenerator getRandomGenerator()
	{
		return fRandomGenerator;
	}

	/**
	 * Collects messages from the model and the run parameters; input data is not checked here.
	 */
	public MessageList validate()
	{
		var msgList = new MessageList();
		msgList.addAll(fModel.validate());
		msgList.addAll(fRunParameters.validate());
		return msgList;
	}

	@Override
	public void addListener(InvalidationListener pListener)
	{
		// Listeners are kept in a plain list, so the same one added twice is notified twice, and
		// removal drops only the first match.
		fListeners.add(pListener);
	}

	@Override
	public void removeListener(InvalidationListener pListener)
	{
		fListeners.remove(pListener);
	}

	/**
	 * Notifies each listener with this object as the source, then revalidates the configuration.
	 */
	private void fireChanged()
	{
		for (var listener : fListeners)
		{
			listener.invalidated(this);
		}
		validate();
	}

	/**
	 * Builds the full set of keys in sorted order, stamped with version "3.1.0" so that loading it
	 * skips every migration block.
	 */
	public Properties saveProperties()
	{
		var properties = new SortedProperties();
		properties.setProperty("version", "3.1.0");
		fModel.save(properties, false);
		fRunParameters.save(properties);
		// Paths to series are written relative to the current config file, which save(File) sets
		// beforehand.
		fInputData.save(properties, getConfigFile());
		for (Varname v : Varname.values())
		{
			// Each quantile is written under de.quantile.<name>, the key that majVersion reads
			// back.
			properties.setProperty("de.quantile." + v.name(), String.valueOf(fDEQuantiles.get(v)));
		}
		return properties;
	}

	/**
	 * Any double is accepted; no range check is made here.
	 */
	public void setDEQuantile(Varname pVarname, double pQ)
	{
		fDEQuantiles.put(pVarname, pQ);
	}

	public double getDEQuantile(Varname pVarname)
	{
		return fDEQuantiles.get(pVarname);
	}

	/**
	 * A plain flag that is neither saved nor loaded with the configuration.
	 */
	public boolean isParamsFromFile()
	{
		return fParamsFromFile;
	}

	public void setParamsFromFile(boolean pParamsFromFile)
	{
		fParamsFromFile = pParamsFromFile;
	}

}
