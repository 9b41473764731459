/*
 * Carries a list of LogSearch entries to LogSearchesMessage.Handler through accept. The
 * constructor and setter pass the list through Assert.notNull and store the reference as given.
 * This means later changes the caller makes to the list are visible through getSearches and in
 * toString. The no-arg constructor leaves the list null. toString uses a prefix decoded once at
 * class load from a literal passed through toXorChars and xorDecode.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.List;

public class LogSearchesMessage implements Message<LogSearchesMessage.Handler> {

    private List<LogSearch> searches;

    private static final String prefix = xorDecode(toXorChars(""));

    public LogSearchesMessage(List<LogSearch> searches) {
        Assert.notNull(searches);

        // The list itself is not copied. Empty lists are accepted, and the elements are not
        // checked.
        this.searches = searches;
    }

    public LogSearchesMessage() {
    }

    @Override
    public void accept(Handler handler, ManagementConnection connection) {
        // Double dispatch to the LogSearchesMessage overload of handle, with the connection
        // forwarded unchanged.
        handler.handle(this, connection);
    }

    public List<LogSearch> getSearches() {
        return searches;
    }

    public void setSearches(List<LogSearch> searches) {
        Assert.notNull(searches);

        this.searches = searches;
    }

    @Override
    public String toString() {
        // The list is rendered with its own toString, so the output depends on LogSearch's
        // toString for each element.
        return prefix + searches + '}';
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // A one-character literal is first XORed with 0x56 (86), which is the same value as
            // the default key.
            chars[0] = (char) (chars[0] ^ 0x56);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String xorDecode(char[] input) {
        int len = input.length;
        for (int i = 0; len > i; i++) {
            char currentChar = input[i];
            int key;
            // Example: position 3 gives 3 % 5 = 3, so key 80, and position 8 lands on the same
            // key.
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 86;
                    break;
            }
            input[i] = (char) ((int) currentChar ^ key);
        }
        return new String(input).intern();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(LogSearchesMessage message, ManagementConnection connection);
    }

}
