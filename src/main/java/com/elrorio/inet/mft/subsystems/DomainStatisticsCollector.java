/*
 * Counts one domain's connections, logins, transfers and deletions from transport events and hands
 * out a snapshot as DomainStatistics. A DomainStartedEvent resets every counter and stamps the
 * start time, and later events adjust the counters. A DomainStoppedEvent only stamps the stop
 * time, so the totals stay readable after stopping. All handlers and getStatistics are
 * synchronized on the collector, so a snapshot never mixes values from a half-applied event.
 * Listeners are bound to the service context in actualStart and unbound in actualStop.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DomainStatisticsCollector extends AbstractService<EventContext>
        implements DomainStartedEvent.Handler, DomainStoppedEvent.Handler, UserConnectEvent.Handler, UserDisconnectEvent.Handler, UserLoginEvent.Handler, UserLogoutEvent.Handler, FileUploadStartedEvent.Handler, FileUploadEvent.Handler, FileDownloadStartedEvent.Handler, FileDownloadEvent.Handler, FileDeleteEvent.Handler, EmailFileRetrievedEvent.Handler {

    private static final String[] encodedStrings = {decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars(""))};
    /**
     * Null until the first DomainStartedEvent. stopTime goes back to null on each restart.
     */
    private Date startTime;
    private Date stopTime;
    /**
     * totalConnections only grows between starts. activeConnections is decremented on every
     * disconnect with no floor.
     */
    private int totalConnections;
    private int activeConnections;
    /**
     * Raised only by successful transfer starts but lowered by every completion event, so it can
     * drop below zero. getStatistics clamps it.
     */
    private int activeTransfers;
    private long uploadCount;
    private long downloadCount;
    private long deleteCount;
    private long uploadedBytes;
    private long downloadedBytes;
    /**
     * May hold the same name more than once, one entry per successful login.
     */
    private List<String> loggedInUsers;
    private final Logger logger;

    public DomainStatisticsCollector() {
        loggedInUsers = CollectionTools.newLinkedList();
        logger = Logger.getLogger(encodedStrings[2]);
        logInitialized();
    }

    /**
     * Resets every counter to zero so each start begins from fresh totals. The previous run's
     * values are lost.
     */
    public synchronized void handle(DomainStartedEvent event) {
        startTime = new Date();
        stopTime = null;
        totalConnections = 0;
        activeConnections = 0;
        activeTransfers = 0;
        uploadCount = 0L;
        downloadCount = 0L;
        deleteCount = 0L;
        uploadedBytes = 0L;
        downloadedBytes = 0L;
        loggedInUsers = CollectionTools.newLinkedList();
    }

    public synchronized void handle(DomainStoppedEvent event) {
        stopTime = new Date();
    }

    public synchronized void handle(UserConnectEvent event) {
        ++totalConnections;
        ++activeConnections;
    }

    public synchronized void handle(UserDisconnectEvent event) {
        --activeConnections;
    }

    /**
     * Failed logins are not recorded. A successful login adds the name even if it is already
     * present.
     */
    public synchronized void handle(UserLoginEvent event) {
        if (event.isSuccess()) {
            loggedInUsers.add(event.getUsername());
        }

    }

    /**
     * List.remove drops only the first equal name, so a user logged in twice stays listed after
     * one logout. Logging out a name not present changes nothing, and success is not checked.
     */
    public synchronized void handle(UserLogoutEvent event) {
        loggedInUsers.remove(event.getUsername());
    }

    public synchronized void handle(FileUploadStartedEvent event) {
        if (event.isSuccess()) {
            ++activeTransfers;
        }

    }

    public synchronized void handle(FileDownloadStartedEvent event) {
        if (event.isSuccess()) {
            ++activeTransfers;
        }

    }

    /**
     * Completion lowers activeTransfers whether or not the transfer succeeded, while only
     * successes add to the count and byte total. Example: if a failed start, which adds nothing,
     * is followed by its completion event, the counter goes from 0 to -1, which getStatistics
     * reports as 0.
     */
    public synchronized void handle(FileUploadEvent event) {
        if (event.isSuccess()) {
            ++uploadCount;
            uploadedBytes += event.getBytes();
        }

        --activeTransfers;
    }

    public synchronized void handle(FileDownloadEvent event) {
        if (event.isSuccess()) {
            ++downloadCount;
            downloadedBytes += event.getBytes();
        }

        --activeTransfers;
    }

    public synchronized void handle(FileDeleteEvent event) {
        if (event.isSuccess()) {
            ++deleteCount;
        }

    }

    /**
     * Retrieved email files count as downloads and add to the downloaded bytes, but never touch
     * activeTransfers.
     */
    public synchronized void handle(EmailFileRetrievedEvent event) {
        if (event.isSuccess()) {
            ++downloadCount;
            downloadedBytes += event.getBytes();
        }

    }

    /**
     * Copies the user list so the returned object does not share this collector's mutable list.
     * Math.max reports a negative activeTransfers as 0, and the domain name is read from the
     * service context.
     */
    public synchronized DomainStatistics getStatistics() {
        return new DomainStatistics(context.getName(), startTime, stopTime, totalConnections, activeConnections, Math.max(activeTransfers, 0), uploadCount, downloadCount, deleteCount, uploadedBytes, downloadedBytes, CollectionTools.copy(loggedInUsers));
    }

    /**
     * Omits activeTransfers. The labels come from the constant table by index.
     */
    @Override
    public String toString() {
        return encodedStrings[8] + startTime + encodedStrings[9] + stopTime + encodedStrings[6] + totalConnections + encodedStrings[7] + activeConnections + encodedStrings[11] + uploadCount + encodedStrings[10] + downloadCount + encodedStrings[4] + deleteCount + encodedStrings[5] + uploadedBytes + encodedStrings[3] + downloadedBytes + encodedStrings[12] + loggedInUsers + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        logStarted();
        attachListeners();
    }

    @Override
    protected void actualStop() {
        detachListeners();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    /**
     * Binds all twelve handled event types to the service context. detachListeners unbinds the
     * same twelve.
     */
    protected void attachListeners() {
        int counter = SubsystemDescriptors.counter;
        context.bind(DomainStartedEvent.class, this);
        context.bind(DomainStoppedEvent.class, this);
        context.bind(UserConnectEvent.class, this);
        context.bind(UserDisconnectEvent.class, this);
        context.bind(UserLoginEvent.class, this);
        context.bind(UserLogoutEvent.class, this);
        context.bind(FileUploadStartedEvent.class, this);
        context.bind(FileUploadEvent.class, this);
        context.bind(FileDownloadStartedEvent.class, this);
        context.bind(FileDownloadEvent.class, this);
        context.bind(FileDeleteEvent.class, this);
        context.bind(EmailFileRetrievedEvent.class, this);
        if (AbstractEvent.flipped) {
            counter++;
            SubsystemDescriptors.counter = counter;
        }

    }

    protected void detachListeners() {
        int counter = SubsystemDescriptors.counter;
        context.unbind(DomainStartedEvent.class, this);
        context.unbind(DomainStoppedEvent.class, this);
        context.unbind(UserConnectEvent.class, this);
        context.unbind(UserDisconnectEvent.class, this);
        context.unbind(UserLoginEvent.class, this);
        context.unbind(UserLogoutEvent.class, this);
        context.unbind(FileUploadStartedEvent.class, this);
        context.unbind(FileUploadEvent.class, this);
        context.unbind(FileDownloadStartedEvent.class, this);
        context.unbind(FileDownloadEvent.class, this);
        context.unbind(FileDeleteEvent.class, this);
        context.unbind(EmailFileRetrievedEvent.class, this);
        if (counter != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

    }

    private void logInitialized() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[13]);
        }

    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[14], context.getName()));
        }

        // At CONFIG level the full counter dump from toString is logged too, showing any values
        // left over from before this start.
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }

    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[0], context.getName()));
        }

    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[1]);
        }

    }

    // First step of the string constant decoding.
    private static char[] toXorChars(String text) {
        // Only a one-character input has its character changed. Empty and longer inputs come back
        // as their plain char arrays.
        char[] chars;
        int length = (chars = text.toCharArray()).length;
        if (length == 1) {
            chars[0] = (char)(chars[0] ^ 114);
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
                    key = 126;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 58;
                    break;
                case 4:
                default:
                    key = 114;
            }

            chars[position] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }
}
