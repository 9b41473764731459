/*
 * Base class for PGP actions that work on email messages. It decodes a message's bytes with
 * CHARSET and splits the text at the first BODY_SEPARATOR into an optional leading body and the
 * data that follows. Key lookups come from PGPAction.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.email.EmailMessage;
import com.elrorio.util.StringTools;

public abstract class PGPEmailAction extends PGPAction {

    protected static final String BODY_SEPARATOR = decodeString(prepareChars(""));

    protected static final String CHARSET = decodeString(prepareChars(""));

    protected PGPEmailAction(String name) {
        super(name);
    }

    protected String[] splitMessageData(EmailMessage message) throws Exception {
        // The message bytes are turned into text with CHARSET before splitting, so the separator
        // is searched for in decoded characters, not raw bytes.
        String data = StringTools.decode(message.getMessage(), CHARSET);
        return splitMessageData(data);
    }

    protected String[] splitMessageData(String message) throws Exception {

        // Only the first occurrence counts. Since index must be above zero, a missing separator or
        // one at position zero yields a null body and the whole message as data, with any leading
        // separator left in. Text abc, then the separator, then xyz gives abc and xyz.
        int index = message.indexOf(BODY_SEPARATOR);

        String body = index > 0 ? message.substring(0, index) : null;
        String data = index > 0 ? message.substring(index + BODY_SEPARATOR.length()) : message;

        return new String[]{body, data};
    }

    /**
     * Only a one-character argument is changed before decodeString.
     */
    private static char[] prepareChars(String argument) {
        char[] chars = argument.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0037';
        }
        return chars;
    }

    // XORs each character with a repeating five-value key to recover the embedded string
    private static String decodeString(char[] chars) {
        // Changes the array in place, with the key chosen by the position modulo five, and interns
        // the result.
        for (int i = 0, size = chars.length; i < size; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
