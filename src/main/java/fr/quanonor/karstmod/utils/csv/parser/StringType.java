package fr.quanonor.karstmod.utils.csv.parser;

/**
 * Parser for free-text cells, shared as a single instance.
 */
public class StringType implements IColumnType<String> {

    private static final StringType instance = new StringType();

    private StringType() {
        super();
    }

    public static StringType getInstance() {
        return instance;
    }

    @Override
    public String parse(String pValue) {
        // Blank cells mean "no value", like the other column types.
        return pValue.isBlank() ? null : pValue.trim();
    }

    @Override
    public String format(String pValue) {
        return pValue == null ? "" : pValue;
    }

    @Override
    public void reset() {
        // nothing to do
    }
}
