/*
 * Reports a change to the tag keywords of a file or directory in the virtual file system. It
 * extends AbstractFileSystemEvent, whose constructor receives the context, both transport
 * addresses, the account, the file and the directory flag. Unlike the other events here, dispatch
 * goes through a protected accept(EventHandler) override that casts the handler to
 * TagChangedEvent.Handler and calls handle without a context. getKeywords copies the keyword set
 * into an array, and getNewTags formats that array as text.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.transport.events.AbstractFileSystemEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

import java.util.Arrays;
import java.util.Set;

@SuppressObfuscation
public class TagChangedEvent extends AbstractFileSystemEvent {

    private final Set<String> keywords;

    public static Resources getHelp() {
        // Creates a new Resources from the static label on each call.
        return new Resources(string);
    }

    public TagChangedEvent(EventContext context, TransportAddress remoteAddress, TransportAddress localAddress, Account account, VirtualFile file, Set<String> keywords, boolean dir) {
        super(context, remoteAddress, localAddress, account, file, dir);
        // Unlike the other arguments, keywords gets no null check, and a null set makes both
        // keyword getters throw NullPointerException. The set is kept by reference, so later
        // changes to it appear in the getters.
        this.keywords = keywords;
    }

    public String[] getKeywords() {
        // Copies into a new array on each call, in the set's iteration order, which is only stable
        // if the set implementation defines an order.
        return keywords.toArray(new String[keywords.size()]);
    }

    public String getNewTags() {
        // Uses the Arrays.toString format, so the keywords a and b give "[a, b]" and an empty set
        // gives "[]".
        return Arrays.toString(getKeywords());
    }

    /**
     * The cast throws ClassCastException if the supplied handler does not implement this class's
     * Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(TagChangedEvent event);
    }

    private static final String string = toChars(decode(""));

    // Prepares an obfuscated string constant for decoding.
    private static char[] decode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this XOR; others pass straight to toChars.
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    // Decodes the characters with a repeating five-value XOR key.
    private static String toChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            // The index modulo five selects the key: index 3 uses 106, and index 13 also gives 13
            // % 5 = 3 and so 106.
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
