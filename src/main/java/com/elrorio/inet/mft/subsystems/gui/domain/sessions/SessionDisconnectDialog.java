/*
 * Asks the user, in a modal yes/no JOptionPane over the given parent, whether to close one
 * connection, and reports the answer to a SessionDisconnectListener. The message is a resource
 * pattern filled with the connection's type, its local address and port, and its remote address
 * and port. The title and bundle name come from the static strings table.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import com.elrorio.inet.mft.ConnectionStatistics;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;

import java.awt.Component;

import javax.swing.JOptionPane;

public class SessionDisconnectDialog {
    private final Component parent;
    private final Resources resources;
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public SessionDisconnectDialog(Component parent) {
        this.parent = parent;
        resources = new Resources(strings[2]);
    }

    /**
     * YES_OPTION leads to onConfirmed, while NO and closing the dialog (CLOSED_OPTION) both lead
     * to onCancelled.
     */
    public void confirmDisconnect(SessionDisconnectListener listener, ConnectionStatistics statistics) {
        boolean flag = SessionsPanel.flag;
        if (JOptionPane.showConfirmDialog(parent, resources.getString(strings[0]
                , statistics.getType()
                , statistics.getLocalAddress()
                , statistics.getLocalPort()
                , statistics.getRemoteAddress()
                , statistics.getRemotePort())
                , resources.getString(strings[1]), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            listener.onConfirmed(this, statistics);
            if (flag) {
                listener.onCancelled(this);
            }
        } else {
            listener.onCancelled(this);
        }
        if (AbstractEvent.flag) {
            SessionsPanel.flag = !flag;
        }
    }

    /**
     * Single-character literals are XORed with 0x3b here; decode then XORs every index with a key
     * picked by index modulo 5, so index 7, for instance, uses the case 2 key, 72.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
