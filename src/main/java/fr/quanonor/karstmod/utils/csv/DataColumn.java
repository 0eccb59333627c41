/*
 * Accumulates one CSV column's cells in row order. Blank cells and cells equal to an indexed value
 * store a null placeholder and record their row in a list of contiguous ranges. Every other cell
 * is parsed by the column's IColumnType. Because every add appends exactly one element, the data
 * list's size is always the next row number. That keeps values and ranges aligned for later
 * lookups.
 */
package fr.quanonor.karstmod.utils.csv;

import fr.quanonor.karstmod.utils.csv.parser.DataParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class DataColumn<T> {

    // random key so that no real indexed value can collide with the gaps entry
    private static final String GAPS_ID = UUID.randomUUID().toString();

    private final Column<T> fColumn;
    private final int fIndex;
    private final List<T> fData;
    /**
     * Maps each indexed value, plus the gaps key, to ordered, non-overlapping row ranges.
     */
    private final Map<String, LinkedList<IntRange>> fIndexedValuesMap;


    DataColumn(Column<T> pColumn, int pIndex) {
        // The cast picks the array overload, which turns null into a new empty list.
        this(pColumn, pIndex, (T[]) null);
    }


    DataColumn(Column<T> pColumn, int pIndex, T[] pValues) {
        this(pColumn, pIndex, pValues == null ? new ArrayList<>() : Arrays.asList(pValues));
    }

    /**
     * A given list is kept as it is, not copied, and new rows are appended to it.
     */
    DataColumn(Column<T> pColumn, int pIndex, List<T> pValues) {
        if (Objects.isNull(pColumn)) {
            throw new IllegalArgumentException("Column cannot be null");
        }
        if (pIndex < 0) {
            throw new IllegalArgumentException("Index must be positive or nul");
        }
        this.fIndex = pIndex;
        this.fColumn = pColumn;
        this.fData = pValues == null ? new ArrayList<>() : pValues;
        this.fIndexedValuesMap = new HashMap<>();
        // The gaps entry is created up front, so getGapsIndices always finds a list.
        fIndexedValuesMap.put(GAPS_ID, new LinkedList<>());
        for (String val : this.fColumn.getIndexedValues()) {
            fIndexedValuesMap.put(val, new LinkedList<>());
        }
    }



    void add(String pValue) throws DataColumnException {
        if (pValue.isBlank()) {
            addCurrentIndex(GAPS_ID);
            return;
        }
        // Matching ignores case, but the range is filed under the value's spelling in the Column's
        // indexed set.
        for (String val : fIndexedValuesMap.keySet()) {
            if (val.equalsIgnoreCase(pValue)) {
                addCurrentIndex(val);
                return;
            }
        }
        try {
            fData.add(fColumn.getDataType().parse(pValue));
        } catch (DataParseException e) {
            // The column name is added so the loader's CSVException shows which column failed.
            throw new DataColumnException(e.getMessage() + " in column " + getColumn().getName());
        }
    }

    // records the current row in the ranges of pName, merging with the last range when contiguous
    private void addCurrentIndex(String pName) {
        // The row number is the count of elements stored so far, placeholders included.
        int index = fData.size();
        LinkedList<IntRange> rangeList = fIndexedValuesMap.get(pName);
        if (rangeList.isEmpty()) {
            rangeList.add(new IntRange(index, index));
        } else {
            IntRange lastRange = rangeList.getLast();
            // A run only grows when this row directly follows the last range. For example, gaps at
            // rows 2, 3 and 5 give [2, 3] and [5, 5].
            if (lastRange.max() == index - 1) {
                rangeList.pollLast();
                rangeList.add(lastRange.extend());
            } else rangeList.add(new IntRange(index, index));
        }
        // The null placeholder keeps row positions aligned between values and ranges.
        fData.add(null);
    }


    public List<T> getValues() {
        return Collections.unmodifiableList(fData);
    }

    /**
     * The lookup is case-sensitive on the declared spelling. An unknown value gives an empty list
     * instead of null.
     */
    public List<IntRange> getIndicesFor(String pValue) {
        List<IntRange> list = fIndexedValuesMap.get(pValue);
        if (Objects.isNull(list)) list = new ArrayList<>();
        return Collections.unmodifiableList(list);
    }

    public List<IntRange> getGapsIndices() {
        return Collections.unmodifiableList(fIndexedValuesMap.get(GAPS_ID));
    }


    public Column<T> getColumn() {
        return fColumn;
    }

    public int getIndex() {
        return fIndex;
    }


}
