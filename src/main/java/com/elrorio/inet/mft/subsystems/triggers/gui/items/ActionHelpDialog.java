/*
 * Builds the help text for an action by taking a localized template from the inherited resources
 * and replacing its action-name and description keys with the values a HelpProvider returns. The
 * dialog's title and font come from further resource entries whose keys sit in the strings table.
 * The static initializer fills that table once, at class load, by passing each constant through
 * toCharBuffer and then decodeString.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import java.awt.Component;
import java.awt.Font;

public class ActionHelpDialog extends HelpDialog<ActionHelpDialog.HelpProvider> {

    /**
     * Resource keys by position: 0 is the help template, 1 the dialog title and 2 the font
     * specification.
     */
    private static final String[] strings;
    private static final String ACTION_KEY;
    private static final String DESCRIPTION_KEY;
    static {
      strings = new String[]{
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer("")),
        decodeString(toCharBuffer(""))
      };
      ACTION_KEY = decodeString(toCharBuffer(""));
      DESCRIPTION_KEY = decodeString(toCharBuffer(""));
    }

    public ActionHelpDialog(Component component) {
        super(component);
    }
    
    @Override
    protected Font getFont() {
        return Font.decode(resources.getString(strings[2]));
    }

    @Override
    protected String createHelp(HelpProvider helpProvider) {
        String actionName = helpProvider.getActionName();
        String description = helpProvider.getDescription();
        // String.replace swaps every occurrence, so the template may repeat a key. A null action
        // name makes replace throw NullPointerException, while a null description becomes empty
        // text.
        return resources
                .getString(strings[0])
                .replace(ACTION_KEY, actionName)
                .replace(DESCRIPTION_KEY, (description != null) ? description : "");
    }

    @Override
    protected void initI18n() {
        // The title is set after the base class initialization, so it overrides any title that
        // call sets.
        super.initI18n();
        dialog.setTitle(resources.getString(strings[1]));
    }

    interface HelpProvider extends com.elrorio.inet.mft.subsystems.triggers.gui.items.HelpProvider {
        String getActionName();
        String getDescription();
    }

    // Converts an encoded constant to chars; single-char values get an extra xor.
    private static char[] toCharBuffer(final String value){
        final char[] chars =  value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    // Decodes the chars with a repeating five-value xor key.
    private static String decodeString(final char[] chars) {
        for(int i = 0, endIndex = chars.length; i < endIndex; i++)
        {
            // The key cycles with index mod 5: indexes 0 and 5 use 0x0C, and index 4 uses 0x7A.
            // The array passed in is overwritten in place.
            chars[i] = (char) (chars[i] ^ (((i % 5 == 0) ? 0x000C
                  : (i % 5 == 1) ? 0x002C
                  : (i % 5 == 2) ? 0x0026
                  : (i % 5 == 3) ? 0x001D
                  : 0x007A)));
        }
        return new String(chars).intern();
    }

}
