/*
 * Turns an SFTP status code into the matching SftpException. The overload taking a
 * RequestException reads the code from its SshFxpStatus response and attaches the request
 * exception as the cause. The overload taking a bare status builds exceptions with no cause and
 * substitutes table messages when no filename is given. Codes 2 and 3 get the file-not-found and
 * permission-denied subclasses. Codes 1, 4, 5, 7 and 8 map to fixed messages, and any other code
 * falls through to the default branch.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.packets.SshFxpStatus;

public class SftpExceptionFactory {

    /**
     * Built once at class load; entries 0 to 4 serve both overloads, while 5 and 6 only replace a
     * null filename in the status overload.
     */
    private static final String[] messages = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
    };

    private SftpExceptionFactory() {
    }

    /**
     * The cast requires the response to be an SshFxpStatus, otherwise a ClassCastException
     * escapes; for example, code 2 with "a.txt" yields SftpFileNotFoundException("a.txt").
     */
    public static SftpException getException(RequestException e, String filename) {
        switch (((SshFxpStatus) e.getResponse()).getCode()) {
            case 1:
                return new SftpException(messages[3], e);
            case 2:
                return new SftpFileNotFoundException(filename);
            case 3:
                return new SftpPermissionDeniedException(filename);
            case 4:
                return new SftpException(messages[2], e);
            case 5:
                return new SftpException(messages[0], e);
            case 7:
                return new SftpException(messages[1], e);
            case 8:
                return new SftpException(messages[4], e);
            // Covers codes 0, 6 and every unlisted value, preferring the request exception's own
            // message and using messages[2], the same text as code 4, only when that message is
            // null.
            default:
                return e.getMessage() == null ? new SftpException(messages[2], e)
                        : new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Because filename may be null here, codes 2, 3 and the default each check it before building
     * their exception.
     */
    public static SftpException getException(SshFxpStatus status, String filename) {
        switch (status.getCode()) {
            case 1:
                return new SftpException(messages[3]);
            case 2:
                return (filename != null) ? new SftpFileNotFoundException(filename)
                        : new SftpFileNotFoundException(messages[6]);
            case 3:
                return (filename != null) ? new SftpPermissionDeniedException(filename) : new
                        SftpPermissionDeniedException(messages[5]);
            case 4:
                return new SftpException(messages[2]);
            case 5:
                return new SftpException(messages[0]);
            case 7:
                return new SftpException(messages[1]);
            case 8:
                return new SftpException(messages[4]);
            // Unlike the other overload, the default here uses the filename itself as the message,
            // so code 6 with "x" gives an SftpException whose message is "x".
            default:
                return (filename != null) ? new SftpException(filename) : new SftpException(messages[2]);
        }
    }

    /**
     * Only a one-character input gets an extra XOR with 0x6f before the positional pass, so for it
     * the net key is 0x6f ^ 21 = 0x7a; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(final String xorDecoded) {
        final char[] xorChars = xorDecoded.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 0x6f;
        }
        return xorChars;
    }

    // XORs each character with a key chosen by its position to recover the plain string
    private static String decodeXor(final char[] xorEncoded) {
        // Aliases the argument, so the array is overwritten in place, which is harmless because
        // toXorChars always supplies a fresh array from toCharArray.
        char[] decoded = xorEncoded;
        for (int i = 0, length = decoded.length; i < length; i++) {
            int key;
            // For non-negative i, i % 5 is always 0 to 4, so the default branch never runs; the
            // keys repeat every five characters.
            switch (i % 5) {
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 120;
                    break;
                case 4:
                    key = 111;
                    break;
                case 1:
                    key = 111;
                    break;
                case 0:
                    key = 21;
                    break;
                default:
                    key = 111;
                    break;
            }
            decoded[i] ^= key;
        }
        return new String(decoded).intern();
    }
}
