// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.util.commun;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Properties whose store methods write the keys in sorted order.
 */
public class SortedProperties extends Properties {
    private static final long serialVersionUID = 1L;

    public SortedProperties() {
        super();
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        // Properties.store iterates over entrySet(): give it the entries sorted by key.
        final Set<Map.Entry<Object, Object>> tries = new TreeSet<>(Comparator.comparing(e -> e.getKey().toString()));
        tries.addAll(super.entrySet());
        return Collections.unmodifiableSet(new LinkedHashSet<>(tries));
    }
}
