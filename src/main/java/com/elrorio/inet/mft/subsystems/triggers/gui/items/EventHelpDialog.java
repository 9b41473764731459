/*
 * Shows help for a single event in the shared HelpDialog window. createHelp takes a template from
 * the resource bundle and puts the provider's event name and description in place of two
 * placeholder keys. The base class then turns that text into HTML and displays it. This subclass
 * also supplies a font spec read from the bundle and sets the dialog title after the inherited
 * close-button texts are applied.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import java.awt.Component;
import java.awt.Font;

public class EventHelpDialog extends HelpDialog<EventHelpDialog.HelpProvider> {
    private static final String EVENT_KEY;
    private static final String DESCRIPTION_KEY;
    private static final String[] strings;


    public EventHelpDialog(Component parent) {
        super(parent);
    }

    @Override
    protected Font getFont() {
        // Font.decode parses the bundle's spec string into a Font, and the base class turns that
        // Font into CSS for the help page.
        return Font.decode(resources.getString(strings[0]));
    }

    @Override
    protected String createHelp(EventHelpDialog.HelpProvider provider) {
        String eventName = provider.getEventName();
        String description = provider.getDescription();
        // String.replace swaps every literal occurrence of a key. A null description becomes an
        // empty string, so its placeholder simply disappears. eventName has no such guard, so a
        // null name makes replace throw NullPointerException.
        return resources.getString(strings[1]).replace(EVENT_KEY, eventName).replace(DESCRIPTION_KEY, description != null ? description : "");
    }

    @Override
    protected void initI18n() {
        // This runs from the base constructor's init, after dialog has been assigned. That makes
        // setTitle safe here even though the EventHelpDialog constructor body has not run yet.
        super.initI18n();
        dialog.setTitle(resources.getString(strings[2]));
    }

    static {
        // The constants are filled once at class load, before any instance or subclass call can
        // read them.
        String[] decoded = new String[]{decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))};
        strings = decoded;
        DESCRIPTION_KEY = decodeString(toCharBuffer(""));
        EVENT_KEY = decodeString(toCharBuffer(""));
    }

    // Single-character constants get an extra XOR before the main decoding pass.
    private static char[] toCharBuffer(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Reverses the XOR scrambling applied to the string constants.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * createHelp needs getEventName to be non-null, while getDescription may return null.
     */
    public interface HelpProvider extends com.elrorio.inet.mft.subsystems.triggers.gui.items.HelpProvider {
        String getEventName();

        String getDescription();
    }
}
