package com.elrorio.inet.mft.subsystems.gui.menu.settings.connections;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ConnectionErrorReporter {

    private final Component parent;
    private final Resources resources;

    private static final String[] resourceKeys = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public ConnectionErrorReporter(Component parent) {
        this.parent = parent;
        resources = new Resources(resourceKeys[2]);
    }

    public void showEmptyNameError(Resettable resettable) {
        JOptionPane.showMessageDialog(parent, resources.getString(resourceKeys[4]), resources.getString(resourceKeys[1]), JOptionPane.ERROR_MESSAGE);
        resettable.reset();
    }

    public void showDuplicateNameError(Resettable resettable, String name) {
        JOptionPane.showMessageDialog(parent, resources.getString(resourceKeys[3], name), resources.getString(resourceKeys[1]), JOptionPane.ERROR_MESSAGE);
        resettable.reset();
    }

    public void showEmptyHostError(Resettable resettable) {
        JOptionPane.showMessageDialog(parent, resources.getString(resourceKeys[6]), resources.getString(resourceKeys[1]), JOptionPane.ERROR_MESSAGE);
        resettable.reset();
    }

    public void showEmptyUsernameError(Resettable resettable) {
        JOptionPane.showMessageDialog(parent, resources.getString(resourceKeys[0]), resources.getString(resourceKeys[1]), JOptionPane.ERROR_MESSAGE);
        resettable.reset();
    }

    public void showPasswordMismatchError(Resettable resettable) {
        JOptionPane.showMessageDialog(parent, resources.getString(resourceKeys[5]), resources.getString(resourceKeys[1]), JOptionPane.ERROR_MESSAGE);
        resettable.reset();
    }
    
    private static char[] toXorChars(String plain) {
    	final char[] chars = plain.toCharArray();
    	if (chars.length == 1) {
    		chars[0] ^= '\u0013';
    	}
    	return chars;
    }
    
    // XORs each char with a repeating five-char key
    private static String xorDecode(char[] chars) {
    	int n = chars.length;
    	int j = 0;
    	while (j < n) {
    		final char[] array = chars;
    		final int n2 = j;
    		array[n2] = (char) (array[n2] ^ "\"?\u00028\u0013".charAt(j % 5));
			j = ++j;
			n = n;
		}
    	return new String(chars).intern();
    }
}
