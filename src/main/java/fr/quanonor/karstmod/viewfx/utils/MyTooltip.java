/*
 * Tooltip whose show delay, show duration and hide delay are given in milliseconds; the default
 * shows at once, stays 60 seconds and hides 200 ms after the pointer leaves.
 */
package fr.quanonor.karstmod.viewfx.utils;

import javafx.scene.control.Tooltip;
import javafx.util.Duration;

public class MyTooltip extends Tooltip {

    public MyTooltip(String pText, double showDelay, double showDuration, double hideDelay) {
        super(pText);
        setShowDuration(new Duration(showDuration));
        setHideDelay(new Duration(hideDelay));
        setShowDelay(new Duration(showDelay));
    }

    public MyTooltip() {
        this(null, 0, 60000, 200);
    }
}
