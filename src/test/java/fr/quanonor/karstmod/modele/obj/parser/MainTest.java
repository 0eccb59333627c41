/*
 * Runs the objective parser's main with no arguments and checks, from output captured off
 * System.out, that it prints an NSE part and then a KGE part, both on QS with coefficient 1.0 and
 * the IDENTITY converter.
 */
package fr.quanonor.karstmod.modele.obj.parser;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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
}
