/*
 * Checks how a parameter's active state follows its parents through the parents handler. A child
 * is active while it is selected itself and every parent, or a composite condition over several
 * parents, holds. An InvertedParent counts as holding while the wrapped parameter is inactive.
 */
package fr.quanonor.karstmod.modele.observable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quanonor.karstmod.modele.InvertedParent;
import fr.quanonor.karstmod.modele.Parameter;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.Observable;

import org.junit.jupiter.api.Test;

class ParentsHandlerTest {

    /**
     * Builds a parameter that uses its name for all three text arguments, with the given
     * selection.
     */
    private static Parameter flag(String pName, boolean pSelected) {
        return new Parameter(pName, pName, pName, pSelected);
    }

    @Test
    void childIsActiveOnlyWhileEveryParentIs() {
        Parameter a = flag("a", true);
        Parameter b = flag("b", true);
        Parameter child = flag("child", true);
        List<Observable> notified = new ArrayList<>();
        child.getParentsHandler().addActiveListener(notified::add);
        child.getParentsHandler().addParent(a);
        // Wrapping b inverts it, so the child needs b to be inactive. Since b is selected, the
        // child turns inactive.
        child.getParentsHandler().addParent(new InvertedParent(b));
        assertFalse(child.activeProperty().get());

        b.setSelected(false);
        assertTrue(child.activeProperty().get());
        a.setSelected(false);
        assertFalse(child.activeProperty().get());
        // Exactly two notifications are recorded over the whole sequence, and each carries the
        // child.
        assertEquals(List.of(child, child), notified);

        child.getParentsHandler().removeParent(a);
        // With a removed, only the inverted b is left, and b is unselected, so the child becomes
        // active.
        assertTrue(child.activeProperty().get());
        child.setSelected(false);
        assertFalse(child.activeProperty().get());
    }

    @Test
    void compositeParentFollowsItsCondition() {
        Parameter x = flag("x", true);
        Parameter y = flag("y", false);
        Parameter child = flag("child", true);
        // One composite parent holds while either x or y is active, and both are watched for
        // changes.
        child.getParentsHandler().addParents(() -> x.isActive() || y.isActive(), x, y);
        assertTrue(child.activeProperty().get());

        x.setSelected(false);
        assertFalse(child.activeProperty().get());
        y.setSelected(true);
        assertTrue(child.activeProperty().get());
    }
}
