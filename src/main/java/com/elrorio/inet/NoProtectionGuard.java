/*
 * ConnectionGuard for synchronous message connections that supports neither protect nor unprotect.
 * Both methods throw ProtectionException with the same class-load-time message, whatever
 * connection is passed, and leave the connection untouched.
 */
package com.elrorio.inet;

import com.elrorio.util.net.SyncMessageConnectionImpl;

class NoProtectionGuard implements ConnectionGuard<SyncMessageConnectionImpl<Message2>> {

    private static final int[] KEYS = {
            0x1f, 0x3f,
            0x79, 0x78,
            0x10
    };

    private static final String MESSAGE = decrypt(toXorChars(""));

    final ConsoleApp consoleApp;

    NoProtectionGuard(ConsoleApp consoleApp) {
        this.consoleApp = consoleApp;
    }

    public void protect(SyncMessageConnectionImpl<Message2> connection) throws ProtectionException {
        // Always throws, so callers must treat ProtectionException as the normal result of this
        // guard.
        throw new ProtectionException(MESSAGE);
    }

    public void unprotect(SyncMessageConnectionImpl<Message2> connection) throws ProtectionException {
        throw new ProtectionException(MESSAGE);
    }

    private static char[] toXorChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();
        // A one-character input is XORed with the last KEYS value, 0x10. Other lengths pass
        // through unchanged.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x10);
        return chars;
    }

    // XOR-decodes an obfuscated string constant with the repeating KEYS sequence
    private static String decrypt(char[] enc) {
        for (int i = 0, n = enc.length; i < n; i++) {
            enc[i] ^= KEYS[i % KEYS.length];
        }
        return new String(enc).intern();
    }

}
