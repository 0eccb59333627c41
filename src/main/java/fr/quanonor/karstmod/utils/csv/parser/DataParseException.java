package fr.quanonor.karstmod.utils.csv.parser;

/**
 * A cell that its column type cannot parse.
 */
public class DataParseException extends Exception {

    public DataParseException(String pMessage) {
        super(pMessage);
    }
}
