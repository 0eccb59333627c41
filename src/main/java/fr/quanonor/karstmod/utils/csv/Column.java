/*
 * Describes one expected CSV column: a non-blank name, the IColumnType that parses its cells, and
 * a set of special values that DataColumn indexes by row instead of parsing. Equality and hashing
 * use only the name.
 */
package fr.quanonor.karstmod.utils.csv;

import fr.quanonor.karstmod.utils.csv.parser.IColumnType;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class Column<T> {

    private final String fName;
    private final IColumnType<T> fDataType;
    private final Set<String> fIndexedValues;


    public Column(Object pName, IColumnType<T> pDataType) {
        this(pName.toString(), pDataType, new HashSet<>());
    }

    /**
     * The name is stored through toString, so any object whose text is non-blank can serve as a
     * name.
     */
    public Column(Object pName, IColumnType<T> pDataType, Set<String> pIndexedValues) {
        if (Objects.isNull(pName) || pName.toString().isBlank()) {
            throw new IllegalArgumentException("name cannot be null or blank");
        }
        if (Objects.isNull(pDataType)) {
            throw new IllegalArgumentException("datatype cannot be null or blank");
        }
        if (Objects.isNull(pIndexedValues)) {
            throw new IllegalArgumentException("indexedValues cannot be null or blank");
        }
        fName = pName.toString();
        fDataType = pDataType;
        // Set.copyOf makes an immutable copy, so later changes to the caller's set have no effect
        // here. A null element makes it throw.
        fIndexedValues = Set.copyOf(pIndexedValues);
    }

    public IColumnType<T> getDataType() {
        return fDataType;
    }


    public String getName() {
        return fName;
    }

    public Set<String> getIndexedValues() {
        return fIndexedValues;
    }

    /**
     * Only the name counts, and case matters. A Set<Column<?>> thus keeps one column per exact
     * name, while CSVLoader matches header titles without regard to case.
     */
    @Override
    public boolean equals(Object pO) {
        if (this == pO) return true;
        if (pO == null || getClass() != pO.getClass()) return false;
        Column<?> column = (Column<?>)pO;
        return Objects.equals(fName, column.fName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fName);
    }
}
