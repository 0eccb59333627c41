/*
 * Base of the objective functions that score simulated values against an observed WobjVar. init
 * stores the observed variable and the input/output shift, which subclasses extend to precompute
 * statistics. computeValue(sim) then compares at getIndices(). The two-argument computeValue
 * re-runs init with the stored fIOShift before scoring, so init must have been called once first:
 * a null fIOShift fails on unboxing.
 */
package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.modele.obj.parser.Varname;

public abstract class AbstractObjectiveFunction{

    /**
     * Key/value pair handed to function constructors such as KGE's.
     */
    public static class FctParam{
        private final String fKey;
        private final Double fValue;

        public FctParam(String pKey, Double pValue) {
            super();
            this.fKey = pKey;
            this.fValue = pValue;
        }

        public String getKey() {
            return fKey;
        }

        public Double getValue() {
            return fValue;
        }
    }

    private final String fFunctionName;

    protected Integer fIOShift;
    protected WobjVar fObsVar;

    /**
     * Only the short name is stored; it is what toString and getFunctionName return.
     */
    public AbstractObjectiveFunction( String pLongFunctionName, String pShortFunctionName ) {
        super();
        fFunctionName = pShortFunctionName;
    }

    public abstract double computeValue(WobjVar pSimVar);

    public final double computeValue( WobjVar pObsVar, WobjVar pSimData ) {
        init( pObsVar, fIOShift );
        return computeValue( pSimData );
    }

    @Override
    public String toString() {
        return fFunctionName;
    }

    public String getElementName() {
        return this.fObsVar.getVarName().getLabel();
    }

    public void init( WobjVar pObsVar, int pIOShift) {
        this.fIOShift = pIOShift;
        this.fObsVar = pObsVar;
    }
    
    public String getFunctionName() {
        return fFunctionName;
    }
    
    /**
     * Indices of the observed variable; they are used for the simulated one too, since
     * createSimVar copies the observed shape.
     */
    int[] getIndices() {
        return fObsVar.getIndices();
    }

    /**
     * @return the variable name of the observed data
     */
    public Varname getVarName() {
        return fObsVar.getVarName();
    }

    /**
     * Creates a simulated variable shaped like the observed one.
     *
     * @param pData simulated values
     * @return the simulated variable
     */
    public WobjVar createSimVar( double[] pData ) {
        return fObsVar.copyWith(pData);
    }
}
