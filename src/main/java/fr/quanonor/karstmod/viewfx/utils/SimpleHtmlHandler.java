/*
 * SAX handler that turns a small HTML subset into a queue of TextPart runs for HtmlTextBox.fill.
 * Start and end tags update the current size, vertical offset, weight and posture, and each
 * character run is queued with the state in force at that point. prevTag and prevX mark a sub that
 * comes right after a closing sup, or the reverse, so the layout can stack the two.
 */
package fr.quanonor.karstmod.viewfx.utils;

import java.util.LinkedList;
import java.util.Queue;

import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class SimpleHtmlHandler extends DefaultHandler {


    /**
     * Current font size and baseline offset; dy is negative when the text is raised and positive
     * when it is lowered.
     */
    private double        fSize;
    private String        prevTag  = null;
    private       boolean prevX;
    private double        dy;
    private final FontWeight   baseWeight;
    private final FontPosture  basePosture;
    private       FontWeight   weight;
    private       FontPosture  posture;
    public static final double COEF_SIZE = 0.85;
    public static final double SUB_COEF  = 0.3;
    public static final double SUP_COEF  = 0.5;

    final Queue<TextPart> queue = new LinkedList<>();

    public SimpleHtmlHandler(double pSize, FontWeight pWeight, FontPosture pPosture) {
        fSize = pSize;
        weight = pWeight;
        baseWeight = pWeight;
        posture = pPosture;
        basePosture = pPosture;
    }

    @Override
    public void startElement(String pUri, String pLocalName, String pQName, Attributes pAttributes)
            throws SAXException {
        prevX = false;
        switch (pQName.toLowerCase()) {
            case "sub":
                // The offset is taken from the size before shrinking and undone in endElement
                // after the size grows back, so they cancel: size 12 gives dy 3.6 and size 10.2,
                // and closing the tag restores 12 and dy 0.
                dy += fSize * SUB_COEF;
                fSize *= COEF_SIZE;
                // prevTag is cleared by any text, so stacking needs the closing tag and this
                // opening tag to be adjacent, with no whitespace between them.
                if ("sup".equals(prevTag)) {
                    prevX = true;
                }
                break;
            case "sup":
                dy -= fSize * SUP_COEF;
                fSize *= COEF_SIZE;
                if ("sub".equals(prevTag)) {
                    prevX = true;
                }
                break;
            case "b":
                // Bold and italic don't count nesting: the first closing tag restores the base
                // style.
                weight = FontWeight.BOLD;
                break;
            case "i":
                posture = FontPosture.ITALIC;
                break;
            default:
        }

    }

    @Override
    public void characters(char[] pCh, int pStart, int pLength) throws SAXException {
        // Each SAX character callback becomes its own part, so one run of text may be split into
        // several parts.
        queue.add(new TextPart(new String(pCh, pStart, pLength), fSize, dy, prevX, weight, posture));
        prevTag = null;
        prevX = false;
    }

    @Override
    public void endElement(String pUri, String pLocalName, String pQName) throws SAXException {
        switch (pQName.toLowerCase()) {
            case "sub":
                fSize *= 1 / COEF_SIZE;
                dy -= fSize * SUB_COEF;
                break;
            case "sup":
                fSize *= 1 / COEF_SIZE;
                dy += fSize * SUP_COEF;
                break;
            case "b":
                weight = baseWeight;
                break;
            case "i":
                posture = basePosture;
                break;
            default:
        }

        // Remembered only until the next text, which resets it.
        prevTag = pQName;
    }

    public Queue<TextPart> getQueue() {
        return queue;
    }
}
