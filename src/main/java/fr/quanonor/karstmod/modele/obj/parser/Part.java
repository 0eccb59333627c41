/*
 * Holds one term of a parsed weighted objective expression: a weight, the objective function
 * class, the data conversion to apply, the variable, its value range and named function
 * parameters. The expression parser creates each instance with all values at once, and later code
 * reads them back through the getters.
 */
package fr.quanonor.karstmod.modele.obj.parser;

import fr.quanonor.karstmod.modele.obj.AbstractObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.WobjDataConverter;
import fr.quanonor.karstmod.utils.csv.DoubleRange;

import java.util.List;

public class Part
{
    /**
     * Weight for this term; the parser puts 1 here when the expression gives no coefficient.
     */
    private final double fCoef;
    private final Class<? extends AbstractObjectiveFunction> fFunctionClass;
    private final WobjDataConverter fConverter;
    private final Varname fVarName;
    /**
     * Bounds on the variable's values; the parser leaves either end null when the expression omits
     * it.
     */
    private final DoubleRange fRange;

    /**
     * Named function settings; the parser adds sr, sa and sb only for KGE written with bracketed
     * values, and otherwise leaves the list empty.
     */
    private final List<AbstractObjectiveFunction.FctParam> fParameters;

    /**
     * Stores the parameter list as passed rather than a copy, so later changes to that list show
     * through getParameters.
     */
    public Part(final double pCoef, final Class<? extends AbstractObjectiveFunction> pFunctionClass, final WobjDataConverter pConverter, final Varname pVarName, final DoubleRange pRange,
                final List<AbstractObjectiveFunction.FctParam> pParameters)
    {
        fCoef = pCoef;
        fFunctionClass = pFunctionClass;
        fConverter = pConverter;
        fVarName = pVarName;
        fRange = pRange;
        fParameters = pParameters;
    }

    public double getCoef()
    {return fCoef;}

    public Class<? extends AbstractObjectiveFunction> getFunctionClass()
    {return fFunctionClass;}

    public WobjDataConverter getConverter()
    {return fConverter;}

    public Varname getVarName()
    {return fVarName;}

    public DoubleRange getRange()
    {return fRange;}

    public List<AbstractObjectiveFunction.FctParam> getParameters()
    {return fParameters;}

    @Override
    public String toString()
    {
        return "Part{" +
               "fCoef=" + fCoef +
               ", fFunctionClass=" + fFunctionClass +
               ", fConverter=" + fConverter +
               ", fVarName=" + fVarName +
               ", fRange=" + fRange +
               ", fParameters=" + fParameters +
               '}';
    }
}
