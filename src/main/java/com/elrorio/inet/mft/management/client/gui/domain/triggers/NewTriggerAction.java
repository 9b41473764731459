/*
 * A table action that starts the NewActionController registered in the Registry for a domain, and
 * adds each completed ActionContext to the table's ActionTableModel. setProperties supplies the
 * sorted property names and the Resources that the controller receives. It has to be called before
 * the action fires, because those fields are null until then. Cancelling leaves the table
 * unchanged.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.triggers.gui.NewActionController;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;

final class NewTriggerAction extends ContextAction implements NewActionController.Listener {

    private static final String actionName;
    private static final String actionDescription;
    /**
     * Registry key under which the NewActionController is looked up each time the action runs.
     */
    private static final String registryKey = toString(toChars(""));

    static {
        actionDescription = toString(toChars(""));
        actionName = toString(toChars(""));
    }

    private final String domainName;
    private final JTable table;
    private List<String> propertyNames;
    private Resources resources;

    public NewTriggerAction(EventContext context, String domainName, JTable table) {
        super(context, actionName, actionDescription);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(table);
        this.table = table;
    }

    public void setProperties(List<ObjectProperty> properties, Resources resources) {
        // Only the property names are kept, copied out and sorted in natural String order; for
        // example "size", "name" becomes "name", "size".
        propertyNames = Algorithms.copy(TransformIterator.iterator(properties, new ObjectProperty.NameExtractor()));
        Collections.sort(propertyNames);
        this.resources = resources;
    }

    public void actionPerformed(ActionEvent e) {
        // The controller is fetched on every run, so whichever one is registered at that moment is
        // used, with this action as its listener.
        NewActionController newActionController = (NewActionController) Registry.get(registryKey);
        newActionController.start(this, domainName, propertyNames, resources);
    }

    public void onCompleted(NewActionController wizard, ActionContext actionContext) {
        // The table's model must be an ActionTableModel, or the cast fails.
        ActionTableModel model = (ActionTableModel) table.getModel();
        model.addContext(actionContext);
    }

    public void onCancelled(NewActionController wizard) {
    }

    /**
     * A one-char string gets one extra XOR with 0x51.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    /**
     * XORs chars in place by index mod 5, so index 5 reuses the key of index 0, which is 7. The
     * result is interned.
     */
    private static String toString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= (i % 5) == 0
                    ? 7
                    : (i % 5) == 1
                    ? 80
                    : (i % 5) == 2
                    ? 104
                    : (i % 5) == 3
                    ? 75
                    : 81;
        }
        return new String(chars).intern();
    }
}
