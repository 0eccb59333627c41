/*
 * Lists the observed variables an expression may name. Each variable has a short label, an HTML
 * label with a subscript for display, a data column and a discharge flag. The flag alone decides
 * which objective function classes accept the variable: discharge variables accept all seven, and
 * the others accept every class except VE and BE. The parser finds a constant by upper-casing the
 * variable text, so constant names, not labels, must match what users write.
 */
package fr.quanonor.karstmod.modele.obj.parser;

import fr.quanonor.karstmod.modele.ColumnName;
import fr.quanonor.karstmod.modele.obj.AbstractObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.BE;
import fr.quanonor.karstmod.modele.obj.KGE;
import fr.quanonor.karstmod.modele.obj.KGENP;
import fr.quanonor.karstmod.modele.obj.NSE;
import fr.quanonor.karstmod.modele.obj.RPearson;
import fr.quanonor.karstmod.modele.obj.RSpearman;
import fr.quanonor.karstmod.modele.obj.VE;

import java.util.Arrays;

public enum Varname
{
    QS("QS", "Q<sub>S</sub>", ColumnName.QOBSS, true),
    QLOSS("Qloss", "Q<sub>loss</sub>", ColumnName.QLOSS, true),
    ZE("ZE", "Piezo<sub>E</sub>", ColumnName.ZOBSE, false),
    ZL("ZL", "Piezo<sub>L</sub>", ColumnName.ZOBSL, false),
    ZM("ZM", "Piezo<sub>M</sub>", ColumnName.ZOBSM, false),
    ZC("ZC", "Piezo<sub>C</sub>", ColumnName.ZOBSC, false),

    ;

    private final String fLabel;
    private final String fHtmlLabel;
    private final ColumnName fColumnName;
    /**
     * True for discharge series (QS, QLOSS), false for the piezometric ones; read only by
     * getAllowedFunc.
     */
    private final boolean fDischarge;

    Varname( final String pLabel, final String pHtmlLabel, final ColumnName pColumnName, final boolean pDischarge )
    {
        fLabel = pLabel;
        fHtmlLabel = pHtmlLabel;
        fColumnName = pColumnName;
        fDischarge = pDischarge;
    }

    public String getLabel()
    { return fLabel; }

    public String getHtmlLabel()
    { return fHtmlLabel; }

    public ColumnName getColumnName()
    {
        return fColumnName;
    }

    /**
     * Returns the short label, which also appears in the parser's incompatibility error message.
     */
    @Override
    public String toString()
    { return fLabel;}

    /**
     * Compares classes by identity, so a subclass of an allowed class is not accepted.
     */
    public boolean canBeUsedIn( final Class<? extends AbstractObjectiveFunction> pClass )
    {
        return Arrays.stream( getAllowedFunc() )
                .anyMatch( c -> c == pClass);
    }

    /**
     * Builds a new raw array on each call, so a caller that changes the result does not affect
     * later calls.
     */
    public Class<? extends AbstractObjectiveFunction>[] getAllowedFunc()
    {
        if (fDischarge)
        {
            return new Class[]{RPearson.class, VE.class, BE.class, KGENP.class, KGE.class, NSE.class, RSpearman.class};
        }
        else
        {
            return new Class[]{RPearson.class,KGENP.class, KGE.class, NSE.class, RSpearman.class};
        }
    }


}
