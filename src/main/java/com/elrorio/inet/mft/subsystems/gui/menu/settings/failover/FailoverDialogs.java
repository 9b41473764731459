/*
 * Shows modal error messages for failed failover input checks and then returns control through a
 * callback. Each notify method takes its message text from a resource bundle and reuses one shared
 * title key. The callback's onComplete runs only after the dialog has been closed.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class FailoverDialogs {
    private final Component parent;
    private final Resources resources;

    /**
     * Index 4 names the resource bundle, index 0 the shared title, and indexes 1 to 3 the messages
     * for notifyError, notifyInvalid and notifyCancelled.
     */
    private static final String[] keys= new String[]{
    	xorDecode(toXorChars("")),
    	xorDecode(toXorChars("")),
    	xorDecode(toXorChars("")),
    	xorDecode(toXorChars("")),
    	xorDecode(toXorChars("")),
	};
    public FailoverDialogs(Component parent) {
        this.parent = parent;
        this.resources = new Resources(keys[4]);
    }
    public void notifyCancelled(FailoverCallback callback) {
        // showMessageDialog blocks until the user dismisses it, so onComplete always runs after
        // the message has been seen.
        JOptionPane.showMessageDialog(parent, resources.getString(keys[3]), resources.getString(keys[0]), JOptionPane.ERROR_MESSAGE);
        callback.onComplete();
    }
    public void notifyInvalid(FailoverCallback callback) {
        JOptionPane.showMessageDialog(parent, resources.getString(keys[2]), resources.getString(keys[0]), JOptionPane.ERROR_MESSAGE);
        callback.onComplete();
    }
    public void notifyError(FailoverCallback callback) {
        JOptionPane.showMessageDialog(parent, resources.getString(keys[1]), resources.getString(keys[0]), JOptionPane.ERROR_MESSAGE);
        callback.onComplete();
    }
/**
 * For a one-character input, flips that character with a fixed mask; longer inputs are returned
 * unchanged.
 */
private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x0c;
		}
		return chars;
	}

	/**
	 * XORs each character with a mask picked by index modulo 5 and returns the interned string.
	 */
	private static String xorDecode(char[] chars){
    	for(int i = 0, n = chars.length; i < n; i++){
			switch (i%5) {
			case 0: chars[i] ^= 0x0a;break;
			case 1: chars[i] ^= 0x56;break;
			case 2: chars[i] ^= 0x4b;break;
			case 3: chars[i] ^= 0x55;break;
			default: chars[i] ^= 0x0c;break;
			}
		}
    	return new String(chars).intern();
	}
}
