package com.elrorio.inet.mft.subsystems.keys.gui;

import org.bouncycastle.openpgp.PGPSecretKeyRing;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a secret key ring by the first user id of its key.
 */
class KeyRingRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
        Object text = value;
        if (value instanceof PGPSecretKeyRing) {
            // getSecretKey() gives the ring's master key, and a ring is labelled by that key only.
            Iterator<?> userIds = ((PGPSecretKeyRing) value).getSecretKey().getUserIDs();
            // With no user id, the key id is shown as unpadded hex, e.g. 0x0A gives "a" and -1
            // gives "ffffffffffffffff".
            text = userIds.hasNext() ? userIds.next() : Long.toHexString(((PGPSecretKeyRing) value).getSecretKey().getKeyID());
        }
        // Values that are not key rings pass through unchanged.
        return super.getListCellRendererComponent(list, text, index, selected, focused);
    }
}
