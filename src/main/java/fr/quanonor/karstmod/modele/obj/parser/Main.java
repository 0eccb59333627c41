/*
 * Parses a sample expression that applies two objective functions to QS, and prints the resulting
 * parts.
 */
package fr.quanonor.karstmod.modele.obj.parser;

public class Main
{


    public static void main( final String[] args ) throws Exception
    {
        WobjExpression exp = WobjExpression.buildExpression("nse(qs)+kge(qs)");
        System.out.println(exp);
    }
}
