/*
 * Tracks the live connections of each domain and answers statistics and disconnect requests
 * against them. A DomainCreatedEvent registers an empty synchronized list under the domain name
 * and binds per-domain connect, disconnect, login, logout, session and connection handlers. Those
 * handlers add entries, remove them or set their user, and return early for domains with no list.
 * A DomainDeletedEvent drops the list and unbinds the handlers. Context-level handlers are
 * attached in actualStart and detached in actualStop, and every read or change of a list holds
 * that list's own lock, so find-then-act steps stay atomic.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.ftp.session.ConnectionEvent;
import com.elrorio.inet.ftp.session.ConnectionEventHandler;
import com.elrorio.inet.ftp.session.ConnectionType;
import com.elrorio.inet.ftp.session.SessionEvent;
import com.elrorio.inet.ftp.session.SessionEventHandler;
import com.elrorio.inet.mft.ConnectionRequestHandler2;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainStatisticsRequest;
import com.elrorio.inet.mft.DomainStatisticsRequestHandler;
import com.elrorio.inet.mft.StringPairRequest3;
import com.elrorio.inet.mft.StringPairRequestHandler2;
import com.elrorio.inet.mft.TransferRequest;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.DomainDeletedEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.service.AbstractService;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DomainSessionTracker extends AbstractService<EventContext>
        implements DomainCreatedEvent.Handler, DomainDeletedEvent.Handler, DomainStatisticsRequestHandler, ConnectionRequestHandler2, StringPairRequestHandler2, UserConnectEvent.Handler, UserDisconnectEvent.Handler, UserLoginEvent.Handler, UserLogoutEvent.Handler, SessionEventHandler, ConnectionEventHandler {

    /**
     * Maps a domain name to that domain's connection entries. Each value is a synchronizedList
     * over a LinkedList, so iteration must hold the list's lock, which every direct iteration here
     * does.
     */
    private final Map<String, List<ConnectionInfo>> sessionsByDomain;

    private final Logger logger;

    public static boolean stopAfterFirst = false;
    /**
     * Message and logger-name constants, built once at class load by running each literal through
     * toXorChars and then decodeChars. The log methods and toString refer to them by index.
     */
    private static final String[] encodedStrings = {decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars(""))};
    private static final String inboundLabel = decodeChars(toXorChars(""));
    private static final String outboundLabel = decodeChars(toXorChars(""));

    public DomainSessionTracker() {
        // A concurrent map lets domain creation and deletion run while other threads look up
        // lists, without a map-level lock.
        sessionsByDomain = new ConcurrentHashMap();
        logger = Logger.getLogger(encodedStrings[6]);

        logInitialized();
    }

    /**
     * The list is stored before binding, so a connect or session event fired right after binding
     * already finds a list instead of being dropped by the handlers' null check.
     */
    public void handle(DomainCreatedEvent event, EventContext context) {
        Domain domain = event.getDomain();
        sessionsByDomain.put(domain.getName(), Collections.synchronizedList(new LinkedList()));
        bindDomain(domain);

        logDomainCreated(domain.getName());
    }

    /**
     * Removing the list first makes handler calls that arrive before unbinding completes return
     * early. Connections in the dropped list are not closed here.
     */
    public void handle(DomainDeletedEvent event, EventContext context) {
        Domain domain = event.getDomain();
        sessionsByDomain.remove(domain.getName());
        unbindDomain(domain);

        logDomainDeleted(domain.getName());
    }

    /**
     * Fills the request with one statistics object per tracked connection of the named domain. For
     * an unknown domain it returns without setting any statistics, leaving the request as it was.
     */
    public void handle(DomainStatisticsRequest request, EventContext context) throws Request.RequestException {
        boolean firstOnly = stopAfterFirst;
        List<ConnectionInfo> connectionInfos = sessionsByDomain.get(request.getDomain());
        if (connectionInfos == null) {
            return;
        }
        List statList = CollectionTools.newLinkedList();
        // Because the list is a synchronizedList, the for-each must hold its lock to keep
        // concurrent adds and removes from breaking the iteration.
        synchronized (connectionInfos) {
            for (ConnectionInfo info : connectionInfos) {
                statList.add(info.toStatistics());
                if (firstOnly) {
                    break;
                }
            }
        }
        request.setConnectionStatistics(statList);
    }

    /**
     * Closes and forgets the connection matching the request's address. Location, port, owner and
     * level fill the predicate's slots in the same order findSession uses for local host, local
     * port, remote host and remote port.
     */
    public void handle(TransferRequest request, EventContext context) throws Request.RequestException {
        List<ConnectionInfo> connectionInfos = sessionsByDomain.get(request.getName());
        if (connectionInfos == null) {
            return;
        }
        ConnectionAddressPredicate predicate = new ConnectionAddressPredicate(request.getLocation(), request.getPort(), request.getOwner(), request.getLevel());
        // Find, close and remove run under one lock, so another thread cannot remove the match
        // between lookup and removal. The entry's own name is passed as the type, so the probe
        // built in removeSession carries the same connection and type as the stored entry.
        synchronized (connectionInfos) {
            ConnectionInfo connectionInfo = Algorithms.find(connectionInfos, predicate);
            if (connectionInfo != null) {
                connectionInfo.connection.close();
                removeSession(connectionInfo.connection, connectionInfo.name, request.getName(), connectionInfos);
            }
        }
    }

    /**
     * Closes every connection of the named domain whose user equals the request value. An empty
     * value matches entries still awaiting login, since connect events store an empty user.
     */
    public void handle76(StringPairRequest3 request, EventContext context) throws Request.RequestException {
        boolean firstOnly = stopAfterFirst;
        List<ConnectionInfo> infos = sessionsByDomain.get(request.getName());
        if (infos == null) {
            return;
        }
        String value = request.getValue();
        // Iterates a snapshot because removeSession changes the live list, which would break an
        // iterator over it. Entries removed by other threads after the snapshot may still be
        // visited.
        for (ConnectionInfo info : copySessions(infos)) {
            if (value.equals(info.user)) {
                info.connection.close();
                removeSession(info.connection, info.name, request.getName(), infos);
            }
            if (firstOnly) {
                break;
            }
        }
    }

    /**
     * Records a new connection with an empty user and argument. A later UserLoginEvent fills in
     * the user by matching addresses.
     */
    public void handle(UserConnectEvent event) {
        String domainName = event.getDomainName();
        List connectionInfos = sessionsByDomain.get(domainName);
        if (connectionInfos == null) {
            return;
        }
        addSession(event.getConnection(), event.getConnectionType(), "", "", domainName, connectionInfos);
    }

    /**
     * Removal goes through a probe carrying the event's connection and type, so it succeeds only
     * when ConnectionInfo equality treats that probe as equal to the stored entry.
     */
    public void handle(UserDisconnectEvent event) {
        String domainName = event.getDomainName();
        List connectionInfos = sessionsByDomain.get(domainName);
        if (connectionInfos == null) {
            return;
        }
        removeSession(event.getConnection(), event.getConnectionType(), domainName, connectionInfos);
    }

    /**
     * Treats the server side as local and the client side as remote, the orientation findSession
     * turns into predicate arguments, then stores the username on the match. If nothing matches,
     * every entry stays unchanged.
     */
    public void handle(UserLoginEvent event) {
        String domainName = event.getDomainName();
        List connectionInfos = sessionsByDomain.get(domainName);
        if (connectionInfos == null) {
            return;
        }
        setSessionUser(new TransportEndpoints(new TransportAddress(event.getServerIP(), event.getServerPort()), new TransportAddress(event.getClientIP(), event.getClientPort()), ""), event.getUsername(), connectionInfos);
    }

    /**
     * Logout sets the user back to empty rather than removing the entry. The connection stays
     * tracked until a disconnect or connection event removes it.
     */
    public void handle(UserLogoutEvent event) {
        String domainName = event.getDomainName();
        List connectionInfos = sessionsByDomain.get(domainName);
        if (connectionInfos == null) {
            return;
        }
        setSessionUser(new TransportEndpoints(new TransportAddress(event.getServerIP(), event.getServerPort()), new TransportAddress(event.getClientIP(), event.getClientPort()), ""), "", connectionInfos);
    }

    /**
     * Session events name their domain through the event context, not the event. The entry records
     * the direction label, login and argument taken from the event.
     */
    public void onSession(SessionEvent event, EventContext context) {
        String domainName = context.getName();
        List connectionInfos = sessionsByDomain.get(domainName);
        if (connectionInfos == null) {
            return;
        }
        addSession(event.getConnection(), directionLabel(event.getContext()), event.getLogin(), event.getArgument(), domainName, connectionInfos);
    }

    /**
     * Connection events remove by connection using the constant at index 5 as the type, whatever
     * type the entry was added under.
     */
    public void onConnection(ConnectionEvent event, EventContext context) {
        String domainName = context.getName();
        List connectionInfos = sessionsByDomain.get(domainName);
        if (connectionInfos == null) {
            return;
        }
        removeSession(event.getConnection(), encodedStrings[5], domainName, connectionInfos);
    }

    @Override
    public String toString() {
        return encodedStrings[9] + sessionsByDomain + '}';
    }

    /**
     * Logs first, then attaches the tracker to the service context for domain lifecycle events and
     * the three request types. Per-domain handlers are bound separately as each domain is created.
     */
    @Override
    protected void actualStart() throws Exception {
        logStarted();
        attachHandlers();
    }



    /**
     * Detaches only the context-level handlers. Domains already created keep their bindings until
     * a DomainDeletedEvent unbinds them.
     */
    @Override
    protected void actualStop() {
        detachHandlers();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    /**
     * The casts pick the attach overload for event handlers or for request handlers.
     * detachHandlers must mirror this list type for type.
     */
    private void attachHandlers() {
        context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
        context.attach((Event.EventHandler) this, DomainDeletedEvent.class);
        context.attach((Request.RequestHandler) this, DomainStatisticsRequest.class);
        context.attach((Request.RequestHandler) this, TransferRequest.class);
        context.attach((Request.RequestHandler) this, StringPairRequest3.class);
    }

    private void detachHandlers() {
        context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
        context.detach((Event.EventHandler) this, DomainDeletedEvent.class);
        context.detach((Request.RequestHandler) this, DomainStatisticsRequest.class);
        context.detach((Request.RequestHandler) this, TransferRequest.class);
        context.detach((Request.RequestHandler) this, StringPairRequest3.class);
    }

    /**
     * Uses bind for the four user events and attach for session and connection events.
     * unbindDomain reverses each call in the same shape.
     */
    private void bindDomain(Domain domain) {
        domain.bind(UserConnectEvent.class, this);
        domain.bind(UserDisconnectEvent.class, this);
        domain.bind(UserLoginEvent.class, this);
        domain.bind(UserLogoutEvent.class, this);
        domain.attach((Event.EventHandler) this, SessionEvent.class);
        domain.attach((Event.EventHandler) this, ConnectionEvent.class);
    }

    private void unbindDomain(Domain domain) {
        domain.unbind(UserConnectEvent.class, this);
        domain.unbind(UserDisconnectEvent.class, this);
        domain.unbind(UserLoginEvent.class, this);
        domain.unbind(UserLogoutEvent.class, this);
        domain.detach((Event.EventHandler) this, SessionEvent.class);
        domain.detach((Event.EventHandler) this, ConnectionEvent.class);
    }

    /**
     * Builds the entry outside the lock and adds it under the lock. LinkedList.add returns true,
     * so each call is logged.
     */
    private void addSession(Connection conn, String type, String user, String arg, String domain, List<ConnectionInfo> connectionInfos) {
        ConnectionInfo info = new ConnectionInfo(conn, type, user, arg);
        synchronized (connectionInfos) {
            if (connectionInfos.add(info)) {
                logConnected(domain, conn, type);
            }
        }
    }

    /**
     * Logging happens only when remove finds an equal entry, so a duplicate or unknown disconnect
     * logs nothing.
     */
    private void removeSession(Connection conn, String type, String domain, List<ConnectionInfo> connectionInfos) {
        // Create a ConnectionInfo only for comparison purposes.
        ConnectionInfo info = new ConnectionInfo(conn, type, "", "");
        synchronized (connectionInfos) {
            if (connectionInfos.remove(info)) {
                logDisconnected(domain, conn, type);
            }
        }
    }

    /**
     * Copying under the lock gives a consistent snapshot that callers can iterate without holding
     * the lock.
     */
    private List<ConnectionInfo> copySessions(List<ConnectionInfo> connectionInfos) {
        synchronized (connectionInfos) {
            return CollectionTools.copy(connectionInfos);
        }
    }

    /**
     * Find and assign share one lock, so the matched entry cannot leave the list between the two.
     * The user field is changed in place on the stored entry.
     */
    private void setSessionUser(TransportEndpoints endpoints, String username, List<ConnectionInfo> connectionInfos) {
        synchronized (connectionInfos) {
            ConnectionInfo connectionInfo = findSession(endpoints, connectionInfos);
            if (connectionInfo != null) {
                connectionInfo.user = username;
            }
        }
    }

    /**
     * Callers hold the list's lock while this searches it. setSessionUser treats a null result as
     * no match.
     */
    private ConnectionInfo findSession(TransportEndpoints endpoints, List<ConnectionInfo> connectionInfos) {
        ConnectionAddressPredicate predicate = new ConnectionAddressPredicate(
                endpoints.localAddress.getHost(),
                endpoints.localAddress.getPort(),
                endpoints.remoteAddress.getHost(),
                endpoints.remoteAddress.getPort()
        );

        return Algorithms.find(connectionInfos, predicate);
    }

    /**
     * Maps CLIENT_SERVER to the inbound label and SERVER_CLIENT to the outbound label. Any other
     * constant gives an empty type, and a null direction makes the enum switch throw
     * NullPointerException.
     */
    private String directionLabel(ConnectionType direction) {
        switch (direction) {
            case CLIENT_SERVER:
                return inboundLabel;
            case SERVER_CLIENT:
                return outboundLabel;
            default:
                return "";
        }
    }

    /**
     * Each log helper checks isLoggable first, so String.format and message building are skipped
     * when INFO is off.
     */
    private void logInitialized() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[10]);
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[1]);
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[2]);
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[4]);
        }
    }

    private void logDomainCreated(String name) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[0], name));
        }
    }

    private void logDomainDeleted(String name) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[3], name));
        }
    }

    /**
     * Format arguments are passed as connection, type, domain. The constant at index 8 must expect
     * them in that order, as must index 7 for disconnects.
     */
    private void logConnected(String domain, Connection conn, String type) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[8], conn, type, domain));
        }
    }

    private void logDisconnected(String domain, Connection conn, String type) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[7], conn, type, domain));
        }
    }

    // First step of the string constant decoding.
    private static char[] toXorChars(String text) {
        // Only a one-character input has its character changed. Empty and longer inputs come back
        // as their plain char arrays.
        char[] chars;
        int length = (chars = text.toCharArray()).length;
        if (length == 1) {
            chars[0] = (char)(chars[0] ^ 30);
        }
        return chars;
    }

    // XORs each character with a rotating five-value key and interns the result.
    private static String decodeChars(char[] source) {
        // Changes the passed array in place before wrapping it in a String, so that array must not
        // be shared with anything else.
        int length = source.length;

        char[] chars = source;
        for(int index = 0; (length = length) > index; ++index) {
            chars = source;
            int position = index;
            char current = source[index];
            byte key;
            switch(index % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 4;
                    break;
                case 4:
                default:
                    key = 30;
            }

            chars[position] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }
}
