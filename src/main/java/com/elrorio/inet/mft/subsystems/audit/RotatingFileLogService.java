/*
 * Writes audit log records to a local file and rotates it as the RolloverPolicy requires.
 * actualStart takes the file from the policy, creates its directory and opens it for appending.
 * publish formats each record, writes it in the static charset, adds it to the LogBuffer, fires a
 * LogUpdatedEvent and rotates when the policy says it is due. After attaching, the service also
 * handles DateRangeRequest: it picks the files in the log directory whose time span overlaps the
 * requested range and gives the request a MultiFileRecordIterator over them. readTail,
 * getRecordsSince and setCacheLimit serve recent data from the current file or the buffer.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.DateRangeRequest;
import com.elrorio.inet.mft.DateRangeRequestHandler;
import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.W3CRecordFormat;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RotatingFileLogService extends AbstractLogService implements DateRangeRequestHandler {

    /**
     * Used both to encode records in publish and to decode the tail in readTail, so the file is
     * written and read with the same charset.
     */
    private static final String charset;

    private final RecordFormat format;
    private final RolloverPolicy rolloverPolicy;
    private final LogBuffer recordCache;
    private final Logger logger;

    private File file;
    /**
     * Replaced on each rotation; publish closes it after a failed write.
     */
    private OutputStream output;

    private static final String[] messages;

    static {
        // The array length must cover the highest index used elsewhere in the class, which is 11.
        String[] strings = new String[12];
        charset = unmask(toChars(""));
        strings[0] = unmask(toChars(""));
        strings[1] = unmask(toChars(""));
        strings[2] = unmask(toChars(""));
        strings[3] = unmask(toChars(""));
        strings[4] = unmask(toChars(""));
        strings[5] = unmask(toChars(""));
        strings[6] = unmask(toChars(""));
        strings[7] = unmask(toChars(""));
        strings[8] = unmask(toChars(""));
        strings[9] = unmask(toChars(""));
        strings[10] = unmask(toChars(""));
        strings[11] = unmask(toChars(""));
        messages = strings;
    }

    public RotatingFileLogService(RecordFormat format, RolloverPolicy rolloverPolicy,
                                  LogBuffer recordCache, boolean verbose) {
        Assert.notNull(format);
        this.format = format;
        Assert.notNull(rolloverPolicy);
        this.rolloverPolicy = rolloverPolicy;
        Assert.notNull(recordCache);
        this.recordCache = recordCache;
        logger = Logger.getLogger(messages[6]);
        setVerbose(verbose);
        logConfigured();
    }

    /**
     * Called for DateRangeRequest events once attach has registered this handler. Any failure
     * while finding or opening files is wrapped in a RequestException for that request.
     */
    public void process(DateRangeRequest request, EventContext context)
            throws Request.RequestException {
        try {
            File[] archives = findArchives(request.getStart(), request.getEnd());
            // The archives are always read with a new W3CRecordFormat, whatever format this
            // service writes with.
            request.setIterator(new MultiFileRecordIterator(new W3CRecordFormat(), archives));
        }
        catch( Exception ex ) {
            throw new Request.RequestException(request, ex);
        }
    }

    /**
     * Rotates first if due, so the tail comes from the current file, then reads the last count
     * units split on RecordFormat.EOL_BYTES and decodes them with charset.
     */
    public synchronized String readTail(int count) throws Exception {
        if( rolloverPolicy.isDue(file)) {
            rotate();
        }
        return new String(FileTools.getTail(file.getAbsolutePath(), count, RecordFormat.EOL_BYTES),
                charset);
    }

    //------------------------------------------
    //  Service methods
    //------------------------------------------
    public void setCacheLimit(int numRecords) {
        recordCache.setCapacity(numRecords);
    }

    public List<LogRecord> getRecordsSince(long timestamp) {
        return recordCache.getRecordsSince(timestamp);
    }

    @Override
    public String toString() {
        return messages[5] + format
                + messages[4] + rolloverPolicy
                + messages[1] + file
                + messages[2] + output
                + messages[3] + super.toString();
    }

    //------------------------------------------
    //  LogService methods
    //------------------------------------------
    @Override
    protected void actualStart() throws Exception {
        // The file is set here, so readTail, publish and findArchives all need start to have run
        // first.
        file = rolloverPolicy.getFile();
        FileTools.createDirectory(file.getParentFile());
        openOutput();
        logAttached();
        attach();
    }

    @Override
    protected void actualStop() {
        detach();
        IOTools.close(output);
        logDetached();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    @Override
    protected void attach() {
        super.attach();
        // Registers for DateRangeRequest after the base attach; detach removes it in the reverse
        // order.
        context.attach((Request.RequestHandler) this, DateRangeRequest.class);
    }

    @Override
    protected void detach() {
        context.detach((Request.RequestHandler) this, DateRangeRequest.class);
        super.detach();
    }

    /**
     * Synchronized with readTail, so writes and rotations never overlap.
     */
    @Override
    protected synchronized void publish(LogRecord record) {
        String recordText = format.format(record);
        try {
            // Each record is flushed right away, so it is on disk before it is cached and the
            // update event fires.
            output.write(StringTools.encode(recordText, charset));
            output.flush();
            recordCache.add(record);
            new LogUpdatedEvent(context, record).fire();
            // The rotation check comes after the write, so the record that makes rotation due
            // stays in the old file.
            if( rolloverPolicy.isDue(file)) {
                rotate();
            }
        }
        catch( Exception ex ) {
            // On any failure the stream is closed and the failure is logged, and the exception is
            // not passed on to the caller.
            IOTools.close(output);
            logPublishFailure(recordText, ex);
        }
    }

    //------------------------------------------
    //  Implementation methods
    //------------------------------------------
    private void openOutput() throws IOException {
        output = new BufferedOutputStream(new FileOutputStream(file, true));
        // A header is written only when the file is empty, so reopening an existing file in append
        // mode does not repeat it.
        if( file.length() == 0L ) {
            format.storeHeader(output);
            output.flush();
        }
    }

    /**
     * Closes the current stream, asks the policy for the current file, and moves any existing file
     * at that path to a unique archive name. If the rename fails, the file is deleted, so a fresh
     * file is always opened afterwards. The rotated event carries both the path before rotation
     * and the new path.
     */
    private void rotate() throws IOException {
        IOTools.close(output);
        String oldPath = file.getAbsolutePath();
        file = rolloverPolicy.getFile();
        if( file.exists()) {
            File archive = createArchiveFile();
            if( !file.renameTo(archive)) {
                file.delete();
            }
        }
        openOutput();
        new LogRotatedEvent(context, oldPath, file.getAbsolutePath()).fire();
    }

    private File createArchiveFile() throws IOException {
        // createTempFile reserves a unique name in the same directory, built from a fixed prefix
        // and the log file's name as suffix.
        File archive = File.createTempFile(messages[8], file.getName(), file.getParentFile());
        // The placeholder is deleted so that renameTo can move the log file onto that name.
        archive.delete();
        return archive;
    }

    /**
     * Lists the log directory with LogFileFilter, wraps each entry in a LogFileInfo, and skips any
     * entry whose LogFileInfo constructor throws. It then keeps only entries that end on or after
     * start and start on or before end, so only files overlapping the range remain; a null bound
     * skips that check.
     */
    private File[] findArchives(Date start, Date end) {
        String[] logfiles = file.getParentFile().list(new LogFileFilter(null));
        List<LogFileInfo> candidates = CollectionTools.newLinkedList();
        for( String logfile : logfiles ) {
            try {
                candidates.add(new LogFileInfo(new File(file.getParent(), logfile), format));
            }
            catch( Throwable ignore ) {
            }
        }
        return toFiles(filterByStart(end, filterByEnd(start, candidates)));
    }

    /**
     * Despite its name, this method checks each file's start against the range end, keeping files
     * that begin on or before it.
     */
    private List<LogFileInfo> filterByStart(Date end, List<LogFileInfo> candidates) {
        if( end == null ) {
            return candidates;
        }
        List<LogFileInfo> eligible = CollectionTools.newLinkedList();
        for( LogFileInfo candidate : candidates ) {
            if( candidate.startsOnOrBefore(end)) {
                eligible.add(candidate);
            }
        }
        return eligible;
    }

    /**
     * Keeps files whose span ends on or after the range start; for example, with start at noon, a
     * file ending at 11:00 is dropped and one ending at 12:30 is kept.
     */
    private List<LogFileInfo> filterByEnd(Date start, List<LogFileInfo> candidates) {
        if( start == null ) {
            return candidates;
        }
        List<LogFileInfo> eligible = CollectionTools.newLinkedList();
        for( LogFileInfo candidate : candidates ) {
            if( candidate.endsOnOrAfter(start)) {
                eligible.add(candidate);
            }
        }
        return eligible;
    }

    /**
     * Keeps the list order, which is the order in which the directory listing returned the names.
     */
    private File[] toFiles(List<LogFileInfo> candidates) {
        File[] files = new File[candidates.size()];
        int i = 0;
        for( LogFileInfo candidate : candidates ) {
            files[i++] = candidate.getFile();
        }
        return files;
    }

    //------------------------------------------
    //  Logging methods
    //------------------------------------------
    private void logConfigured() {
        if( logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[10]);
        }
        if( logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logAttached() {
        if( logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[7],
                    context.getName()));
        }
        if( logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logDetached() {
        if( logger.isLoggable(Level.INFO)) {
            // The message template is filled with the context's name through String.format.
            logger.log(Level.INFO, String.format(messages[11],
                    context.getName()));
        }
    }

    private void logDisposed() {
        if( logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[9]);
        }
    }

    private void logPublishFailure(String record, Throwable cause) {
        if( logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, messages[0] + record, cause);
        }
    }

    //------------------------------------------
    //  Decoding of the masked string constants
    //------------------------------------------
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if( chars.length == 1 ) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    private static String unmask(char[] chars) {
        // Each character is XORed with one of five keys chosen by its index modulo 5; the result
        // is interned.
        for( int i = 0; i < chars.length; i++ ) {
            int key;
            switch( i % 5 ) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
