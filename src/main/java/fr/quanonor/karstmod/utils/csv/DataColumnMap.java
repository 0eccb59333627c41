/*
 * Read-only facade over a map from column name to DataColumn, as produced by CSVLoader. It exposes
 * lookup, size and entry iteration, and equality and hashing follow the wrapped map.
 */
package fr.quanonor.karstmod.utils.csv;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DataColumnMap {
    private final Map<String, DataColumn<?>> fMap;

    /**
     * The given map is wrapped, not copied, so later changes to it show through this object.
     */
    private DataColumnMap(Map<String, DataColumn<?>> pMap) {
        fMap = pMap;
    }

    public static DataColumnMap of(Map<String, DataColumn<?>> pMap) {
        return new DataColumnMap(pMap);
    }

    public static DataColumnMap emptyMap() {
        return new DataColumnMap(new HashMap<>());
    }

    public DataColumn<?> get(String key) {
        return fMap.get(key);
    }

    public boolean isEmpty() {
        return fMap.isEmpty();
    }

    /**
     * This is the wrapped map's own entry set, so removing entries through it changes the map.
     */
    public Set<Map.Entry<String, DataColumn<?>>> entrySet() {
        return fMap.entrySet();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality holds against another DataColumnMap with equal contents or directly against an
        // equal plain Map.
        if (o instanceof DataColumnMap) return fMap.equals(((DataColumnMap) o).fMap);
        return fMap.equals(o);
    }

    public int hashCode() {
        return fMap.hashCode();
    }

    public boolean containsKey(String pName) {
        return fMap.containsKey(pName);
    }

    public int size() {
        return fMap.size();
    }
}
