/*
 * Lets each connection choose a DataTransferMode in three stages. Each stage's value is stored in
 * the connection under its own attribute key. commandMap is filled once in the constructor and
 * maps the three stage values, joined together, to a mode. handle prepares a connection: it clears
 * the stages, installs the shared default codecs and binds the event types to this router. Each of
 * the three stage commands stores its new value only if that value, combined with the other two
 * current stages, is a registered key, and it replies 200, 504 or 530. A CodecEvent then applies
 * the mode for the current combination, and a ConnectionEvent2 clears the stages again.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;

import java.util.Map;

public class FtpCommandRouter extends FtpCommandBase implements com.elrorio.inet.TransferEventHandler, TransferListener2, TransferEventHandler, ConnectionEvent2Handler, ScopedCommandVisitor, SessionEventHandler2 {
    /**
     * Keys are the three stage strings joined with no separator. For example, the stages
     * "A","B","" and "A","","B" both give the key "AB" and so find the same entry.
     */
    protected final Map<String, DataTransferMode> commandMap;

    /**
     * Attribute names under which each connection stores its current stage values. They are
     * assigned in the static block below.
     */
    protected static final String stageOneKey;
    protected static final String stageTwoKey;
    protected static final String stageThreeKey;

    /**
     * One array of codec instances, shared by every connection that handle prepares.
     */
    protected static final ReplyCodec[] defaultHandlers;

    static {
        stageOneKey = xorDecode(toKeyChars(""));
        stageTwoKey = xorDecode(toKeyChars(""));
        stageThreeKey = xorDecode(toKeyChars(""));

        // Three codecs: path, string and pair. registerDefaultHandlers passes them to each
        // connection.
        defaultHandlers = new ReplyCodec[] {
            new PathCommandCodec(), new StringCodec2(), new PairCodec()
        };
    }

    /**
     * The map is created before registerCommands fills it. Because registerCommands is called from
     * the constructor, a subclass override runs before that subclass's own field initializers.
     */
    public FtpCommandRouter(VirtualFileStore root) {
        super(root);
        commandMap = CollectionTools.newMap();

        registerCommands();
    }

    /**
     * Prepares a connection in order. The stages are written before the event types are bound, so
     * no bound handler reads a stage attribute this router has not yet set.
     */
    public void handle(ProtocolEvent event) {
        ConnectionContext context = event.getState();

        clearAttributes(context);
        registerDefaultHandlers(context);
        bindEventTypes(context);
    }

    /**
     * Sets the codec registered for the current stage combination, if there is one.
     */
    public void visit(CodecEvent event) {
        // Builds the lookup key the same way isRegistered does. For example, the stages
        // "X","Y","Z" look up "XYZ". If nothing is registered for the key, the event's codec is
        // left unchanged.
        EventContext eventContext = event.getContext();

        String command = (String) eventContext.getAttribute(stageOneKey);
        String subcommand = (String) eventContext.getAttribute(stageTwoKey);
        String opt = (String) eventContext.getAttribute(stageThreeKey);
        String processKey = command + subcommand + opt;
        DataTransferMode processor = commandMap.get(processKey);

        if (processor != null) {
            event.setCodec(processor);
        }
    }

    /**
     * Visits a {@link ValueCommand4} event, setting {@link #stageOneKey} to the requested
     * value if the resulting combination is registered, and reporting success or failure.
     */
    public void runRequest(ValueCommand4 event) {
        // Checks the session and the connection first. A TransferException from either check gives
        // reply 530 and leaves stage one unchanged. The finally block marks the event handled on
        // every path, including runtime exceptions that propagate.
        ConnectionContext context = event.getConnection();

        try {
            checkSession(context);
            requireConnected(getOperationContext(context));

            // The proposed stage-one value, tested together with the current stage-two and
            // stage-three values. It is stored only if that triple is a registered key; otherwise
            // the reply is 504.
            String str = event.getValue();
            boolean internal = isRegistered(str, (String) context.getAttribute(stageTwoKey),
                    (String) context.getAttribute(stageThreeKey));

            if (internal) {
                context.setAttribute(stageOneKey, str);
                reportError(context, 200);
            } else {
                reportError(context, 504);
            }
        } catch (TransferException e) {
            reportError(context, 530);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Visits a {@link UpperCaseCommand} event, setting {@link #stageTwoKey} to the requested
     * value if the resulting combination is registered, and reporting success or failure.
     */
    public void onTransfer(UpperCaseCommand event) {
        // Same flow as runRequest, but for stage two. The new value is tested with the current
        // stage-one and stage-three values and is stored only if that triple is registered.
        ConnectionContext context = event.getConnection();

        try {
            checkSession(context);
            requireConnected(getOperationContext(context));

            // The current stage-one value is read from the connection, not from the event.
            String str = (String) context.getAttribute(stageOneKey);
            String value = event.getValue();
            boolean internal = isRegistered(str, value,
                    (String) context.getAttribute(stageThreeKey));

            if (internal) {
                context.setAttribute(stageTwoKey, value);
                reportError(context, 200);
            } else {
                reportError(context, 504);
            }
        } catch (TransferException e) {
            reportError(context, 530);
        } finally {
            event.setHandled();
        }
    }


    /**
     * Visits a {@link ScopedCommand} event, setting {@link #stageThreeKey} to the requested
     * value if the resulting combination is registered, and reporting success or failure.
     */
    public void visit(ScopedCommand event) {
        // Same flow as runRequest, but for stage three. The value comes from getUpperName and is
        // tested with the current stage-one and stage-two values.
        ConnectionContext context = event.getConnection();

        try {
            checkSession(context);
            requireConnected(getOperationContext(context));

            String str = (String) context.getAttribute(stageOneKey);
            String value = (String) context.getAttribute(stageTwoKey);
            String opt = event.getUpperName();
            boolean internal = isRegistered(str, value, opt);

            if (internal) {
                context.setAttribute(stageThreeKey, opt);
                reportError(context, 200);
            } else {
                reportError(context, 504);
            }
        } catch (TransferException e) {
            reportError(context, 530);
        } finally {
            event.setHandled();
        }
    }


    /**
     * Resets the stage attributes of the event's connection.
     */
    public void handleConnectionEvent(ConnectionEvent2 event) {
        // Clears the stages the same way handle does, so later stage commands start again from
        // empty values.
        clearAttributes(event.getConnection());
    }

    /**
     * Register supported commands.
     */
    protected void registerCommands() {
        // Registers eight entries, one for each strings index from 0 to 7. Each of the four mode
        // types is used twice: once with the no-argument constructor and once with true. A later
        // put with an equal key replaces the earlier entry.
        commandMap.put(strings[1], new AsciiStreamTransferMode());
        commandMap.put(strings[0], new AsciiStreamTransferMode(true));
        commandMap.put(strings[3], new CompressedStreamCopier());
        commandMap.put(strings[5], new CompressedStreamCopier(true));
        commandMap.put(strings[6], new AsciiTransferMode());
        commandMap.put(strings[2], new AsciiTransferMode(true));
        commandMap.put(strings[4], new BinaryRecordTransferMode());
        commandMap.put(strings[7], new BinaryRecordTransferMode(true));
    }

    /**
     * Registers the default command codecs.
     */
    protected void registerDefaultHandlers(ConnectionContext context) {
        // Installs the same shared codec instances on this connection through the base class's
        // addTransfers.
        addTransfers(context, defaultHandlers);
    }

    /**
     * Binds event types to this object.
     */
    protected void bindEventTypes(ConnectionContext context) {
        // Sends each of these event types on this connection to the matching visitor method of
        // this router.
        context.bind(CodecEvent.class, this);
        context.bind(ValueCommand4.class, this);
        context.bind(UpperCaseCommand.class, this);
        context.bind(ScopedCommand.class, this);
        context.bind(ConnectionEvent2.class, this);
    }

    /**
     * Resets the three stage attributes to empty strings.
     */
    protected void clearAttributes(ConnectionContext context) {
        // Empty values add nothing to the joined key, so a stage that has not been set does not
        // change the lookup.
        context.setAttribute(stageOneKey, "");
        context.setAttribute(stageTwoKey, "");
        context.setAttribute(stageThreeKey, "");
    }

    /**
     * Uses the same no-separator joining as visit(CodecEvent), so any combination accepted here is
     * the one the later codec lookup finds.
     */
    protected boolean isRegistered(String stage1, String stage2,
                                        String stage3) {
        String processKey = stage1 + stage2 + stage3;
        return commandMap.get(processKey) != null;
    }


    /**
     * Eight map keys, each built once at class load and used only by registerCommands.
     */
    private static final String[] strings = { xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), xorDecode(toKeyChars("")), };
    /**
     * Returns a fresh array. Only a one-char input is XORed with 0x13 first.
     */
    private static char[] toKeyChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x13;
        return ca;
    }
    /**
     * XORs each char in place with a key picked by its index modulo 5, so index 5 reuses the
     * index-0 key 0x23. The result is interned.
     */
    private static String xorDecode(final char[] inArr) {
        for (int i = 0, len = inArr.length; i < len; i++) {
            int magicNum;
            switch (i % 5) {
                case 0:
                    magicNum = 0x23;
                    break;
                case 1:
                    magicNum = 0x55;
                    break;
                case 2:
                    magicNum = 0x2a;
                    break;
                case 3:
                    magicNum = 0x37;
                    break;
                default:
                    magicNum = 0x13;
            }
            inArr[i] ^= magicNum;
        }
        return new String(inArr).intern();
    }
}
