/*
 * Lists the transforms that can be applied to data before scoring, each pairing a function that
 * labels a variable with one that converts a value; a null variable is labelled "?".
 */
package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.modele.obj.parser.Varname;

import java.util.function.Function;

public enum WobjDataConverter {

    IDENTITY (pVarname -> pVarname == null ? "?" : pVarname.getLabel(),   //$NON-NLS-1$
            Function.identity()),

    INVERSE (pVarname -> String.format("1/%s", pVarname == null ? "?" : pVarname.getLabel()),   //$NON-NLS-1$ //$NON-NLS-2$
            pValue -> pValue == 0d ? Double.NaN :  1d/pValue),
    SQRT_INVERSE (pVarname -> String.format("1/√%s", pVarname == null ? "?" : pVarname.getLabel()),   //$NON-NLS-1$ //$NON-NLS-2$
            pValue -> pValue == 0d ? Double.NaN :  1d/Math.sqrt(pValue)),
    SQRT (pVarname -> String.format("√%s", pVarname == null ? "?" : pVarname.getLabel()),   //$NON-NLS-1$ //$NON-NLS-2$
            Math::sqrt);

    private final Function<Double,Double>fDataConverter;
    private final Function<Varname,String>fVarnameConverter;

     private WobjDataConverter(Function<Varname,String> pVarnameConverter,Function<Double,Double> pDataConverter ) {
        fDataConverter = pDataConverter;
        fVarnameConverter = pVarnameConverter;
    }

    public Function<Double,Double> getDataConverter(){
        return fDataConverter;
    }
    public Function<Varname,String> getVarnameConverter(){
        return fVarnameConverter;
    }

}
