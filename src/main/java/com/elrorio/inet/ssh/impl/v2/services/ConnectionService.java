/*
 * Sets up the SSH connection layer on each connection it binds to. bind registers the channel
 * message assemblers and stores a per-connection channel map and channel-id Sequence as
 * attributes. It then binds every service added through bindService, and finally binds this object
 * as the handler for unknown global requests, unknown channel opens, unknown channel requests and
 * the channel id, lookup and add events. Channels are kept by local number, and every map access
 * locks the map. Unknown requests get a failure reply when the peer can receive one.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.BindHandler;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelCloseAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelDataAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelEofAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelExtendedDataAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelFailureAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelOpenAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelOpenConfirmationAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelOpenFailureAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelOpenSessionAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelOpenSubAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelRequestAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelRequestSubAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelRequestSubsystemAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelSuccessAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgChannelWindowAdjustAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgGlobalRequestAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgGlobalRequestSubAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgRequestFailureAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgRequestSuccessAssembler;
import com.elrorio.inet.ssh.impl.v2.common.AbstractService;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenUnknown;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestExec;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestUnknown;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.impl.v2.services.channels.Channel;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Ssh2.0 ConnectionService.
 *
 * @see BindHandler
 */
@SuppressWarnings({"unchecked"})
public class ConnectionService extends AbstractService implements BindHandler,
        SshMsgGlobalRequestUnknown.Handler,
        SshMsgChannelOpenUnknown.Handler,
        SshMsgChannelRequestUnknown.Handler,
        GetChannelIdRequest.Handler,
        GetChannelRequest.Handler,
        AddChannelRequest.Handler {

    // Attribute key under which bind stores the per-connection HashMap from Long local channel
    // number to Channel; the get and add handlers read it back.
    protected static final String CHANNELS_MAP_KEY;
    // Attribute key for the per-connection Sequence that GetChannelIdRequest draws channel ids
    // from.
    protected static final String CHANNELS_ID_SEQUENCE_KEY;
    // Assembler instances are created once in the static initializer and passed to
    // bindMessageAssemblers for every connection.
    protected static final SshMsgAssembler[] ASSEMBLERS;

    // Index 0 and index 1 are passed as the two text fields of the channel-open failure reply.
    private static final String[] openFailureStrings;

    // Because this is a HashSet, adding the same handler twice keeps one entry, and the order in
    // which bindServices binds handlers is not defined.
    protected final Set services = new HashSet();

    /**
     * Adds handler to be bound to each connection.
     *
     * @param service handler to bind.
     */
    public void bindService(BindHandler service) {
        // A null service is rejected here, before it can reach the set and fail later in
        // bindServices.
        Assert.notNull(service);
        services.add(service);
    }

    /**
     * Removes handler from the handlers bound to connections.
     *
     * @param service handler to unbind.
     */
    public void unbindService(BindHandler service) {
        // Only connections bound after this call are affected, because bindServices runs once per
        // connection inside bind.
        services.remove(service);
    }

    /**
     * Returns array of bound handlers.
     *
     * @return array of bound handlers.
     */
    public BindHandler[] getServices() {
        // Returns a new array built from the set's current contents, so changing the array does
        // not change the set.
        return (BindHandler[]) services.toArray(new BindHandler[services.size()]);
    }

    /**
     * Binds ConnectionService to connection.
     *
     * @param context connection
     * @return always true
     */
    public boolean bind(ConnectionContext context) {
        // The channel map and id sequence are stored before this service binds its own handlers,
        // so those handlers always find both attributes.
        bindMessageAssemblers(context, ASSEMBLERS);
        context.setAttribute(CHANNELS_MAP_KEY, new HashMap());
        // Channel ids start at 0 and are bounded above by 2147483647, the largest int.
        context.setAttribute(CHANNELS_ID_SEQUENCE_KEY, new Sequence(0L, 2147483647L));
        // Other services are bound before this service's own event handlers.
        bindServices(context);
        bindSessionEvents(context);
        return true;
    }

    /**
     * Handle SshMsgGlobalRequestUnknown.
     *
     * @param msg message
     */
    public void handle(SshMsgGlobalRequestUnknown msg) {
        ConnectionContext connection = msg.getConnection();
        // A failure reply goes out only when the peer asked for one, but the message is marked
        // handled in both cases.
        if (msg.isWantReply()) {
            new SshMsgRequestFailure(connection).send();
        }
        msg.setHandled();
    }

    /**
     * Handles SshMsgChannelOpenUnknown.
     *
     * @param msg message
     */
    public void handle(SshMsgChannelOpenUnknown msg) {
        ConnectionContext connection = msg.getConnection();
        // Reason code 3 is echoed with the peer's sender channel number, so the peer can tell
        // which open request was refused.
        new SshMsgChannelOpenFailure(
                connection, msg.getSenderChannel(),
                3L, // SSH_OPEN_UNKNOWN_CHANNEL_TYPE
                openFailureStrings[0], openFailureStrings[1]).send();
        msg.setHandled();
    }

    /**
     * Handles SshMsgChannelRequestUnknown.
     *
     * @param msg message
     */
    public void handle(SshMsgChannelRequestUnknown msg) {
        ConnectionContext connection = msg.getConnection();
        try {
            // The recipient channel number is looked up through an event. fire throws
            // HandleException when no handler set a channel, and that sends control to the catch
            // block.
            GetChannelRequest request =
                    new GetChannelRequest(connection, msg.getRecipientChannel());
            Channel channel = request.fire().getChannel();
            if (msg.isWantReply()) {
                // The failure is addressed by the channel's remote number, which is the number the
                // peer uses for that channel.
                new SshMsgChannelFailure(connection, channel.getRemoteNo()).send();
            }
        } catch (HandleException e) {
            if (msg.isWantReply()) {
                // No channel exists under that number, so the reply is SSH_MSG_UNIMPLEMENTED and
                // refers to the offending message's id.
                new SshMsgUnimplemented(connection, msg.getId()).send();
            }
        } finally {
            // The finally block marks the message handled on every path, including when a send
            // throws.
            msg.setHandled();
        }
    }

    /**
     * Handles GetChannelIdRequest.
     *
     * @param event event
     */
    public void handle(GetChannelIdRequest event) {
        ConnectionContext connection = event.getConnection();
        // This is the Sequence that bind stored, so each connection draws its ids independently of
        // other connections.
        Sequence sequence = (Sequence) connection.getAttribute(CHANNELS_ID_SEQUENCE_KEY);
        // setId also marks the event handled, which lets the event's fire pass its handled check.
        event.setId(sequence.nextValue());
    }

    /**
     * Handles GetChannelRequest.
     *
     * @param event event
     */
    public void handle(GetChannelRequest event) {
        ConnectionContext connection = event.getConnection();
        Map map = (Map) connection.getAttribute(CHANNELS_MAP_KEY);
        // Lookups and adds for one connection lock the same HashMap, so they never run at the same
        // time.
        synchronized (map) {
            // The key is boxed as Long to match the Long keys the AddChannelRequest handler
            // stores; a key of another boxed type would never match.
            Long key = new Long(event.getId());
            Channel channel = (Channel) map.get(key);
            // When no channel is found, the event is left unhandled, and the caller's fire then
            // fails.
            if (channel != null) {
                event.setChannel(channel);
            }
        }
    }

    /**
     * Handles AddChannelRequest.
     *
     * @param event event
     */
    public void handle(AddChannelRequest event) {
        ConnectionContext connection = event.getConnection();
        Map map = (Map) connection.getAttribute(CHANNELS_MAP_KEY);
        synchronized (map) {
            // The channel is keyed by its local number, which is the same number GetChannelRequest
            // later looks up.
            Long key = new Long(event.getChannel().getLocalNo());
            Channel channel = (Channel) map.get(key);
            // If a channel already exists under that number, it is kept and the event stays
            // unhandled, so the caller can detect the duplicate.
            if (channel == null) {
                map.put(key, event.getChannel());
                event.setHandled();
            }
        }
    }

    protected void bindSessionEvents(ConnectionContext conn) {
        // Each call registers this object as the handler for one event class on this connection.
        conn.bind(SshMsgGlobalRequestUnknown.class, this);
        conn.bind(SshMsgChannelOpenUnknown.class, this);
        conn.bind(SshMsgChannelRequestUnknown.class, this);
        conn.bind(GetChannelIdRequest.class, this);
        conn.bind(GetChannelRequest.class, this);
        conn.bind(AddChannelRequest.class, this);
    }

    protected void bindServices(ConnectionContext conn) {
        // The boolean returned by each service's bind is not checked.
        for (Iterator i = services.iterator(); i.hasNext();) {
            ((BindHandler) i.next()).bind(conn);
        }
    }

    static {
        // Sets the two open-failure text fields and the two attribute keys through
        // xorDecode(toMaskedChars(...)).
        openFailureStrings = new String[] {xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars(""))};
        CHANNELS_MAP_KEY = xorDecode(toMaskedChars(""));

        CHANNELS_ID_SEQUENCE_KEY = xorDecode(toMaskedChars(""));

        // Channel open gets one sub-assembler, for session. Channel request gets two, for
        // subsystem and exec. The global-request assembler gets an empty sub-assembler array.
        ASSEMBLERS = new SshMsgAssembler[] {
                new SshMsgChannelCloseAssembler(), new SshMsgChannelDataAssembler(), new SshMsgChannelEofAssembler(),
                new SshMsgChannelExtendedDataAssembler(), new SshMsgChannelFailureAssembler(),
                new SshMsgChannelOpenAssembler(new SshMsgChannelOpenSubAssembler[] {
                        new SshMsgChannelOpenSessionAssembler()
                }), new SshMsgChannelOpenConfirmationAssembler(), new SshMsgChannelOpenFailureAssembler(),
                new SshMsgChannelRequestAssembler(new SshMsgChannelRequestSubAssembler[] {
                        new SshMsgChannelRequestSubsystemAssembler(), new SshMsgChannelRequestExec.Codec()
                }), new SshMsgChannelSuccessAssembler(), new SshMsgChannelWindowAdjustAssembler(),
                new SshMsgGlobalRequestAssembler(new SshMsgGlobalRequestSubAssembler[0]),
                new SshMsgRequestFailureAssembler(), new SshMsgRequestSuccessAssembler()
        };
    }

    // Only a one-character value is changed, by XOR of its char with 23; an empty or longer value
    // comes back as its plain char array.
    private static char[] toMaskedChars(String value) {
        char[] temp = value.toCharArray();
        if (temp.length == 1) temp[0] = (char) (temp[0] ^ 23);
        return temp;
    }

    // Each char is XORed in place with a key chosen by index modulo 5 from 96, 64, 79, 28 and 23.
    // For example, index 0 uses 96, index 6 uses 64, and index 9 uses 23.
    private static String xorDecode(char[] chars) {
        char[] temp = chars;
        for (int i = 0; i < temp.length; i++) {
            char original = temp[i];
            int keyValue;
            switch (i % 5) {
                case 0:
                    keyValue = 96;
                    break;

                case 1:
                    keyValue = 64;
                    break;

                case 2:
                    keyValue = 79;
                    break;

                case 3:
                    keyValue = 28;
                    break;

                default:
                    keyValue = 23;
                    break;
            }
            temp[i] = (char) ((int) original ^ keyValue);
        }

        // The string is interned, so equal results share one String instance.
        String retString = new String(temp).intern();
        return retString;
    }
}
