/*
 * Checked exception for CSV loading errors that carries the row number and file name with it.
 * Every constructor stores both values, and getMessage appends them to the usual message text.
 */
package fr.quanonor.karstmod.utils.csv;

public class CSVException extends Exception {
    private final int fRowNum;
    private final String fFilename;

    public CSVException(int pRowNum, String pFilename) {
        super();
        fRowNum = pRowNum;
        fFilename = pFilename;
    }

    public CSVException(String message, int pRowNum, String pFilename) {
        super(message);
        fRowNum = pRowNum;
        fFilename = pFilename;
    }

    public CSVException(String message, Throwable cause, int pRowNum, String pFilename) {
        super(message, cause);
        fRowNum = pRowNum;
        fFilename = pFilename;
    }

    public CSVException(Throwable cause, int pRowNum, String pFilename) {
        super(cause);
        fRowNum = pRowNum;
        fFilename = pFilename;
    }

    public CSVException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace, int pRowNum, String pFilename) {
        super(message, cause, enableSuppression, writableStackTrace);
        fRowNum = pRowNum;
        fFilename = pFilename;
    }

    @Override
    public String getMessage(){
        return super.getMessage() + " at line " + fRowNum + " in " + fFilename;
    }

}
