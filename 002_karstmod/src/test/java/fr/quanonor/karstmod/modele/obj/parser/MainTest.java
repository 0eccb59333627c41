package fr.quanonor.karstmod.modele.obj.parser;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void mainPrintsTheParsedParts() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString();
        assertTrue(printed.matches("(?s)Part\\{fCoef=1.0, fFunctionClass=class fr.quanonor.karstmod.modele.obj.NSE, fConverter=IDENTITY, fVarName=QS.*"
                + "Part\\{fCoef=1.0, fFunctionClass=class fr.quanonor.karstmod.modele.obj.KGE, fConverter=IDENTITY, fVarName=QS.*"), printed);
    }

    @Test
    void malformedExpressionIsASyntaxError() {
        for (String expr : new String[] { "nse(qs) nse(qs)", "be(ze)", "nse(qs", "nse(qs)#" }) {
            ParseCancellationException e = assertThrows(ParseCancellationException.class, () -> WobjExpression.buildExpression(expr), expr);
            assertTrue(e.getMessage().startsWith("line 1:"), e.getMessage());
        }
    }
}
