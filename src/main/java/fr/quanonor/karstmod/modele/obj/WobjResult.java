/*
 * Holds per-part objective values and their plain sum as the overall result; copy takes over the
 * other result's array object itself, so both then share it.
 */
package fr.quanonor.karstmod.modele.obj;

public class WobjResult {

    private double   res;
    private double[] objs;

    public WobjResult(double[] pObjs) {
        double sum = 0d;
        for(double d: pObjs) {
            sum += d;
        }
        res  = sum;
        objs = pObjs;
    }

    public double getRes() {
        return res;
    }
    public double[] getObjs() {
        return objs;
    }

    public void copy(WobjResult pWobjResult) {
        this.res  = pWobjResult.res;
        this.objs = pWobjResult.objs;
    }

}
