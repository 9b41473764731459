/*
 * Describes one selectable action editor: the name its card is registered and shown under, its
 * Swing component, its presenter, and which action classes it can edit. The nested Supports
 * predicate lets a search over items pick one that accepts a given class.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.functor.UnaryPredicate;

import javax.swing.JComponent;

public interface ActionItem {

    public String toString();

    public JComponent getComponent();    

    public ActionPresenter getPresenter();

    public boolean supports(Class actionClass);    

    public static class Supports extends UnaryPredicate<ActionItem>{

        private final Class actionClass;        

        public Supports(Class actionClass) {
            this.actionClass = actionClass;
        }

        /**
         * Delegates the test to the item, so one Supports instance can be reused across a whole
         * array search.
         */
        public boolean evaluate(ActionItem item) {
            return item.supports(actionClass);
        }
        
    }

}
