/*
 * An action that, when triggered, makes its owning data store domain reload its descriptor. The
 * action's two display strings come from a static array filled at class load, and labels[1] and
 * labels[0] are passed to ContextAction in that order.
 */
package com.elrorio.inet.mft.management.client.gui.domain.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class DataStoreRefreshAction extends ContextAction {

    private final DatastoreDomain owner;
    private static final String[] labels;

    static {
        // Each entry is produced by toMaskedChars followed by xorToString.
        labels = new String[]{xorToString(toMaskedChars("")), xorToString(toMaskedChars(""))};
    }

    public DataStoreRefreshAction(EventContext context, DatastoreDomain owner) {
        super(context, labels[1], labels[0]);
        // A null owner is rejected before it is stored.
        Assert.notNull(owner);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        // All the work is delegated to the owner, on the thread that delivers the event.
        owner.reloadDescriptor();
    }

    /**
     * Only a one-character literal is XORed first, with 51, which is also the last key step in
     * xorToString.
     */
    private static char[] toMaskedChars(String literal) {
        char[] data = literal.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 51);
        }
        return data;
    }

    // XORs each character with a five-step repeating key
    private static String xorToString(char[] data) {
        // The keys by i % 5 are 10, 3, 33, 30 and 51, repeating every five characters.
        for (int i = 0, len = data.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 51;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }
}
