/*
 * Describes the set of account templates a service offers, defaulting to one template built from a
 * static string table. createDefaultTemplate joins pattern-wrapped parts into a home path, wraps
 * it in a single local virtual file with PGP encryption, and turns on the enabled, e-mail transfer
 * and password changing flags. The table must be filled before that method runs, which is why
 * DEFAULT_TEMPLATE is assigned in a static block placed after it.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class AccountTemplateServiceDescriptor implements ServiceDescriptor {

    /**
     * Assigned in the static block below, not here: static initializers run in source order, and
     * createDefaultTemplate reads strings, which would still be null at this point and throw
     * NullPointerException.
     */
    public static final AccountTemplate DEFAULT_TEMPLATE;

    private static AccountTemplate createDefaultTemplate() {
        // Home path is the wrapped strings[0], then literal strings[2], then wrapped strings[1],
        // then wrapped strings[3]; strings[4] becomes the template's first constructor argument.
        String home = TextReplacements.wrapPattern(strings[0])
                + strings[2]
                + TextReplacements.wrapPattern(strings[1])
                + ""
                + TextReplacements.wrapPattern(strings[3]);

        AccountTemplate template = new AccountTemplate(strings[4], new VirtualFileDescriptor[]{
                new VirtualLocalFileDescriptor("", new AccessPermissions(), home, true, new PgpEncryption(new PgpFileKeyProvider(), false))
        });
        template.setEnabled(true);
        template.setEmailFileTransferAllowed(true);
        template.setPasswordChangingAllowed(true);
        return template;
    }

    private AccountTemplate[] templates;

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    // built after the string table is initialized
    static {
        DEFAULT_TEMPLATE = createDefaultTemplate();
    }


    public AccountTemplateServiceDescriptor(AccountTemplate[] templates) {
        setTemplates(templates);
    }

    public AccountTemplateServiceDescriptor() {
        // Calls createDefaultTemplate afresh instead of reusing DEFAULT_TEMPLATE, so each such
        // descriptor owns its own mutable template rather than sharing the static one.
        this(new AccountTemplate[]{createDefaultTemplate()});
    }

    public AccountTemplate[] getTemplates() {
        return templates;
    }

    public void setTemplates(AccountTemplate[] templates) {
        // Only the array reference is checked; null elements pass. The array is kept and returned
        // by reference, so changes a caller makes to it show through this descriptor.
        Assert.notNull(templates);
        this.templates = templates;
    }

    @Override
    public String toString() {
        return strings[5] + Arrays.toString(templates) + '}';
    }
    private static char[] toXorChars(String stringsXor) {
        char[] chars
                = stringsXor.toCharArray();
        if(chars.length==1){
            chars[0]^=0x1f;
        }
        return chars;
    }

    // XORs each char with a repeating five-value key
    private static String xorDecode(char[] xorStrings){
        int length = xorStrings.length;
        char[] chars = xorStrings;
        for (int i = 0; length > i; i++) {
            char aChar = chars[i];
            int keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 'O';
                    break;
                case 1:
                    keyChar = '^';
                    break;
                case 2:
                    keyChar = '"';
                    break;
                case 3:
                    keyChar = '^';
                    break;
                default:
                    keyChar = '\u001F';
                    break;
            }
            aChar ^= keyChar;
            chars[i] = aChar;
        }
        return new String(chars).intern();
    }

}
