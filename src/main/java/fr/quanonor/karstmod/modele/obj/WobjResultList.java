/*
 * Stores a series of results column-wise, with one array of overall values and one array per part,
 * all filled up to size().
 */
package fr.quanonor.karstmod.modele.obj;

public class WobjResultList {

    private final double [][] fPartValues;
    private final double [] fValues;
    private int 			 fSize;


    public WobjResultList(int pCapacity,int pPartSize) {
        // Space is fixed at construction with 100 extra slots, and adding or merging beyond it
        // throws ArrayIndexOutOfBoundsException.
        int capacity = pCapacity + 100;
        fPartValues = new double[pPartSize][capacity];
        fValues = new double[capacity];
        fSize = 0;
    }

    public void addValues(WobjResult pResult) {
        // Only the first pPartSize entries of the result's part array are read.
        for(int i = 0 ; i < fPartValues.length; i++) {
            fPartValues[i][fSize] = pResult.getObjs()[i];
        }
        fValues[fSize] = pResult.getRes();
        fSize++;
    }

    public void merge(WobjResultList pResults) {
        System.arraycopy(pResults.fValues, 0, this.fValues, fSize, pResults.fSize);
        for(int i = 0; i < fPartValues.length; i++) {
            System.arraycopy(pResults.fPartValues[i], 0, this.fPartValues[i], fSize, pResults.fSize);
        }
        fSize += pResults.fSize;
    }

    /**
     * The getters return whole backing arrays, unused slots included, so callers must stop at
     * size().
     */
    public double [] getValues() {
        return fValues;
    }
    public double [] getValues(int pIndice) {
        return fPartValues[pIndice];
    }
    public int size() {
        return fSize;
    }

}
