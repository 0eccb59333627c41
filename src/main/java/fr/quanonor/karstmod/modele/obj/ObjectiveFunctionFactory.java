/*
 * Creates objective function instances by reflection, using the no-argument constructor when there
 * are no parameters and otherwise a constructor taking a single List of parameters. Any reflective
 * failure, such as a missing constructor, is printed and yields null instead of an exception.
 */
package fr.quanonor.karstmod.modele.obj;

import java.util.List;

public class ObjectiveFunctionFactory {

    public static AbstractObjectiveFunction createFunction(Class<? extends AbstractObjectiveFunction> pFunctionClass) {
        return createFunction(pFunctionClass,null);
    }
    public static AbstractObjectiveFunction createFunction(Class<? extends AbstractObjectiveFunction> pFunctionClass, List<AbstractObjectiveFunction.FctParam> pParameters) {
        try {
            if(pParameters == null || pParameters.isEmpty()) {
                return pFunctionClass.getDeclaredConstructor().newInstance();
            }
            return pFunctionClass.getDeclaredConstructor(List.class).newInstance(pParameters);
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


}
