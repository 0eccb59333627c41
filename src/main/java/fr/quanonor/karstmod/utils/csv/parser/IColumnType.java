package fr.quanonor.karstmod.utils.csv.parser;

/**
 * Converts one CSV cell to a typed value and back.
 */
public interface IColumnType<T> {

    /**
     * Blank input may yield null instead of throwing.
     */
    T parse(String pValue) throws DataParseException;

    /**
     * Null formats as an empty string in the shown implementations.
     */
    String format(T pValue);

    /**
     * Reset parser so that it can be reused on another context
     */
    void reset();
}
