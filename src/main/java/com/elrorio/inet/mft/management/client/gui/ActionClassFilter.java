/*
 * Accepts only classes whose direct superclass is AbstractAction, so deeper subclasses and
 * AbstractAction itself are rejected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.ClassFilter;

public class ActionClassFilter implements ClassFilter {

    private static final Class abstractActionClass = AbstractAction.class;

    public boolean accept(Class aClazz) {
        return abstractActionClass.equals(aClazz.getSuperclass());
    }
}
