package fr.quanonor.karstmod.modele.obj.parser;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Turns every lexer or parser syntax error into a ParseCancellationException, whose message
 * ("line L:C msg") is shown to the user.
 */
public class ThrowingErrorListener extends BaseErrorListener
{
    public static final ThrowingErrorListener INSTANCE = new ThrowingErrorListener();

    @Override
    public void syntaxError( final Recognizer<?, ?> pRecognizer, final Object pOffendingSymbol, final int pLine, final int pCharPositionInLine,
            final String pMsg, final RecognitionException pException ) throws ParseCancellationException
    {
        throw new ParseCancellationException("line " + pLine + ":" + pCharPositionInLine + " " + pMsg);
    }
}
