/*
 * Holds a username and password, both required to be non-null, and sends them as one PairMessage
 * through MessageSession.exchange. toString builds its text from two class-level labels and the
 * username, and the password is never included.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;

public class CredentialsCommand implements Sendable {

    public final String username;
    public final String password;

    public CredentialsCommand(String username, String password) {
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(password);
        this.password = password;
    }

    /**
     * Any IOException from exchange reaches the caller unchanged.
     */
    @Override
    public void send(MessageSession session) throws IOException {
        session.exchange(new PairMessage(username, password));
    }

    @Override
    public String toString() {
        return labels[1] +
                username + '\'' +
                labels[0] + '}';
    }

    /**
     * Built once, when the class is initialised, by passing each string through toXorChars and
     * then decodeString.
     */
    private static final String[] labels;

    static {
        labels = new String[]{
                decodeString(toXorChars(""))
                , decodeString(toXorChars(""))
        };
    }

    /**
     * Only a one-character input is changed, by an XOR with 94. Inputs of any other length are
     * returned unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 94);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed keys, chosen by the character's index
     * modulo 5, and returns the interned result. The array passed in is overwritten, and each
     * caller passes a fresh one from toCharArray.
     */
    private static String decodeString(char[] chars) {
        char[] result = chars;
        for (int i = 0, len = chars.length; i < len; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = (char) 104;
                    break;
                case 1:
                    key = (char) 111;
                    break;
                case 2:
                    key = (char) 49;
                    break;
                case 3:
                    key = (char) 118;
                    break;
                default:
                    key = (char) 94;
            }
            result[i] = (char) (result[i] ^ key);
        }
        return new String(result).intern();
    }

}
