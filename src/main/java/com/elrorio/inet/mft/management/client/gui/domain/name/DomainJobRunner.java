/*
 * Runs a SetDomainDescriptionTask for a given domain name and description as a BackgroundTask2
 * with a localized title. execute calls start and then assertSuccess and declares Throwable.
 * SaveDomainAction treats any throw from it as a failed save and fires an error event.
 */
package com.elrorio.inet.mft.management.client.gui.domain.name;

import com.elrorio.inet.mft.management.SetDomainDescriptionTask;
import com.elrorio.inet.mft.management.client.gui.common.BackgroundTask2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class DomainJobRunner extends BackgroundTask2 {

    private static final String title = decode(toChars(""));

    public DomainJobRunner(EventContext context, String name, String description) {
        super(context, new StringResource(context, title).toString(), new SetDomainDescriptionTask(context, name, description));
    }

    /**
     * assertSuccess runs straight after start; callers must handle the declared Throwable.
     */
    public void execute() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * One-character strings get this file's own mask; other lengths pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // The key depends on position modulo 5; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
