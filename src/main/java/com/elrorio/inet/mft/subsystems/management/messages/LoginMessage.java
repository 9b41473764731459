/*
 * Holds a username and a password and routes them to LoginMessage.Handler through accept. Both
 * strings go through Assert.notNull in the constructor and in each setter. After the no-arg
 * constructor, both stay null until set. toString prints the username between two labels but never
 * includes the password field. The labels are decoded once, at class load, from literals run
 * through toXorChars and xorDecode.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class LoginMessage implements Message<LoginMessage.Handler> {

    private String username;
    /**
     * Stored as a plain String and returned unchanged by getPassword.
     */
    private String password;

    private static final String[] labels = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public LoginMessage(String username, String password) {
        Assert.notNull(username);

        // The username is assigned before the password is checked. A failing password check
        // therefore leaves a half-built object.
        this.username = username;

        Assert.notNull(password);

        this.password = password;
    }

    public LoginMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // The static type of this selects the LoginMessage overload of handle, and the connection
        // passes through.
        handler.handle(this, connection);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);

        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);

        this.password = password;
    }

    @Override
    public String toString() {
        // Only index 1, the username, a quote, index 0 and a brace are joined. Changing this to
        // print the password would expose it wherever the message is logged.
        return labels[1] + username + '\'' + labels[0] + '}';
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // A one-character literal is XORed with 0xf (15) first, which matches the key applied
            // at positions 4, 9 and so on.
            chars[0] = (char) (chars[0] ^ 0xf);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String xorDecode(char[] input) {
        int len = input.length;
        for (int i = 0; len > i; i++) {
            char currentChar = input[i];
            int key;
            // Example: position 2 gives 2 % 5 = 2, so key 54. For the character 'A' (65), 65 ^ 54
            // = 119.
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 15;
                    break;
            }
            input[i] = (char) ((int) currentChar ^ key);
        }
        return new String(input).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(LoginMessage message, ManagementConnection connection);
    }

}
