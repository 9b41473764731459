package com.elrorio.inet.mft.application;

import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItem;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItemFactory;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

/**
 * Makes the management GUI's item for a trigger action through the factory that supports it.
 */
final class ActionItemFunction extends UnaryFunction<Action, ActionItem> {

    private final ActionItemFactory factory;

    ActionItemFunction(ActionItemFactory factory) {
        Assert.notNull(factory);
        this.factory = factory;
    }

    /**
     * Delegates to the factory fixed at construction, which is never null; the result is whatever
     * that factory returns for action.
     */
    public ActionItem evaluate(Action action) {
        return factory.create(action);
    }
}
