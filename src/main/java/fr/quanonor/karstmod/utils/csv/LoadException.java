package fr.quanonor.karstmod.utils.csv;

/**
 * Failure while loading a data file (bad rows, missing columns, no data). Not a CSVException:
 * callers catch it to try another charset.
 */
public class LoadException extends Exception {

    public LoadException(String pMessage) {
        super(pMessage);
    }
}
