/*
 * Event for one command that a client sent over a transport connection. On top of the connection
 * addresses it carries the account, the command word and its parameters. It dispatches to its
 * nested Handler through accept. getHelp builds Resources from one of five labels. toString quotes
 * the command and the parameters between labels and then appends the transport text. All five
 * labels are filled by the static block through toChars and decode, which class initialization
 * finishes before getHelp or any instance can use them.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

public class CommandReceivedEvent extends AbstractTransportEvent {

    // members

    private final Account account;
    private final String  command;
    private final String  parameters;

    // constructor

    public static Resources getHelp() {
        // Reads index 4, so the labels array must keep at least five entries.
        return new Resources(labels[4]);
    }

    public CommandReceivedEvent(EventContext context, TransportAddress localAddress, TransportAddress remoteAddress, Account account, String command, String parameters) {
        super(context, localAddress, remoteAddress);
        this.account    = account;
        this.command    = command;
        this.parameters = parameters;
    }

    // usernames

    public String getUsername() {
        // Same null fallback as AbstractFileSystemEvent. It is repeated here because this class
        // extends AbstractTransportEvent directly and holds its own account.
        return account != null ? account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    // command

    public String getCommand() {
        return command;
    }
    
    public String getParameters() {
        return parameters;
    }

    // object impl

    @Override
    public String toString() {
        // Labels are used in the order 1, 0, 3, 2. A null account, command or parameters is
        // printed as the text null by string concatenation.
        return labels[1] + account + labels[0] + command + '\'' + labels[3] + parameters + '\'' + labels[2] + super.toString();
    }

    /**
     * Private to this class and separate from the private labels array in AbstractTransportEvent.
     */
    private static final String[] labels;

    public static interface Handler extends EventHandler {
        public void handle(CommandReceivedEvent event);
    }

    /**
     * The cast throws ClassCastException if the dispatcher passes a handler that does not
     * implement CommandReceivedEvent.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    static {
        labels = new String[] { decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")) };
    }

    // xor-decodes an encoded string literal
    private static String decode(final char[] cs) {
        // Five keys used in turn by index modulo five, with their own values for this class.
        for (int i = 0, length = cs.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    cs[i] ^= 78;
                    break;
                case 1:
                    cs[i] ^= 28;
                    break;
                case 2:
                    cs[i] ^= 8;
                    break;
                case 3:
                    cs[i] ^= 31;
                    break;
                default:
                    cs[i] ^= 62;
                    break;
            }
        }
        return new String(cs).intern();
    }

    // literals shorter than two characters get an extra xor
    private static char[] toChars(String s) {
        char[] input = s.toCharArray();
        
        // Only a single-character literal gets this extra xor before decode runs.
        if (input.length == 1) {
            input[0] ^= 0x3e;
        }

        return input;
    }
}
