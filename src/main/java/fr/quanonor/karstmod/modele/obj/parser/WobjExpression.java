/*
 * Turns a text such as nse(qs)+kge(qs) into a list of Part objects by running the generated lexer
 * and parser and then walking the tree. Input is lower-cased before lexing, and both the lexer and
 * the parser report errors through ThrowingErrorListener instead of the default console listener.
 * For each part, build reads an optional coefficient, the function name, optional KGE bracket
 * values, the transformation, the variable and an optional range. It then checks that the variable
 * is allowed with that function and appends a Part. The operator tokens between parts are skipped,
 * not stored. The text as given is kept for getExpr.
 */
package fr.quanonor.karstmod.modele.obj.parser;

import fr.quanonor.karstmod.modele.obj.AbstractObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.BE;
import fr.quanonor.karstmod.modele.obj.KGE;
import fr.quanonor.karstmod.modele.obj.KGENP;
import fr.quanonor.karstmod.modele.obj.NSE;
import fr.quanonor.karstmod.modele.obj.RPearson;
import fr.quanonor.karstmod.modele.obj.RSpearman;
import fr.quanonor.karstmod.modele.obj.VE;
import fr.quanonor.karstmod.modele.obj.WobjDataConverter;
import fr.quanonor.karstmod.modele.obj.antlr.WobjLexer;
import fr.quanonor.karstmod.modele.obj.antlr.WobjParser;
import fr.quanonor.karstmod.utils.csv.DoubleRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Objective function expression parsed into parts, each part being an
 * optionally weighted objective function applied to a (transformed) variable.
 */
public class WobjExpression
{
    /**
     * Filled only by build, in the order the parts appear in the text.
     */
    private final List<Part> fParts;

    /**
     * Keeps the caller's text before lower-casing.
     */
    private String fExpr;

    public WobjExpression()
    {
        fParts = new ArrayList<>();
    }

    /**
     * Besides grammar errors reported through the listeners, build throws
     * ParseCancellationException for a tree of unexpected shape or a disallowed variable. A null
     * text fails at toLowerCase.
     */
    public static WobjExpression buildExpression( final String pExpr ) throws ParseCancellationException
    {

        // Lower-casing lets NSE(QS) and nse(qs) reach the lexer identically.
        CharStream in = CharStreams.fromString(pExpr.toLowerCase());
        WobjLexer lexer = new WobjLexer(in);

        lexer.removeErrorListener(ConsoleErrorListener.INSTANCE);
        lexer.addErrorListener(ThrowingErrorListener.INSTANCE);

        final CommonTokenStream tokens = new CommonTokenStream(lexer);

        WobjParser parser = new WobjParser(tokens);
        parser.removeErrorListener(ConsoleErrorListener.INSTANCE);
        parser.addErrorListener(ThrowingErrorListener.INSTANCE);

        // expr is the start rule; build expects its children to alternate part, operator, part.
        ParseTree tree = parser.expr();

        final WobjExpression exp = new WobjExpression();
        exp.fExpr = pExpr;
        // fExpr is set first, but if build throws, the exception propagates and the half-filled
        // object is never returned.
        exp.build(tree);
        return exp;
    }

    private void build( final ParseTree pRoot ) throws ParseCancellationException
    {
        // parts are separated by an operator token, hence the step of 2
        for (int i = 0; i < pRoot.getChildCount(); i += 2)
        {
            final List<AbstractObjectiveFunction.FctParam> parameters = new ArrayList<>();
            final ParseTree node = pRoot.getChild(i);
            if (node instanceof WobjParser.PartContext)
            {
                double coef;
                int j;
                // Child offsets: with a coefficient and '*', the function is child 2. With a
                // coefficient and no '*', it is child 1. Without a coefficient, it is child 0.
                if (node.getChild(0) instanceof WobjParser.CoefContext)
                {
                    // Commas become dots so a decimal comma is accepted, e.g. 0,5 parses as 0.5.
                    coef = Double.parseDouble(node.getChild(0).getText().replaceAll(",", "."));
                    j = "*".equals(node.getChild(1).getText()) ? 2 : 1;
                }
                else
                {
                    coef = 1;
                    j = 0;
                }
                final ParseTree objfuncNode = node.getChild(j);
                // Three grammar contexts can hold a function name; anything else at offset j means
                // the tree is not shaped as expected.
                if (!(objfuncNode instanceof WobjParser.ObjfuncContext || objfuncNode instanceof WobjParser.ObjfuncQContext || objfuncNode instanceof WobjParser.ObjfuncKGEContext))
                {
                    throw new ParseCancellationException("wobj function expected");
                }

                final Class<? extends AbstractObjectiveFunction> wobjFuncClass;
                switch (objfuncNode.getText().toLowerCase())
                {
                    case "be":
                        wobjFuncClass = BE.class;
                        break;
                    case "ve":
                        wobjFuncClass = VE.class;
                        break;
                    case "nse":
                        wobjFuncClass = NSE.class;
                        break;
                    case "kge":
                        wobjFuncClass = KGE.class;
                        break;
                    case "kgenp":
                        wobjFuncClass = KGENP.class;
                        break;
                    case "rpearson":
                        wobjFuncClass = RPearson.class;
                        break;
                    case "rspearman":
                        wobjFuncClass = RSpearman.class;
                        break;
                    default:
                        wobjFuncClass = null;
                        break;
                }

                // Names outside the seven cases leave the class null and end the parse here.
                if (Objects.isNull(wobjFuncClass))
                {
                    throw new ParseCancellationException("wobj function unknown : " + objfuncNode.getText());
                }

                if (wobjFuncClass == KGE.class)
                {
                    // Only KGE reads bracket values, e.g. in 2*kge[1,1,1](qs) j is 2, '[' is child
                    // 3, and the values are children 4, 6 and 8. Adding 7 moves j to ']' at 9, so
                    // '(' is at 10 and the transformation at 11.
                    if (node.getChild(j + 1) instanceof TerminalNode && "[".equals(node.getChild(j + 1).getText()))
                    {
                        parameters.add(new AbstractObjectiveFunction.FctParam("sr", Double.parseDouble(node.getChild(j + 2).getChild(0).getText().replaceAll(",", "."))));
                        parameters.add(new AbstractObjectiveFunction.FctParam("sa", Double.parseDouble(node.getChild(j + 4).getChild(0).getText().replaceAll(",", "."))));
                        parameters.add(new AbstractObjectiveFunction.FctParam("sb", Double.parseDouble(node.getChild(j + 6).getChild(0).getText().replaceAll(",", "."))));
                        j += 7;
                    }
                }

                // Without a coefficient, j is 0 and the transformation is child 2.
                final ParseTree transNode = node.getChild(j + 2);// node.getChild(j + 1) is "("

                if (!(transNode instanceof WobjParser.TransContext || transNode instanceof WobjParser.TransQContext))
                {
                    throw new ParseCancellationException("transformation expected");
                }

                // The class of the transformation's first child, not its text, selects the
                // converter; each converter has a plain and a Q variant of the context.
                ParseTree convNode = transNode.getChild(0);

                final WobjDataConverter trans;
                if (convNode instanceof WobjParser.IdentityContext || convNode instanceof WobjParser.IdentityQContext)
                {
                    trans = WobjDataConverter.IDENTITY;
                }
                else
                {
                    if (convNode instanceof WobjParser.InvertContext || convNode instanceof WobjParser.InvertQContext)
                    {
                        trans = WobjDataConverter.INVERSE;
                    }
                    else
                    {
                        if (convNode instanceof WobjParser.SqrtContext || convNode instanceof WobjParser.SqrtQContext)
                        {
                            trans = WobjDataConverter.SQRT;
                        }
                        else
                        {
                            if (convNode instanceof WobjParser.SqrtInvertContext || convNode instanceof WobjParser.SqrtInvertQContext)
                            {
                                trans = WobjDataConverter.SQRT_INVERSE;
                            }
                            else
                            {
                                // should not happen
                                throw new ParseCancellationException("variable transformation unknown :" + transNode.getText());
                            }
                        }
                    }
                }


                ParseTree varNode = null;

                // The variable may sit at any child position of the conversion node; if several
                // children match, the last one wins.
                for (int k = 0; k < convNode.getChildCount(); k++)
                {
                    if (convNode.getChild(k) instanceof WobjParser.VarContext || convNode.getChild(k) instanceof WobjParser.VarQContext)
                    {
                        varNode = convNode.getChild(k);
                    }
                }

                if (Objects.isNull(varNode))
                {
                    // shoud not happen
                    throw new ParseCancellationException("var expected");
                }

                // valueOf throws IllegalArgumentException rather than ParseCancellationException
                // when the upper-cased text names no constant.
                final Varname varname = Varname.valueOf(varNode.getChild(0).getText().toUpperCase());
                Double min = null;
                Double max = null;
                // A var node with exactly two children carries a range; with one child, min and
                // max stay null and the range is open at both ends.
                if (varNode.getChildCount() == 2)
                {
                    // range
                    ParseTree rangeNode = varNode.getChild(1);
                    if (!(rangeNode instanceof WobjParser.RangeContext))
                    {
                        throw new ParseCancellationException("Range expected");
                    }

                    // Range children: five (open, min, ',', max, close) read both bounds. Four
                    // with ',' at 2 (open, min, ',', close) read only min. Four with a number at 2
                    // (open, ',', max, close) read only max. Three or fewer leave both null.
                    if (rangeNode.getChildCount() > 3)
                    {
                        if (",".equals(rangeNode.getChild(2).getText()))
                        {
                            min = Double.parseDouble(rangeNode.getChild(1).getText().replaceAll(",", "."));
                            if (rangeNode.getChildCount() == 5)
                            {
                                max = Double.parseDouble(rangeNode.getChild(3).getText().replaceAll(",", "."));
                            }
                        }
                        else
                        {
                            max = Double.parseDouble(rangeNode.getChild(2).getText().replaceAll(",", "."));
                        }
                    }
                }

                // A well-formed part can still fail here, e.g. VE applied to ZE, since ZE's
                // allowed classes omit VE.
                if (!varname.canBeUsedIn(wobjFuncClass))
                {
                    throw new ParseCancellationException("variable " + varname + " can't be used with " + wobjFuncClass.getSimpleName());
                }

                // The parameter list is created fresh at the top of each loop pass, so parts never
                // share one.
                fParts.add(new Part(coef, wobjFuncClass, trans, varname, new DoubleRange(min, max), parameters));
            }
            else
            {
                // Any even-indexed child of the root that is not a part stops the parse.
                throw new ParseCancellationException("Part expected");
            }
        }
    }

    public String getExpr()
    {
        return fExpr;
    }

    public List<Part> getParts()
    {
        // List.copyOf returns an unmodifiable copy, so callers cannot add or remove parts.
        return List.copyOf(fParts);
    }

    @Override
    public String toString()
    {
        // One line per part, in parse order; this is what main prints.
        return fParts.stream().map( Part::toString).collect( Collectors.joining("\n"));
    }
}
