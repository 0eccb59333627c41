/*
 * Wraps a model element in a JavaFX group whose look follows that element's state. The constructor
 * wires listeners so that opacity tracks the element's active flag, and visibility tracks its
 * parents' active state when the group is hideable. A tooltip is built, refreshed or removed
 * whenever the tooltip text changes. A mouse press toggles selection on activable elements and is
 * consumed either way.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.IBaseElement;
import fr.quanonor.karstmod.viewfx.StylesV2;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;
import fr.quanonor.karstmod.viewfx.utils.MyTooltip;

import javafx.beans.Observable;
import javafx.beans.value.ObservableValue;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

public class AbstractElementGroup<T extends IBaseElement> extends Group {

    /**
     * True while fTip is attached to this node; updateTip then swaps only the tooltip's graphic
     * instead of creating and installing a new tooltip.
     */
    private boolean fTipInstalled;
    private MyTooltip fTip;
    private final T fElt;
    private final boolean fHideable;

    public AbstractElementGroup(T pElt, boolean pHideable) {
        fElt = pElt;
        fHideable = pHideable;
        this.setCursor(Cursor.HAND);

        fElt.activeProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            majOpacity();
        });
        // Listeners fire only on later changes, so the current state is applied once here; the
        // same holds for visibility and the tooltip below.
        majOpacity();

        if (pHideable) {

            fElt.getParentsHandler().addActiveListener((Observable pObservable) -> setVisible(
                    fElt.getParentsHandler().isActive()));

            setVisible(fElt.getParentsHandler().isActive());
        }

        fElt.tooltipTextproperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            updateTip();
        });
        updateTip();

        this.setOnMousePressed((MouseEvent e) -> {
            if (fElt.isActivable()) {
                fElt.setSelected(!fElt.isSelected());
            }
            // Consumed even when the element is not activable, so the press never bubbles to
            // enclosing nodes.
            e.consume();
        });

    }

    private void updateTip() {
        // A tooltip is kept only when the text is non-empty and differs from the element's HTML
        // label, so it never repeats what the label already shows; otherwise any installed tooltip
        // is removed.
        if (fElt.getToolTipText() != null && !fElt.getToolTipText().isEmpty() && !fElt.htmlLabelProperty().get().equals(fElt.getToolTipText())) {
            String content = fElt.getToolTipText();
            if (fTipInstalled) {
                HtmlTextBox tf = new HtmlTextBox(content);
                fTip.setGraphic(tf);
            } else {
                fTip = new MyTooltip(null, 200.0, 60_000.0, 100.0);
                HtmlTextBox tf = new HtmlTextBox(content);
                fTip.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                fTip.setGraphic(tf);
                Tooltip.install(this, fTip);
                fTipInstalled = true;

            }
        } else {
            if (fTipInstalled) {
                Tooltip.uninstall(this, fTip);
                fTipInstalled = false;
            }

        }
    }

    private void majOpacity() {
        this.setOpacity(fElt.isActive() ? 1.0 : StylesV2.MODEL_INACTIVE_OPACITY);
    }

    public boolean isTipInstalled() {
        return fTipInstalled;
    }

    public T getElt() {
        return fElt;
    }

    protected MyTooltip getTip() {
        return fTip;
    }

    public boolean isHideable() {
        return fHideable;
    }
}
