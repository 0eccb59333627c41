/*
 * Creates empty DataColumn instances from outside the package for a Column and its header
 * position.
 */
package fr.quanonor.karstmod.utils.csv;

public class DataColumnFactory {

    public static <T> DataColumn<T> createDataColumn(Column<T> pColumn, int pIndex) {
        return new DataColumn<>(pColumn, pIndex);
    }
	
}
