package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class EditActionMessageController {

    private final Component parent;
    private final Resources resources;

    public EditActionMessageController(Component parent) {
        this.parent = parent;
        this.resources = new Resources(strings[0]);
    }

    public void showInputError(EditActionMessageController.Listener listener, String message) {
        JOptionPane.showMessageDialog(parent, resources.getString(strings[2], message), resources.getString(strings[1]), JOptionPane.ERROR_MESSAGE);
        listener.onInputErrorShown(this);
    }

    private static final String[] strings = new String[]{
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars(""))
    };

    public interface Listener {
        void onInputErrorShown(EditActionMessageController controller);
    }

    private static char[] toKeyedChars(String string) {
        char[] characters = string.toCharArray();
        if (characters.length == 1) {
            characters[0] ^= 0xa;
        }
        return characters;
    }

    private static String decodeStrings(char[] characters) {
        for (int i = 0, length = characters.length; i < length; i++) {
            characters[i] ^= (i % 5 == 0 ? '\u000f' : i % 5 == 1 ? 'S' : i % 5 == 2 ? 'H' : i % 5 == 3 ? '\u007f' : '\n');
        }
        return new String(characters).intern();
    }
}
