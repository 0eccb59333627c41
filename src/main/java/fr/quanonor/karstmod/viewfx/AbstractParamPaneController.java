package fr.quanonor.karstmod.viewfx;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

/**
 * Base of the parameter views: a root node, a validation, and the other views to revalidate when
 * this one changes.
 */
public abstract class AbstractParamPaneController {

    /**
     * Views revalidated by validateChained(); may hold null for a parameter without a view.
     */
    private final List<AbstractParamPaneController> fChainedValidations = new ArrayList<>();

    /**
     * @return the node showing the parameter
     */
    public abstract Node getRootNode();

    /**
     * Refreshes the validation state of the view.
     */
    public abstract void validate();

    /**
     * Registers a view to revalidate whenever this one changes.
     *
     * @param pOther the view to revalidate, ignored later if null
     */
    public void addChainedValidationFor(AbstractParamPaneController pOther) {
        fChainedValidations.add(pOther);
    }

    /**
     * Validates every registered view, without following their own chains.
     */
    protected void validateChained() {
        for (AbstractParamPaneController other : fChainedValidations) {
            if (other != null)
                other.validate();
        }
    }

}
