/*
 * IOutputColumn whose cells are computed on request by a function of the row number. The declared
 * size tells CSVWriter where this column stops, and rows beyond it are written as empty cells.
 */
package fr.quanonor.karstmod.utils.csv;

import java.util.function.Function;

public class DefaultOutputColumn implements IOutputColumn{


    private final String fTitle;
    private final int fSize;
    private final Function<Integer,String> fEval;

    public DefaultOutputColumn(String pTitle, int pSize, Function<Integer,String> pEval){
        fTitle = pTitle;
        fSize = pSize;
        fEval = pEval;
    }

    @Override
    public String getTitle() {
        return fTitle;
    }

    @Override
    public String getValue(int pRowNum) {
        return fEval.apply(pRowNum);
    }

    @Override
    public int size() {
        return fSize;
    }
}
