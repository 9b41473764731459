/*
 * Sets up the data connection for each FTP control connection and answers the commands that choose
 * passive or active data transfer. On a ProtocolEvent it first tries an active connector toward
 * the client, then registers the shared codecs and binds itself for each command type. Each
 * command handler runs checkSession and runRequest, creates a passive or active connector, stores
 * it through setConnector and replies. A TransferException yields 530, while any other failure
 * yields 421 and a disconnect. The current connector lives in a context attribute that the
 * DataConnectorEvent handler hands to other components on request.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ftp.reply.ReplyCodec;
import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The TransferEventHandler implemented here is the com.elrorio.inet type, not the interface of the
 * same name in this package.
 */
public class FtpDataConnectionHandler
                                    extends FtpCommandBase
                                    implements com.elrorio.inet.TransferEventHandler, DataConnectorListener, EmptyItemListener, PortCommandHandler, TextVisitor, AddressCommandHandler, QuitMessageHandler, OptionalCommandHandler, FileInfoHandler, TerminalMessageHandler {

    /**
     * Context attribute key under which at most one connector is kept per context; setConnector
     * writes it, and setConnector and handle(DataConnectorEvent) read it.
     */
    protected static final String connectorAttribute;
    protected static final String pasvAttribute;

    /**
     * One static array whose eight codec instances are passed by initHandlers to every connection.
     */
    protected static final ReplyCodec[] commandHandlers;

    /**
     * When it passes StringTools.isValidString, this address is advertised in passive replies
     * instead of the control connection's local address.
     */
    protected final String         publicAddress;
    protected final PortRange      portRange;
    /**
     * Checked to be at least zero and applied by setConnector to every connector before it is
     * stored.
     */
    protected final long           timeout;
    protected final Integer        minPort;
    protected final Integer        maxPort;
    protected final Logger         log;

    /**
     * Index 0 and index 1 prefix the 228 and 229 reply texts, 2 and 3 are log messages, 4 is the
     * timeout assertion message, 5 is the logger name and 6 prefixes the 521 reply.
     */
    private static final String[] strings;

    static {
        String[] ss = new String[7];
        pasvAttribute = decodeString(xorChars(""));
        connectorAttribute = decodeString(xorChars(""));
        ss[0] = decodeString(xorChars(""));
        ss[1] = decodeString(xorChars(""));
        ss[2] = decodeString(xorChars(""));
        ss[3] = decodeString(xorChars(""));
        ss[4] = decodeString(xorChars(""));
        ss[5] = decodeString(xorChars(""));
        ss[6] = decodeString(xorChars(""));
        strings = ss;
        commandHandlers = new ReplyCodec[] {
                                                            new EmptyCodec(),
                                                            new PortCommandCodec(),
                                                            new PortCommandFormat(),
                                                            new AddressCommandCodec(),
                                                            new SimpleCommandSerializer(),
                                                            new OptionalCommandCodec(),
                                                            new FileDataCodec(),
                                                            new TerminalMessageCodec()
        };
    }

    /**
     * A negative timeout fails the assertion, while publicAddress, portRange and the port bounds
     * are stored without checks.
     */
    public FtpDataConnectionHandler(VirtualFileStore fs, String publicAddress, PortRange portRange, long timeout, Integer minPort, Integer maxPort) {
        super(fs);
        this.publicAddress = publicAddress;
        this.portRange = portRange;

        Assert.greaterOrEqual(timeout, 0L, strings[4]);
        this.timeout = timeout;

        this.minPort = minPort;
        this.maxPort = maxPort;

        this.log = Logger.getLogger(strings[5]);
    }

    /**
     * The order matters: the initial connector is set before the codecs and handlers are
     * registered, and registration happens even if that connector failed.
     */
    public void handle(ProtocolEvent evt) {
        ConnectionContext ctx = evt.getState();
        openActiveConnection(ctx);
        initHandlers(ctx);
        bindHandlers(ctx);
    }

//---------------------------------------------------------
// Connector request handler
//---------------------------------------------------------

    public void handle(DataConnectorEvent evt) {
        // Supplies the stored connector to whoever raised the event; with no connector the event
        // value is left untouched, and lookup or cast failures are only logged.
        EventContext ctx = evt.getContext();
        try {
            DataConnector timeoutListener = (DataConnector)ctx.getAttribute(connectorAttribute);
            if (timeoutListener != null) {
                evt.setValue(timeoutListener);
            }
        }
        catch (Throwable err) {
            log.log(Level.WARNING, strings[3], err);
        }
    }

//---------------------------------------------------------
// Client command handlers
//---------------------------------------------------------

    public void handle(EmptyItem cmd) {
        // Opens a passive connector and answers 200 without sending an address or port back.
        ConnectionContext ctx = cmd.getConnection();
        try {
            checkSession(ctx);
            runRequest(ctx);
            // The passive connector listens on the control connection's local address, with
            // portRange, minPort and maxPort passed through to DataConnector.
            Connector c = DataConnector.createPassive(ctx, ctx.getConnection().getLocalAddress(), portRange, minPort, maxPort);
            setConnector(ctx, c);
            reportError(ctx, 200);
        }
        catch (TransferException tferr) {
            // The 530 reply leaves the connection open, unlike the generic failure path, which
            // disconnects.
            reportError(ctx, 530);
        }
        catch (Throwable err) {
            reportError(ctx, err);
        }
        finally {
            cmd.setHandled();
        }
    }

    /**
     * Opens an active connector toward the address and port carried by the command, then answers
     * 200.
     */
    public void handlePortCommand(TransportAddressItem transportAddressItem) {
        ConnectionContext ctx = transportAddressItem.getConnection();
        try {
            checkSession(ctx);
            runRequest(ctx);
            TransportAddress addr = transportAddressItem.getAddress();
            Connector c = DataConnector.createActive(ctx, addr.asInetAddress(), addr.getPort(), minPort, maxPort);
            setConnector(ctx, c);
            reportError(ctx, 200);
        }
        catch (TransferException tferr) {
            reportError(ctx, 530);
        }
        catch (Throwable err) {
            reportError(ctx, err);
        }
        finally {
            transportAddressItem.setHandled();
        }
    }                                             

    /**
     * Opens a passive connector and answers 229, with the public address and the new port
     * formatted by AddressFormat.
     */
    public void handleResult(TextItem cmd) {
        ConnectionContext ctx = cmd.getConnection();
        try {
            checkSession(ctx);
            runRequest(ctx);
            Connector c = DataConnector.createPassive(ctx, ctx.getConnection().getLocalAddress(), portRange, minPort, maxPort);
            setConnector(ctx, c);
            // The public address comes from configuration or the local address, but the port is
            // always the one the new passive connector obtained.
            TransportAddress ta = new TransportAddress(getPublicAddress(ctx), c.getPort());
            String s = strings[1] + AddressFormat.format(new ServerAddress(ta.asInetAddress().getAddress(), ta.getPort(), null), false, false) + "";
            sendReply(ctx, 229, s);
        }
        catch (TransferException tferr) {
            reportError(ctx, 530);
        }
        catch (Throwable err) {
            reportError(ctx, err);
        }
        finally {
            cmd.setHandled();
        }
    }

    /**
     * Accepts only TYPE_A addresses and opens an active connector toward them.
     */
    public void visit(BinaryDataMessage binaryData) {
        ConnectionContext ctx = binaryData.getConnection();
        try {
            checkSession(ctx);
            runRequest(ctx);
            Hostname addr = binaryData.getData();
            if (addr.getType() == TypeKind.TYPE_A) {
                Connector c = DataConnector.createActive(ctx, InetAddress.getByAddress(addr.getAddress()), addr.getPort(), minPort, maxPort);
                setConnector(ctx, c);
                reportError(ctx, 200);
            }
            else {
                // For other address types, the reply is 521 naming TYPE_A, no connector is created
                // and any previous connector stays in place.
                String msg = strings[6] + TypeKind.TYPE_A + "";
                sendReply(ctx, 521, msg);
            }
        }
        catch (TransferException tferr) {
            reportError(ctx, 530);
        }
        catch (Throwable err) {
            reportError(ctx, err);
        }
        finally {
            binaryData.setHandled();
        }
    }

    /**
     * Opens a passive connector and answers 228 with a Hostname of type TYPE_A encoded by
     * ByteArrayStringCodec.
     */
    public void visit(QuitMessage2 m) {
        ConnectionContext ctx = m.getConnection();
        try {
            checkSession(ctx);
            runRequest(ctx);
            Connector c = DataConnector.createPassive(ctx, ctx.getConnection().getLocalAddress(), portRange, minPort, maxPort);
            setConnector(ctx, c);
            String s = getPublicAddress(ctx);
            // InetAddress.getByName may resolve a configured host name; a lookup failure reaches
            // the generic handler and causes 421 and a disconnect.
            byte addr[] = InetAddress.getByName(s).getAddress();
            Hostname ia = new Hostname(addr, c.getPort(), TypeKind.TYPE_A);
            String msg = strings[0] + ByteArrayStringCodec.encode(ia) + "";
            sendReply(ctx, 228, msg);
        }
        catch (TransferException tferr) {
            reportError(ctx, 530);
        }
        catch (Throwable err) {
            reportError(ctx, err);
        }
        finally {
            m.setHandled();
        }
    }

    /**
     * Opens a passive connector and answers 227 with the address and port formatted by
     * HostPortCodec.
     */
    public void visit(NoArgCommand cmd) {
        ConnectionContext ctx = cmd.getConnection();
        try {
            checkSession(ctx);
            runRequest(ctx);
            Connector c = DataConnector.createPassive(ctx, ctx.getConnection().getLocalAddress(), portRange, minPort, maxPort);
            setConnector(ctx, c);
            String s = getPublicAddress(ctx);
            byte addr[] = InetAddress.getByName(s).getAddress();
            Entry2 e = new Entry2(addr, c.getPort());
            String msg = "" + HostPortCodec.format(e) + "";
            sendReply(ctx, 227, msg);
        }
        catch (TransferException tferr) {
            reportError(ctx, 530);
        }
        catch (Throwable err) {
            reportError(ctx, err);
        }
        finally {
            cmd.setHandled();
        }
    }

    /**
     * Opens an active connector toward the address and port from the command's Entry2, then
     * answers 200.
     */
    public void visit(EntryArgCommand cmd) {
        ConnectionContext ctx = cmd.getConnection();
        try {
            checkSession(ctx);
            runRequest(ctx);
            Entry2 e = cmd.getEntry();
            Connector c = DataConnector.createActive(ctx, InetAddress.getByAddress(e.getAddress()), e.getPort(), minPort, maxPort);
            setConnector(ctx, c);
            reportError(ctx, 200);
        }
        catch (TransferException tferr) {
            reportError(ctx, 530);
        }
        catch (Throwable err) {
            reportError(ctx, err);
        }
        finally {
            cmd.setHandled();
        }
    }

    /**
     * Opens a passive connector and answers 227 with only the decimal port, for example "50000"
     * for port 50000.
     */
    public void visit(NoParametersEntry cmd) {
        ConnectionContext ctx = cmd.getConnection();
        try {
            checkSession(ctx);
            runRequest(ctx);
            Connector c = DataConnector.createPassive(ctx, ctx.getConnection().getLocalAddress(), portRange, minPort, maxPort);
            setConnector(ctx, c);
            String s = Integer.toString(c.getPort());
            sendReply(ctx, 227, s);
        }
        catch (TransferException tferr) {
            reportError(ctx, 530);
        }
        catch (Throwable err) {
            reportError(ctx, err);
        }
        finally {
            cmd.setHandled();
        }
    }

//---------------------------------------------------------
// Protected methods
//---------------------------------------------------------

    protected void openActiveConnection(ConnectionContext ctx) {
        try {
            // Targets the client's address at one below its control port; a client port of 5001
            // gives 5000.
            Connector c = DataConnector.createActive(ctx, ctx.getConnection().getRemoteAddress(), ctx.getConnection().getRemotePort() - 1, minPort, maxPort);
            setConnector(ctx, c);
        }
        catch (Throwable err) {
            log.log(Level.WARNING, strings[2], err);
            // A failure here disconnects the context, but handle still goes on to register codecs
            // and handlers.
            ctx.disconnect();
        }
    }

    protected void initHandlers(ConnectionContext ctx) {
        // Registers the shared static codec array with this connection.
        addTransfers(ctx, commandHandlers);
    }

    /**
     * Binds this instance to each event and command class that it handles.
     */
    protected void bindHandlers(ConnectionContext ctx) {
        ctx.bind(DataConnectorEvent.class, this);
        ctx.bind(EmptyItem.class, this);
        ctx.bind(TransportAddressItem.class, this);
        ctx.bind(TextItem.class, this);
        ctx.bind(BinaryDataMessage.class, this);
        ctx.bind(QuitMessage2.class, this);
        ctx.bind(NoArgCommand.class, this);
        ctx.bind(EntryArgCommand.class, this);
        ctx.bind(NoParametersEntry.class, this);
    }

    /**
     * With publicAddress null or failing the validity check, the reply uses the control
     * connection's local address.
     */
    protected String getPublicAddress(ConnectionContext ctx) {
        return StringTools.isValidString(publicAddress) ? publicAddress : ctx.getConnection().getLocalAddress();
    }

    /**
     * The timeout is set before storing, and the old connector is closed first; if that close
     * throws IOException, the new connector is not stored and the caller's generic handler answers
     * 421.
     */
    protected void setConnector(ConnectionContext ctx, Connector connector) throws IOException {
        connector.setTimeout(timeout);
        Connector oldConnector = (Connector)ctx.getAttribute(connectorAttribute);
        if (oldConnector != null) {
            oldConnector.close();
        }
        ctx.setAttribute(connectorAttribute, connector);
    }

    /**
     * Logs the failure, sends 421 through the numeric overload and then disconnects, so no further
     * commands are handled on this context.
     */
    private void reportError(ConnectionContext ctx, Throwable err) {
        log.log(Level.WARNING, strings[2], err);
        reportError(ctx, 421);
        ctx.disconnect();
    }
    
        /**
         * A one-character string has that character XORed with this class's constant; other
         * lengths come back unchanged.
         */
        private static char[] xorChars(String str) {
            char[] arr$ = str.toCharArray();
            if (arr$.length  == 1) {
                arr$[0] ^= ((char)0x6a);
            }
            return arr$;
        }
        
        /**
         * XORs each character with one of five constants selected by index modulo 5, then interns
         * the string.
         */
        private static String decodeString(char[] arr$) {
            int length$ = arr$.length;
            int i$ = 0;
            for (; i$ < length$; i$++) {
                arr$[i$] ^= ((i$ % 5) == 0) ? ((char)0x24) :
                            ((i$ % 5) == 1) ? ((char)0x2d) :
                            ((i$ % 5) == 2) ? ((char)0x12) :
                            ((i$ % 5) == 3) ? ((char)0x26) :
                            ((char)0x6a);
            }
            return new String(arr$).intern();
        }
        
}
