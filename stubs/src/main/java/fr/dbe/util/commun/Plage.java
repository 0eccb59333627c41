// Stand-in for the absent fr.dbe library, written from its callers in the project.
package fr.dbe.util.commun;

/**
 * An inclusive range of indices, ordered by its lower then its upper bound.
 */
public class Plage implements Comparable<Plage> {
    private final int fIndiceMin;
    private final int fIndiceMax;

    public Plage(final int pIndiceMin, final int pIndiceMax) {
        fIndiceMin = pIndiceMin;
        fIndiceMax = pIndiceMax;
    }

    public int getIndiceMin() {
        return fIndiceMin;
    }

    public int getIndiceMax() {
        return fIndiceMax;
    }

    @Override
    public int compareTo(final Plage pOther) {
        final int c = Integer.compare(fIndiceMin, pOther.fIndiceMin);
        return c != 0 ? c : Integer.compare(fIndiceMax, pOther.fIndiceMax);
    }

    @Override
    public boolean equals(final Object pObj) {
        return pObj instanceof Plage && ((Plage) pObj).fIndiceMin == fIndiceMin && ((Plage) pObj).fIndiceMax == fIndiceMax;
    }

    @Override
    public int hashCode() {
        return 31 * fIndiceMin + fIndiceMax;
    }
}
