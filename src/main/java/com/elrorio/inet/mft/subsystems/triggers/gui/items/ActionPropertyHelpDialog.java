/*
 * Builds the help text for one action property by filling a localized template with the signature,
 * description and example from a HelpProvider. The dialog's font and title are read from resource
 * entries whose keys are kept in the strings table. The static initializer fills that table when
 * the class loads, passing each constant first through toCharBuffer and then through decodeString.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import java.awt.Component;
import java.awt.Font;

class ActionPropertyHelpDialog extends HelpDialog<ActionPropertyHelpDialog.HelpProvider> {

    /**
     * Resource keys by position: 0 is the help template, 1 the font specification and 2 the dialog
     * title.
     */
    private static final String[] strings;
    private static final String SIGNATURE_KEY;
    private static final String DESCRIPTION_KEY;
    private static final String EXAMPLE_KEY;
    static {
      strings = new String[]{
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer(""))
      };
      SIGNATURE_KEY = decodeString(toCharBuffer(""));
      DESCRIPTION_KEY = decodeString(toCharBuffer(""));
      EXAMPLE_KEY = decodeString(toCharBuffer(""));
    }

    ActionPropertyHelpDialog(Component component) {
        super(component);
    }

    @Override
    protected Font getFont() {
        return Font.decode(resources.getString(strings[1]));
    }

    @Override
    protected String createHelp(HelpProvider helpProvider) {
        String signature = helpProvider.getSignature();
        String description = helpProvider.getDescription();
        String example = helpProvider.getExample();
        // Every occurrence of each key is replaced, one key after another. A null signature makes
        // replace throw NullPointerException, while a null description or example is inserted as
        // empty text.
        return resources
                .getString(strings[0])
                .replace(SIGNATURE_KEY, signature)
                .replace(DESCRIPTION_KEY, (description != null) ? description : "")
                .replace(EXAMPLE_KEY, (example != null) ? example : "");
    }

    @Override
    protected void initI18n() {
        super.initI18n();
        // Runs after the base initialization, so this title replaces any title set there.
        dialog.setTitle(resources.getString(strings[2]));
    }

    interface HelpProvider extends com.elrorio.inet.mft.subsystems.triggers.gui.items.HelpProvider {
        String getSignature();
        String getDescription();
        String getExample();
    }

    // Converts an encoded constant to chars; single-char values get an extra xor.
    private static char[] toCharBuffer(final String value){
        final char[] chars =  value.toCharArray();
        if (chars.length == 1) {
            // A one-char value is masked twice: with 0x24 here, and then with the index-0 key 0x03
            // in decodeString.
            chars[0] ^= 0x24;
        }
        return chars;
    }

    // Decodes the chars with a repeating five-value xor key.
    private static String decodeString(final char[] chars) {
        for(int i = 0, endIndex = chars.length; i < endIndex; i++)
        {
            // Index mod 5 picks the key, so index 7 uses 0x04, the same key as index 2.
            chars[i] = (char) (chars[i] ^ (((i % 5 == 0) ? 0x0003
                  : (i % 5 == 1) ? 0x004B
                  : (i % 5 == 2) ? 0x0004
                  : (i % 5 == 3) ? 0x0056
                  : 0x0024)));
        }
        return new String(chars).intern();
    }
}
