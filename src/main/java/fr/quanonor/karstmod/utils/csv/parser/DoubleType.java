/*
 * Shared, stateless column type that converts between CSV cell text and Double, mapping blank
 * cells to null and accepting a comma as the decimal separator.
 */
package fr.quanonor.karstmod.utils.csv.parser;

public class DoubleType implements IColumnType<Double> {

    private static final DoubleType instance = new DoubleType();

    private DoubleType() {
        super();
    }

    public static DoubleType getInstance() {
        return instance;
    }

    @Override
    public Double parse(String pValue) throws DataParseException {
        if (pValue.isBlank())
            return null;
        try {
            // Trims the cell and turns a comma into a dot, so "3,5" parses as 3.5.
            return Double.parseDouble(pValue.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new DataParseException("bad numeric format for input " + pValue);
        }
    }

    @Override
    public String format(Double pValue) {
        if (pValue == null)
            return "";
        if (Double.isInfinite(pValue))
            return "\u221E";
        if (Double.isNaN(pValue))
            return "NaN";
        // Prints six decimals in the default locale, so 3.5 gives "3.500000"; a comma from the
        // locale still parses back through parse.
        return String.format("%f", pValue);
    }

    @Override
    public void reset() {
        // nothing to do
    }

}
