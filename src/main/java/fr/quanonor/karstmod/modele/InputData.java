/*
 * Loads a tab-separated time series file into typed columns, checks it, and exposes each numeric
 * column as a double array, either raw or taken from that column's interpolator. Setting the file
 * path reloads the file through a listener: the detected charset is tried first, then every
 * installed charset until one parses, after which interpolators and column presence flags are
 * rebuilt. Each load attempt and each IO shift change stores the current time as the observable
 * value and fires a change event so observers refresh. The path and IO shift are also written to
 * and read from Properties, and saveAs writes a copy of the file with INTERP cells replaced by
 * interpolated values.
 */
package fr.quanonor.karstmod.modele;

import fr.quanonor.karstmod.KarstModLogger;
import fr.quanonor.karstmod.utils.csv.CSVLoader;
import fr.quanonor.karstmod.utils.csv.Column;
import fr.quanonor.karstmod.utils.csv.DataColumn;
import fr.quanonor.karstmod.utils.csv.DataColumnMap;
import fr.quanonor.karstmod.utils.csv.IntRange;
import fr.quanonor.karstmod.utils.csv.LoadException;
import fr.quanonor.karstmod.utils.csv.parser.DoubleType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValueBase;

/**
 * @formatter:off 
 */
public class InputData extends ObservableValueBase<Long> {
    
    /**
     * Keys under this prefix are written by save and must all be present for load(Properties,
     * File).
     */
    private static final String PREFIXE = "input-data.";
    private static final String ABSOLUTE_FILE_PATH = PREFIXE + "data-file-absolute";
    private static final String RELATIVE_FILE_PATH = PREFIXE + "data-file-relative";
    private static final String IO_SHIFT = PREFIXE + "data-io-shift";
    /**
     * The tab separator is used by the loader and again when saveAs and guessDecimalSeparator
     * split raw lines, so all three agree on column positions.
     */
    private static final String COL_SEPARATOR = "\t";
    
    /**
     * These candidates are passed to CharsetDetector and are also named in the format error
     * message.
     */
    private static final String[] CHARSET_NAMES = new String[] { 
     	StandardCharsets.UTF_8.name(),
    	"windows-1253",
    	"ISO-8859-7"
    };
    
    /**
     * A line whose trimmed text starts with this marker is skipped by the loader and by
     * guessDecimalSeparator, and is copied unchanged by saveAs.
     */
    private static final String COMMENT_STRING = "!";
 
    private final StringProperty fFilepathProperty = new SimpleStringProperty();
    private final ObjectProperty<Integer> fIOShiftProperty = new SimpleObjectProperty<>();
    /**
     * A null message means the data is loaded (see isLoaded). It starts as "not set" so a new
     * instance reports not loaded.
     */
    private final ReadOnlyStringWrapper fErrorMessageProperty = new ReadOnlyStringWrapper();
    /**
     * Holds one flag per column. Each flag starts as the column's required status and is set by
     * updatePresences to whether the loaded data has that column.
     */
    private final Map<ColumnName, BooleanProperty> fPresencePropertyMap;
    /**
     * Kept in a field so copy can detach it and reattach the same listener.
     */
    private final ChangeListener<String> fFilePathListener;

    /**
     * Indexed by ColumnName ordinal. Only double-typed columns present in the data get an array,
     * and null cells are stored as NaN.
     */
    private double[][] fValues = new double[ColumnName.values().length][]; // No interpolation nor cleaning
    /**
     * Indexed by ColumnName ordinal. An entry is non-null only for a column that has INTERP
     * ranges.
     */
    private Interpolator[] fInterpolators = new Interpolator[ColumnName.values().length];
    /**
     * This value is returned by getValue. It is set to the current time on each load attempt and
     * IO shift change, so listeners see a new value.
     */
    private long fLoadTime = System.currentTimeMillis();
    /**
     * Compared with the path at the start of load() so an unchanged path skips reloading.
     */
    private String fLoadFile = null;
    private DataColumnMap fData = DataColumnMap.emptyMap();
    private String[] fDateLabels;
    /**
     * Holds the charset that parsed the file. saveAs and guessDecimalSeparator reread the file
     * with it.
     */
    private Charset fCharset;
    
    public InputData(){
        // IO shift defaults to 0. This runs before its listener is attached, so it fires no event.
        fIOShiftProperty.set(0);
        fErrorMessageProperty.set("not set");
        fPresencePropertyMap = new HashMap<>();
        for (ColumnName cn : ColumnName.values()) {
        	fPresencePropertyMap.put(cn, new SimpleBooleanProperty(cn.isRequired()));
		}
        // Any change of path reloads the file at once.
        this.fFilePathListener = (observable, oldValue, newValue) -> {
            load();
        };

        fFilepathProperty.addListener(fFilePathListener);
        
        // An IO shift change does not reload the file. It only refreshes the timestamp and
        // notifies observers.
        fIOShiftProperty.addListener((ChangeListener<Integer>) (observable, oldValue, newValue) -> {
                   fLoadTime = System.currentTimeMillis();
                   fireValueChangedEvent();
               });
    }
    
    // Get 
    // ------------------------------------------------------------------------
    
    public String getErrorMessage(){
        return fErrorMessageProperty.get();
    }
    
    // Set 
    // ------------------------------------------------------------------------
    
    private void load(){
    	
    	// Returns early when the path equals the last loaded file.
    	if(getFilepath().equals(fLoadFile))
    		return;
    	fLoadFile = null;
    	
    	File f = new File(getFilepath());
    	
    	if(!Objects.isNull(getFilepath()) && !getFilepath().isBlank()) {
    		// File.length also returns 0 for a file that does not exist, so a missing file is
    		// reported as "Empty file".
    		if(f.length() == 0) {
    			setError("Empty file");
        		return;
    		}
    		CharsetDetector cd = new CharsetDetector();
    		// A null result means no candidate charset was recognised, and UTF-8 is then used.
    		fCharset = cd.detectCharset(f, CHARSET_NAMES);
    		
    		// Cannot determine the charset
    		if(fCharset == null)
    			fCharset = StandardCharsets.UTF_8;
    		
    		// setError also clears any previously loaded data before the new attempt.
    		setError("Loading");

            try {
            	// load(Charset) returns false only on a LoadException. Every installed charset is
            	// then tried in turn, while any other exception leaves the loop at once and
            	// reaches the catch blocks below.
            	if(!load(fCharset)) {
        			for (Charset cs : Charset.availableCharsets().values()) {
        				if(load(cs)) {
        					fCharset = cs;
        					break;
        				}
					}
        		}
                
                // If no charset parsed, fData is empty and the error explains the expected header.
                // On success the null message makes isLoaded true.
                if(!fData.isEmpty()) {
                	createInterpolators();
                	updatePresences();
                	fErrorMessageProperty.set(null);
                }else
                	fErrorMessageProperty.set(formatMessage());
            }catch (LoadException e) {
            	setError("Unable to load the data. Check the format and the encoding of the file.\n\n"
            			+ "The recommended charsets are " + Arrays.toString(CHARSET_NAMES)+ 
            			". " 
            			+ "For other charsets, detailed error messages may be unavailable.\n\n"
            			+ formatMessage());
            	return;
			} catch (IOException ex) {
            	// The "@@file" placeholder in an IOException message is replaced by the actual
            	// path.
            	setError(ex.getMessage().replaceAll("@@file", getFilepath()));
            	return;
            } catch (Exception ex) {
            	ex.printStackTrace();
				String message = ex.getMessage();
				
				// The path is appended unless the message already ends with it.
				if(!ex.getMessage().endsWith("in " + getFilepath()))
					message = message + " in " + getFilepath();
				
            	setError(message);
            	return;
			}finally {
				// This runs after success and after each caught failure, so observers are notified
				// of every attempt made inside the try.
				fLoadTime = System.currentTimeMillis();
				fireValueChangedEvent();
			}
            
	    } else {
	        // This branch is outside the try, so it neither updates the timestamp nor fires an
	        // event.
	        setError("File path is not set");
	    }        
    }
    
    /**
     * Returns false only when the loader or checkData throws LoadException, which happens when
     * nothing is parsed, and clears the data first. Other checkData failures propagate and stop
     * the charset search.
     */
    private boolean load(Charset pCharset) throws Exception {
    	fErrorMessageProperty.set("Loading");
    	
    	try {
    		// Clearing first keeps values from a previous charset attempt from mixing with this
    		// one.
    		clear();
            fData = CSVLoader.load(getFilepath().trim(), 
            					   pCharset,
                                   COL_SEPARATOR,
                                   COMMENT_STRING,
                                   Set.of(Arrays.stream(ColumnName.values()).map(ColumnName::getColumn).toArray(Column[]::new)));
            // checkData must run before fillValues, because it sets the base time unit whose
            // formatter fillValues uses.
            checkData();
            fillValues();
            
            return true;
        
    	}catch (LoadException ex) {
    		clear();
        	return false;// Continue
		}

    }
    
    private void fillValues() {
    	// Date labels use the base unit's formatter, which checkData has just set to HOUR or DAY.
    	DateTimeFormatter df = Unit.getInstance().getBase().getDateTimeFormatter();
    	fDateLabels = get(ColumnName.DATE)
    			.stream()
    			.map(d -> df.format((ZonedDateTime) d))
    			.toArray(String[]::new);
    	
    	for (ColumnName columnName : ColumnName.values()) {
    		// Only double-typed columns present in the data are converted.
    		if(fData.containsKey(columnName.name()) && columnName.getColumn().getDataType() instanceof DoubleType) {
    			// Null cells become NaN in the boxed stream, then the values are unboxed into a
    			// primitive array.
    			fValues[columnName.ordinal()] = Arrays.stream(
			    				get(columnName)
			    				.stream()
			    				.map(v -> v == null ? Double.NaN : v)
			    				.toArray(Double[]::new)
		    				).mapToDouble(Double::doubleValue)
		    				 .toArray();
    		}
    	}
    }
    
    /**
     * Must run after fillValues, since each interpolator is built with that column's fValues array
     * and the index ranges tagged INTERP.
     */
    private void createInterpolators() {
    	Arrays.fill(fInterpolators, null);;
    	for (ColumnName columnName : ColumnName.values()) {
    		if(fData.containsKey(columnName.name())) {
    			List<IntRange> indices = fData.get(columnName.name()).getIndicesFor("INTERP");
    			if(!indices.isEmpty())
    				fInterpolators[columnName.ordinal()] = new Interpolator(columnName, fValues[columnName.ordinal()], indices);
    		}
    	}
    }
    
    private void checkData() throws Exception {
    	// An empty map raises LoadException, so the caller tries the next charset instead of
    	// stopping.
    	if(fData.isEmpty())
    		throw new LoadException(formatMessage());
    	
    	for (ColumnName c : ColumnName.values()) {
    		if(fData.containsKey(c.name())) {
    			
    			// A column that requires interpolation rejects any NOINTERP cell.
    			if(c.isInterpRequired() && !fData.get(c.name()).getIndicesFor("NOINTERP").isEmpty())
    				throw new Exception("NOINTERP values not allowed in \"" + c + "\" column");
    			
    		}else if(c.isRequired())
    			throw new Exception("\"" + c + "\" column is required");
  		
    	}
    	
    	// At least two dates are needed to derive the time step below.
    	if(size() < 2)
    		throw new Exception("File must contain at least two rows of data");
    	
    	// Gap indices are gathered for every column, and any gap rejects the whole file.
    	StringBuilder strGaps = new StringBuilder();
    	for (Entry<String, DataColumn<?>> entry : fData.entrySet())
    		if(!entry.getValue().getGapsIndices().isEmpty())
    			strGaps.append(entry.getKey()).append(": ").append(entry.getValue().getGapsIndices()).append("\n");
    	
    	if(strGaps.length() != 0)
    		throw new Exception("Gaps not allowed. Replace by INTERP or NOINTERP for numercal values.\n. Gaps found:\n" + strGaps);
    	
    	List<ZonedDateTime> dates = get(ColumnName.DATE);
    	// The step comes from the first two dates only.
    	long timeStep =	dates.get(1).toInstant().toEpochMilli() - dates.get(0).toInstant().toEpochMilli();
    	
    	// Minutes decide the base unit, e.g. 3,600,000 ms / 60,000 = 60 gives HOUR and 86,400,000
    	// ms gives 1440, i.e. DAY. Any other step is rejected.
    	switch ((int)(timeStep / (1000 * 60))) {
		case 60:
			Unit.getInstance().setBase(BaseUnit.HOUR);
			break;
		case 60 * 24:
			Unit.getInstance().setBase(BaseUnit.DAY);
		break;

		default:
			throw new Exception("Wrong time step between " + 
								ColumnName.DATE.getColumn().getDataType().format(dates.get(0))+ 
								" and " + 
								ColumnName.DATE.getColumn().getDataType().format(dates.get(1)));
		}
    	
    	
    	// Every later interval must equal the first step exactly, measured on instants in
    	// milliseconds.
    	for (int i = 2; i < dates.size(); i++) {
			if(dates.get(i).toInstant().toEpochMilli() - dates.get(i-1).toInstant().toEpochMilli() != timeStep)
    			throw new Exception("Wrong time step between " + 
    								ColumnName.DATE.getColumn().getDataType().format(dates.get(i-1))+ 
    								" and " + 
			                        ColumnName.DATE.getColumn().getDataType().format(dates.get(i)));
		}

    }

    /**
     * Builds the help text listing every column with its REQUIRED or optional status.
     */
    private String formatMessage() {
		StringBuilder msg = new StringBuilder("No data found. The first uncommented line (not starting with '!') must contain the column names."
				+ "\nThe column names are :\n");
    	for (ColumnName columnName : ColumnName.values()) 
			msg.append("\t- ").append(columnName.name()).append(" (").append(columnName.isRequired() ? "REQUIRED" : "optional").append(")\n");
		return msg.toString();
	}
    
    /**
     * Also resets the DATE column's data type, so a following parse starts from its reset state.
     */
    private void clear() {
    	Arrays.fill(fInterpolators, null);;
    	Arrays.fill(fValues, null);
    	ColumnName.DATE.getColumn().getDataType().reset();
    	fData = DataColumnMap.emptyMap();
    }

    /**
     * An error always clears the data, so an error message never sits beside old values.
     */
    private void setError(String pErrMsg){
        fErrorMessageProperty.set(pErrMsg);
        clear();
    }

    // Other public methods 
    // ------------------------------------------------------------------------
    
    public int size(){
        // The row count is the number of dates, or 0 when no DATE column is loaded.
        if(fData.containsKey(ColumnName.DATE.name()))
        	return get(ColumnName.DATE).size();
        return 0;
    }
    
    public ReadOnlyStringProperty errorMessageProperty(){
        return fErrorMessageProperty.getReadOnlyProperty();
    }
    
    /**
     * Runs each existing interpolator and collects its messages. An event is fired only if at
     * least one interpolator ran.
     */
    public MessageList interpolate(){
    	boolean interp = false;
    	MessageList msgList = new MessageList();
    	
    	for (Interpolator interpolator : fInterpolators)
			if(!Objects.isNull(interpolator)) {
				msgList.addAll(interpolator.interpolate());
				interp = true;
			}
    	
    	if(interp)
    		fireValueChangedEvent();
    	
    	return msgList;
    }
    
    public List<Interpolator> getInterpolators(){
    	List<Interpolator> res = new ArrayList<>();

    	for (Interpolator interp : fInterpolators)
			if(!Objects.isNull(interp))
				res.add(interp);
    	
    	return res;
    }
    
    /**
     * Adds one line per interpolator that is inactive, or whose longest gap exceeds the gap size
     * it can interpolate.
     */
    public String interpolateInfoMessage() {
    	StringBuilder sb = new StringBuilder();
    	
    	for (Interpolator interpolator : fInterpolators)
			if(!Objects.isNull(interpolator)) {
				
				if(!interpolator.isActive())
					sb.append(String.format("%s won't be interpolated\n", interpolator));
			
				else if(interpolator.getMaxGapLength() > interpolator.getInterpolableGapSize())
					sb.append(String.format("%s won't be completly interpolated because max gap size (%d) is greater than max interpolate gap size (%d).\n", 
							interpolator, interpolator.getMaxGapLength(), interpolator.getInterpolableGapSize()));
				
			}
    	
    	return sb.toString();
    }
    
    public double[] getValues(ColumnName pColumnName){
    	Interpolator interp = fInterpolators[pColumnName.ordinal()];
    	// Returns the interpolator's values when the column has one, otherwise the raw array. That
    	// array is null for an absent or non-double column.
    	return Objects.isNull(interp)? fValues[pColumnName.ordinal()] : interp.getValues();
    }
    
  	@SuppressWarnings("unchecked")
	private <T> List<T> get(ColumnName pColumnName) {
  		// The cast is unchecked, so T must match the column's data type, e.g. ZonedDateTime for
  		// DATE.
  		return (List<T>)fData.get(pColumnName.getColumn().getName()).getValues();
  	}
    
    /**
     * 
     * @param pColumnName
     * @param pIndex Must be comprised between [0, size()[ 
     * @return The value at the specified index
     */
    public double get(ColumnName pColumnName, int pIndex){
		// The index is checked only by the array bounds.
		return getValues(pColumnName)[pIndex];
    }

    public String getFilepath() {
        return fFilepathProperty.get();
    }

    public void setFilepath(String pFilepath) {
    	fFilepathProperty.set(pFilepath);
    }
    
    public StringProperty filepathProperty() {
        return fFilepathProperty;
    }

    public ObjectProperty<Integer> ioShiftProperty() {
        return fIOShiftProperty;
    }
    
    public int getIOShift() {
        return fIOShiftProperty.get();
    }
    
    public void setIOShift(Integer pIOShift) {
    	fIOShiftProperty.setValue(pIOShift);
    }
    
    public boolean needsInterpolation() {
    	return !getInterpolators().isEmpty();
    }
    
    public boolean isLoaded() {
		// True only after a successful load, or after copying a loaded instance.
		return getErrorMessage() == null;
	}
    
    public boolean isEmpty() {
		return size() == 0;
	}

    public void save(Properties pProperties, File pConfigFile) {    	
        // A null path is saved as two empty strings.
        if (getFilepath() == null) {
            pProperties.put(ABSOLUTE_FILE_PATH, "");
            pProperties.put(RELATIVE_FILE_PATH, "");
        } else {
            Path absoluteFilePath = Paths.get(getFilepath());
            pProperties.put(ABSOLUTE_FILE_PATH, absoluteFilePath.toString());
            
            if (pConfigFile != null) {
                // The relative path is taken from the config file's directory, e.g. config
                // /a/b/c.cfg with data /a/d/x.txt gives ../d/x.txt.
                Path relativeFilePath = Paths.get(pConfigFile.getParent()).relativize(absoluteFilePath);
                pProperties.put(RELATIVE_FILE_PATH, relativeFilePath.toString());
            }
        }
        pProperties.put(IO_SHIFT, String.valueOf(getIOShift()));
    }
    
    public void load(Properties pProperties, File pConfigFile) throws Exception{

        StringBuilder missingKeys = new StringBuilder();
        int missingKeysNum = 0;
        // Every key is checked first, so one message lists all missing keys, with the plural
        // chosen from their count.
        for (String key : new String[] { ABSOLUTE_FILE_PATH, RELATIVE_FILE_PATH, IO_SHIFT }){
            if (!pProperties.containsKey(key)){
            	missingKeysNum++;
            	missingKeys.append(key).append(", ");
            }
        }
        if (missingKeys.length() > 0) {
            throw new Exception(String.format("Missing propert%s in config file: %s.", missingKeysNum > 1 ? "ies" : "y",
            		missingKeys.substring(0, missingKeys.length() - 2)));
        }
        
        File absoluteFile = new File(pProperties.get(ABSOLUTE_FILE_PATH).toString());

        // The absolute path is preferred. The relative path is resolved against the config file's
        // directory and made real. If neither file exists, the current path stays as it is, and
        // setFilepath reloads through the listener.
        if (absoluteFile.exists()){
            setFilepath(absoluteFile.getAbsolutePath());
        }
        else {
            File relativeFile = new File(pConfigFile.getParentFile(), pProperties.get(RELATIVE_FILE_PATH).toString());
            if (relativeFile.exists())
                setFilepath(Paths.get(relativeFile.getAbsolutePath()).toRealPath().toString());
           
        }

        Integer ioShift = 0;
        
        
        // A parse failure or a negative value both produce the same message, and zero is accepted.
        try {
			ioShift = Integer.parseInt(pProperties.getProperty(IO_SHIFT));
			if(ioShift < 0)
				throw new Exception();
			
			setIOShift(ioShift);
			
		} catch (Exception ex) {
			throw new Exception(String.format("%s must be a positive integer value (found %s).",
											  IO_SHIFT, 
											  pProperties.getProperty(IO_SHIFT)));
		}
    }

	@Override
	public Long getValue() {
		return fLoadTime;
	}
	
	public void saveAs(String pNewFile) {
		// The DATE column's position in the file is used to parse each rebuilt line's date.
		int dateColNum = fData.get(ColumnName.DATE.name()).getIndex();
		
		DecimalFormat df = new DecimalFormat("0.######");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		
		try (BufferedReader br = new BufferedReader(new FileReader(getFilepath(), fCharset));
				PrintWriter pw = new PrintWriter(new FileWriter(pNewFile, fCharset));) {
	
			// The separator matches the one found in the file's QOBSS column, so written numbers
			// look like the originals.
			dfs.setDecimalSeparator(guessDecimalSeparator());
			df.setDecimalFormatSymbols(dfs);
			
			String line;
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				
				// Comment lines, and header and data lines without any INTERP token, are copied
				// unchanged. Only data lines with INTERP are rebuilt.
				if(!line.contains("INTERP") || line.trim().startsWith(COMMENT_STRING)) {
					pw.println(line);
					continue;
				}
				
				String[] rows = line.split(COL_SEPARATOR);
				ZonedDateTime date = (ZonedDateTime) ColumnName.DATE.getColumn().getDataType().parse(rows[dateColNum]);
				
				// The row index is the date's offset from the first date in base units, e.g. with
				// HOUR and a date 5 hours after the first, 18,000,000 ms / 3,600,000 ms gives row
				// 5.
				int rowNum = (int)((date.toInstant().toEpochMilli() - ((ZonedDateTime) get(ColumnName.DATE).get(0)).toInstant().toEpochMilli()) / 
									(Unit.getInstance().getBase().getSecondes() * 1_000));
				
				for (Entry<String, DataColumn<?>> entry : fData.entrySet()) {
					// Only cells that are exactly "INTERP" are replaced, and a NaN value leaves
					// the token in place.
					if("INTERP".equals(rows[entry.getValue().getIndex()])){
						double val = getValues(ColumnName.valueOf(entry.getKey()))[rowNum];
						if(!Double.isNaN(val))
							rows[entry.getValue().getIndex()] = df.format(val);
					}
				}
				
				// Cells are rejoined with the tab separator, and the final trailing separator is
				// removed.
				sb.setLength(0);
				for (String s : rows) 
					sb.append(s).append(COL_SEPARATOR);
				sb.setLength(sb.length() - COL_SEPARATOR.length());
				
				pw.println(sb);
			}
			pw.flush();
			
		}catch (Exception ex) {
		    // Errors are logged here and not rethrown, so the caller gets no failure signal.
		    KarstModLogger.severe("Error during save operation", ex, true);
		}
	}
	
	/**
	 * Scans non-comment, non-blank lines, the header included, and returns the first of '.' or ','
	 * found in the QOBSS cell, checking '.' first on each line. It defaults to '.'.
	 */
	private char guessDecimalSeparator() throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(getFilepath(), fCharset));
		char separator = '.';
		try {
			int i = fData.get(ColumnName.QOBSS.name()).getIndex();
			String line;
			while ((line = br.readLine()) != null) {
				
				String[] cols = line.split(COL_SEPARATOR);
				
				// Comment lines and blank lines are skipped, as the loader skips them.
				if(line.trim().startsWith(COMMENT_STRING) || line.replaceAll(COL_SEPARATOR, "").isBlank())
					continue;
				
				for(char c : new char[] {'.', ','})
					if(cols[i].indexOf(c) >= 0) {
						separator = c;
						return separator;
					}
			}
		}finally {
			br.close();
		}
		return separator;
	}
  	
  	/**
  	 * Infinity maps to INTERP and NaN to NOINTERP. Other values use %f with the default locale.
  	 */
  	private String format(double pD) {
		if(Double.isInfinite(pD))
			return "INTERP";
		if(Double.isNaN(pD))
			return "NOINTERP";
		return String.format("%f", pD);
	}

	public List<String> getLabels() {
		// Returns the COMMENT column's values, or an empty list when that column is absent.
		return fData.containsKey(ColumnName.COMMENT.name()) ? get(ColumnName.COMMENT):List.of();
	}
	
	public String[] getDateLabels() {
		return fDateLabels;
	}
	
	public boolean contains(ColumnName pColumnName) {
		return fData.containsKey(pColumnName.name());
	}
	
	public void copy(InputData pInputData) {
		// Copying the loaded-file marker makes load() compare the path against the source's last
		// loaded file.
		fLoadFile = pInputData.fLoadFile;
		
		// The listener is detached so copying the path does not trigger a reload. The value
		// arrays, interpolators and data are shared with pInputData; only the tables holding them
		// are copied, so a later clear or reload of one instance leaves the other's in place.
		fFilepathProperty.removeListener(fFilePathListener);
		fFilepathProperty.set(pInputData.fFilepathProperty.get());
		fFilepathProperty.addListener(fFilePathListener);
		
		// This set may fire the IO shift listener, but the timestamp is overwritten from the
		// source just below.
		fIOShiftProperty.set(pInputData.fIOShiftProperty.get());
		fErrorMessageProperty.set(pInputData.fErrorMessageProperty.get());
		// Only the outer tables are cloned. Their entries are the same arrays and interpolators as
		// in pInputData.
		fValues = pInputData.fValues.clone();
		fInterpolators = pInputData.fInterpolators.clone();
		fLoadTime = pInputData.fLoadTime;
		fData = pInputData.fData;
		fDateLabels = pInputData.fDateLabels;
		fCharset = pInputData.fCharset;
		
		// Presence flags then follow the copied data, and the event tells observers the content
		// changed.
		updatePresences();
		fireValueChangedEvent();
	}
	
	private void updatePresences() {
		for (ColumnName cn : ColumnName.values()) 
			fPresencePropertyMap.get(cn).set(contains(cn));
	}
	
	public BooleanProperty presenceProperty(ColumnName pColumnName) {
		// The same property object is returned each time, so bindings follow later loads.
		return fPresencePropertyMap.get(pColumnName);
	}
	
	public List<ZonedDateTime> getDates() {
		// Requires a loaded DATE column.
		return get(ColumnName.DATE);
	}

}
