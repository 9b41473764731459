/*
 * On a protocol event, installs two shared reply codecs on the connection and binds itself as the
 * handler for EmptyMessage and PairCommand. An EmptyMessage is answered with reply 215 and the
 * current time formatted by SimpleDateFormat. A PairCommand needs a connected session. It builds
 * and completes a PathEvent from the account login and the command's two values, then reports 200.
 * Failures become a 530 for TransferException or 452 replies with localized text for the password
 * and general errors. Every PairCommand is marked handled, whether it succeeds or fails.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.PasswordNotCompliantException;
import com.elrorio.inet.PasswordRepeatedException;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.InetException;
import com.elrorio.inet.PathEvent;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.PasswordChangeNotAllowedException;
import com.elrorio.inet.WrongPasswordException;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SessionCommandHandler extends FtpCommandBase implements com.elrorio.inet.TransferEventHandler, ResultHandler, PairCommandListener {
    /**
     * A single static array, so the same two codec instances are added to every connection, and
     * any state they hold is shared between sessions.
     */
    protected static final ReplyCodec[] codecs;
    /**
     * Indexes 0, 1, 2 and 4 are the character-class message keys, 3 is the list separator, and 5
     * to 11 are error message keys and templates; index 6 is also the final fallback in
     * formatError.
     */
    private static final String[] STRINGS = {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    static {
        codecs = new ReplyCodec[]{new ReverseCommandCodec(), new PairCommandCodec()};
    }

    public SessionCommandHandler(VirtualFileStore store) {
        super(store);
    }

    /**
     * Codecs are installed before handlers are bound, so both are in place once this returns.
     */
    public void handle(ProtocolEvent event) {
        ConnectionContext context = event.getState();
        registerCodecs(context);
        bindHandlers(context);
    }

    public void visit(EmptyMessage command) {
        // A new SimpleDateFormat is created on each call, so no formatter instance, which is not
        // thread-safe, is shared between connections.
        String dateString = (new SimpleDateFormat("")).format(new Date());
        sendReply(command.getConnection(), 215, dateString);
        command.setHandled();
    }

    public void handle(PairCommand command) {
        ConnectionContext context = command.getConnection();

        try {
            // Session lookup and the connection check come before the event is built, so an
            // unconnected session never reaches PathEvent.
            SessionContext operationContext = this.getOperationContext((EventContext) context);
            this.requireConnected(operationContext);
            // complete() runs the event and may throw any of the exceptions caught below.
            PathEvent event = new PathEvent(context, operationContext.account.getLogin(), command.getPrimary(), command.getSecondary());
            event.complete();
            this.reportError(context, 200);
        } catch (TransferException e) {
            // Returning here still runs the finally block.
            this.reportError(context, 530);
            return;
        } catch (WrongPasswordException e) {
            this.sendReply(context, 452, this.getMessage(context, STRINGS[8]));
            return;
        } catch (PasswordChangeNotAllowedException e) {
            this.sendReply(context, 452, this.getMessage(context, STRINGS[5]));
            return;
        } catch (PasswordNotCompliantException e) {
            this.sendReply(context, 452, this.formatError(context, e));
            return;
        } catch (PasswordRepeatedException e) {
            // The exception's numeric code fills placeholder {0} of the template; for example,
            // code 5 replaces {0} with 5.
            this.sendReply(context, 452, (new MessageFormat(this.getMessage(context, STRINGS[7]))).format(new Object[]{new Integer(e.getCode())}));
            return;
        } catch (InetException e) {
            // Java rejects a subclass catch placed after its superclass, so the specific
            // exceptions above must stay ahead of this general one.
            this.sendReply(context, 452, this.getMessage(context, STRINGS[6]));
            return;
        } finally {
            // Runs on success and after every caught failure, so the command is marked handled
            // even though each catch returns early.
            command.setHandled();
        }

    }

    /**
     * Protected, so a subclass can override which codecs a connection gets.
     */
    protected void registerCodecs(ConnectionContext session) {
        this.addTransfers(session, codecs);
    }

    /**
     * Binds this instance for both message types. An override that drops a binding leaves that
     * message without this handler.
     */
    protected void bindHandlers(ConnectionContext session) {
        session.bind(EmptyMessage.class, this);
        session.bind(PairCommand.class, this);
    }

    private String formatError(ConnectionContext session, PasswordNotCompliantException error) {
        // The template depends on which requirements are set. Both give a two-argument message
        // (index 9), length only gives index 10, characters only give index 11, and neither gives
        // the raw fallback.
        if (error.getLengthRequirement() != null && error.hasCharacterRequirements()) {
            return (new MessageFormat(this.getMessage(session, STRINGS[9]))).format(new Object[]{error.getLengthRequirement(), this.describeFlags(session, error)});
        } else if (error.getLengthRequirement() != null) {
            return (new MessageFormat(this.getMessage(session, STRINGS[10]))).format(new Object[]{error.getLengthRequirement()});
        } else if (error.hasCharacterRequirements()) {
            return (new MessageFormat(this.getMessage(session, STRINGS[11]))).format(new Object[]{this.describeFlags(session, error)});
        } else {
            // Returned as it stands, without the getMessage lookup the other branches use.
            return STRINGS[6];
        }
    }

    private String describeFlags(ConnectionContext session, PasswordNotCompliantException error) {
        // Joins the required character classes in a fixed order: upper, lower, digits, special.
        // For example, lower plus digits gives lowerText + separator + digitText.
        StringBuffer flags = new StringBuffer();
        if (error.requiresUpperCase()) {
            flags.append(this.getMessage(session, STRINGS[0]));
        }

        if (error.requiresLowerCase()) {
            // The separator is added only when the buffer already has text, so the list never
            // starts with one.
            flags.append(flags.length() > 0 ? STRINGS[3] : "").append(this.getMessage(session, STRINGS[1]));
        }

        if (error.requiresDigits()) {
            flags.append(flags.length() > 0 ? STRINGS[3] : "").append(this.getMessage(session, STRINGS[2]));
        }

        if (error.requiresSpecialCharacters()) {
            flags.append(flags.length() > 0 ? STRINGS[3] : "").append(this.getMessage(session, STRINGS[4]));
        }

        return flags.toString();
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only a one-char input is XORed with 2 here.
            chars[0] = (char) (chars[0] ^ 2);
        }
        return chars;
    }

    // Reverses the XOR obfuscation of a string constant
    private static String xorDecode(char[] chars) {
        char[] chars1 = chars;
        int decode = chars.length;
        for (int decode1 = 0; decode > decode1 ? true : false; ++decode1) {
            // Key cycles with index % 5, so index 8 uses 96.
            chars1[decode1] = (char) (chars1[decode1] ^ ((decode1 % 5) == 0 ? 34 : ((decode1 % 5) == 1 ? 41 : ((decode1 % 5) == 2 ? 17 : ((decode1 % 5) == 3 ? 96 : 2)))));
        }
        return new String(chars1).intern();
    }
}
