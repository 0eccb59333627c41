package fr.quanonor.karstmod.utils.csv;

/**
 * Thrown when a cell cannot be parsed. CSVLoader rethrows it as a CSVException with the line
 * number.
 */
public class DataColumnException extends Exception{
    public DataColumnException() {
        super();
    }

    public DataColumnException(String message) {
        super(message);
    }

    public DataColumnException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataColumnException(Throwable cause) {
        super(cause);
    }

    public DataColumnException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
