package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.BindHandler;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEventContext;
import com.elrorio.inet.ConnectionTaskRunner;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenSession;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestExec;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelRequestSubsystem;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.impl.v2.services.channels.Channel;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.MultiThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** 
 * <p>
 * The <code>SessionChannelService</code> provides the services behind SSH sessions.
 * <p>
 * <p>
 * The service listens to {@link SshMsgChannelOpenSession}, {@link SshMsgChannelRequestSubsystem} and
 * {@link SshMsgChannelRequestExec} messages. In addition, a list of subsystems can be registered. Each such subsystem
 * is defined by an identifier (String) and a {@link BindHandler}, which will be bound to the subsystem's context.
 * Command lines are passed to the registered {@link CommandLineExecutor}.
 * </p>
 */
public class SessionChannelService implements BindHandler, SshMsgChannelOpenSession.Handler, SshMsgChannelRequestSubsystem.Handler, SshMsgChannelRequestExec.Handler {

    public static final int DEFAULT_WINDOW_SIZE = 32368;
    public static final int DEFAULT_PACKET_SIZE = 32368;
    private static final String STARTED_KEY;
    private static final String SESSION_TYPE;
    
    private final long initialWindowSize, maxPacketSize;

    private final Map subsystems;
    private CommandLineExecutor commandLineExecutor;

    private final TaskExecutor taskExecutor;

    // masked string table
    private static final String[] STRINGS;

    static {
        String[] strings = new String[9];
        STARTED_KEY = unmask(toChars(""));
        SESSION_TYPE = unmask(toChars(""));
        strings[0] = unmask(toChars(""));
        strings[1] = unmask(toChars(""));
        strings[2] = unmask(toChars(""));
        strings[3] = unmask(toChars(""));
        strings[4] = unmask(toChars(""));
        strings[5] = unmask(toChars(""));
        strings[6] = unmask(toChars(""));
        strings[7] = unmask(toChars(""));
        strings[8] = unmask(toChars(""));
        STRINGS = strings;
    }

    /**
     * Creates a new SessionChannelService with the default windows and packet sizes.
     */
    public SessionChannelService() {
        this(DEFAULT_WINDOW_SIZE, DEFAULT_PACKET_SIZE);
    }

    /**
     * Creates a new SessionChannelService with the given initial windows and packet sizes.
     */
    public SessionChannelService(long initialWindowSize, long maxPacketSize) {
        Assert.greater(initialWindowSize, 0L, STRINGS[6]);
        this.initialWindowSize = initialWindowSize;
        Assert.greater(maxPacketSize, 0L, STRINGS[7]);
        this.maxPacketSize = maxPacketSize;
        subsystems = new HashMap();
        commandLineExecutor = new CommandLineExecutor.NullExecutor();

        taskExecutor = new MultiThreadedExecutor(true);
    }

    /**
     * Binds the (client) subsystem handler with the given identifier. This handler will be bound to the subsystem's
     * context. The client may acquire this context to access/control the subsystem.
     *
     * @param name the identifier for the subsystem to add 
     * @param subsystem the subsystem provider
     */
    public void bindSubsystem(String name, BindHandler subsystem) {
        Assert.notNull(name);
        Assert.notNull(subsystem);
        subsystems.put(name, subsystem);
    }

    /**
     * Removes the (client) subsystem handler with the given identifier.
     *
     * @param name the identifier for the subsystem to remove
     * @see #bindSubsystem(String, BindHandler)
     */
    public void unbindSubsystem(String name) {
        subsystems.remove(name);
    }

    /**
     * Returns the {@link BindHandler} bound to the subsystem with given identifier.
     *
     * @param name the identifier for the subsystem to return
     * @see #bindSubsystem(String, BindHandler)
     * @return the subsystem provider
     */
    public BindHandler getSubsystem(String name) {
        return (BindHandler)subsystems.get(name);
    }

    /**
     * Returns a list of all registered subsystem identifiers.
     *
     * @return the subsystem identifiers
     */
    public String[] getSubsystems() {
        Collection colls = subsystems.keySet();
        return (String[])colls.toArray(new String[colls.size()]);
    }

    /**
     * Returns the currently registered {@link CommandLineExecutor}.
     *
     * @return the executor
     */
    public CommandLineExecutor getCommandLineExecutor() {
        return commandLineExecutor;
    }

    /**
     * Sets the {@link CommandLineExecutor} to be used.
     *
     * @param executor the executor to use
     */
    public void setCommandLineExecutor(CommandLineExecutor executor) {
        Assert.notNull(executor);

        commandLineExecutor = executor;
    }

    /** 
     * Causes this service to initialize the given session (i.e. bind to all necessary service requests).
     * @see com.elrorio.inet.BindHandler#bind(com.elrorio.inet.ConnectionContext)
     */
    public boolean bind(ConnectionContext context) {
        bindChannelHandlers(context);
        return true;
    }

    // channel request handlers     -----------------------------------------------------------------------------------

    /**
     * Adds a new session channel, with the given configuration.
     */
    public void handle(SshMsgChannelOpenSession open) {
        ConnectionContext context = open.getConnection();

        // create the channel
        long localNo = new GetChannelIdRequest(context).fire().getId();
        Channel channel = new Channel(context, localNo, open.getSenderChannel(), initialWindowSize, open.getInitialWindowSize(), maxPacketSize, open.getMaxPacketSize(), false);
        channel.setOption(STRINGS[0], SESSION_TYPE);

        try {
            new AddChannelRequest(context, channel).fire();

            // send confirmation
            new SshMsgChannelOpenConfirmation(context, channel.getRemoteNo(), channel.getLocalNo(), channel.getIncomingWindowSize(), channel.getIncomingPacketSize(), new byte[0]).send();
        } catch (HandleException e) {
            new SshMsgChannelOpenFailure(context, open.getSenderChannel(), 4L, STRINGS[2], STRINGS[1]).send();

            channel.destroy();
        } finally {
            open.setHandled();
        }
    }

    /**
     * Starts the given a subsystem and sends the appropriate confirm/fail message. If a new subsystem is requested on a 
     * channel that was already started for another session, this is considered an error.
     */
    public void handle(SshMsgChannelRequestSubsystem subsystem) {
        ConnectionContext context = subsystem.getConnection();
        Channel channel = null;
        try {
            // find the relevant channel.
            channel = findChannel(context, subsystem);

            // check if this is actually a channel for a session
            checkSessionType(channel);

            // check if this channel is unstarted. One channel can have only one session.
            checkNotStarted(channel);

            startSubsystem(subsystem.getSubsystemString(), context, channel);

            sendChannelSuccess(context, channel, subsystem);
        } catch (Exception e) {
            sendChannelFailure(context, channel, subsystem);
        } finally {
            subsystem.setHandled();
        }
    }

    /**
     * Executes the user's given command line and sends the appropriate confirm/fail message. If a command is requested 
     * on a channel that was already started for another session, this is considered an error.
     */
    public void handle(SshMsgChannelRequestExec exec) {
        ConnectionContext context = exec.getConnection();
        Channel channel = null;
        try {
            // find the relevant channel.
            channel = findChannel(context, exec);

            // check if this is actually a channel for a session
            checkSessionType(channel);

            // check if this channel is unstarted. One channel can have only one session.
            checkNotStarted(channel);

            execCommand(exec.commandLine, context, channel);

            sendChannelSuccess(context, channel, exec);
        } catch (Exception e) {
            sendChannelFailure(context, channel, exec);
        } finally {
            exec.setHandled();
        }
    }

    private Channel findChannel(ConnectionContext context, SshMsgChannelRequest request) {
        return new GetChannelRequest(context, request.getRecipientChannel()).fire().getChannel();
    }

    private void checkSessionType(Channel channel) throws Exception {
        if (!SESSION_TYPE.equals(channel.getOption(STRINGS[0])))
            throw new Exception(STRINGS[4]);
    }

    private void checkNotStarted(Channel channel) throws Exception {
        if (channel.getOption(STARTED_KEY) != null)
            throw new Exception(STRINGS[3]);
    }

    private void sendChannelSuccess(ConnectionContext context, Channel channel, SshMsgChannelRequest request) {
        if (request.isWantReply())
            new SshMsgChannelSuccess(context, channel.getRemoteNo()).send();
    }

    private void sendChannelFailure(ConnectionContext context, Channel channel, SshMsgChannelRequest request) {
        if (!request.isWantReply()) return;

        if (channel != null)
            new SshMsgChannelFailure(context, channel.getRemoteNo()).send();
        else
            new SshMsgUnimplemented(context, request.getId()).send();
    }

    // helper methods               -----------------------------------------------------------------------------------

    private void bindChannelHandlers(ConnectionContext context) {
        context.bind(SshMsgChannelOpenSession.class, this);
        context.bind(SshMsgChannelRequestSubsystem.class, this);
        context.bind(SshMsgChannelRequestExec.class, this);
    }

    private void startSubsystem(String name, ConnectionContext context, Channel channel) throws Exception {
        BindHandler subsystem = (BindHandler)subsystems.get(name);

        ConnectionEventContext ctx = new ConnectionEventContext(context.getEnclosedContext(), channel, true);
        bindSubsystemHandler(subsystem, ctx);
        copyOperationContext(context, ctx);

        channel.setOption(STARTED_KEY, Boolean.TRUE);

        // run the subsystem's context on the task executor
        taskExecutor.addTask(new ConnectionTaskRunner(ctx, STRINGS[8]));
    }

    private void execCommand(final String command, ConnectionContext context, Channel channel) throws Exception {
        channel.setOption(STARTED_KEY, Boolean.TRUE);

        commandLineExecutor.execute(command, context, channel);          
    }

    private void bindSubsystemHandler(BindHandler subsystem, ConnectionContext ctx) throws Exception {
        if (!subsystem.bind(ctx)) throw new Exception(STRINGS[5]);
    }

    private void copyOperationContext(ConnectionContext fromContext, ConnectionContext toContext) {
        SessionContext oper = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(fromContext);
        OperationContextHolder.OPERATION_CONTEXT.set(toContext, oper);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
