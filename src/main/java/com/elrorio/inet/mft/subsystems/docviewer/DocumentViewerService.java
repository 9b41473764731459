/*
 * Converts documents by running a converter as an external process, and manages a separate
 * conversion service through start and stop scripts, with its settings kept in a
 * ConfigurationFile. actualStart restores the configuration, runs the start script and only then
 * attaches the handlers for configuration requests and domain creation. Each newly created domain
 * gets this service attached for DocumentViewRequest. A view request builds a command line from
 * the current configuration, runs it, deletes an intermediate file on success and returns a
 * Document for the converted file. The configuration field is shared by the synchronized handlers,
 * and actualStop detaches them before it runs the stop script.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.inet.mft.ActionRequestHandler;
import com.elrorio.inet.mft.DocumentViewRequest;
import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.DocumentViewerConfigurationRequest;
import com.elrorio.inet.mft.DocumentViewerConfigurationRequestHandler;
import com.elrorio.inet.mft.DocumentViewerConfigurationUpdateRequest;
import com.elrorio.inet.mft.DocumentViewerConfigurationUpdateRequestHandler;
import com.elrorio.inet.mft.events.DocumentViewerConfigurationChangedEvent;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Allows documents conversion from rudimentary to virtual forms.
 */
public class DocumentViewerService extends AbstractService<EventContext>
        implements DocumentViewerConfigurationUpdateRequestHandler, DocumentViewerConfigurationRequestHandler,
                DomainCreatedEvent.Handler, ActionRequestHandler {

    private static final String START_SERVICE_SCRIPT;
    private static final String STOP_SERVICE_SCRIPT;

    /**
     * Fallback that restoreConfiguration returns when the file is not readable or reading fails.
     */
    private static final DocumentViewerConfiguration DEFAULT_CONFIG;

    static {
        String[] strings = new String[26];
        START_SERVICE_SCRIPT = decodeString(decodeChars(""));
        STOP_SERVICE_SCRIPT = decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[7] = decodeString(decodeChars(""));
        strings[8] = decodeString(decodeChars(""));
        strings[9] = decodeString(decodeChars(""));
        strings[10] = decodeString(decodeChars(""));
        strings[11] = decodeString(decodeChars(""));
        strings[12] = decodeString(decodeChars(""));
        strings[13] = decodeString(decodeChars(""));
        strings[14] = decodeString(decodeChars(""));
        strings[15] = decodeString(decodeChars(""));
        strings[16] = decodeString(decodeChars(""));
        strings[17] = decodeString(decodeChars(""));
        strings[18] = decodeString(decodeChars(""));
        strings[19] = decodeString(decodeChars(""));
        strings[20] = decodeString(decodeChars(""));
        strings[21] = decodeString(decodeChars(""));
        strings[22] = decodeString(decodeChars(""));
        strings[23] = decodeString(decodeChars(""));
        strings[24] = decodeString(decodeChars(""));
        strings[25] = decodeString(decodeChars(""));
        stringTable = strings;
        DEFAULT_CONFIG = new DocumentViewerConfiguration("", 18580, "",
                "");
    }

    /**
     * Absolute path of the converter executable, passed as an argument in every conversion
     * command.
     */
    private final File converter;
    /**
     * Holds the start and stop scripts and serves as their working directory.
     */
    private final File scriptsDir;
    private final ConfigurationFile configurationFile;
    private final Logger logger;

    /**
     * Null until actualStart restores it; every handler and createConvertCommand reads this shared
     * field.
     */
    private DocumentViewerConfiguration configuration;

    /**
     * Initializes a new instance.
     *
     */
    public DocumentViewerService(String baseDir) {
        boolean overriding = Document.toggleState;

        Assert.notNull(baseDir);
        converter = new File(baseDir, stringTable[2] + File.separator + stringTable[3]);
        scriptsDir = new File(baseDir, stringTable[4]);
        configurationFile = new ConfigurationFile(new File(baseDir));
        logger = Logger.getLogger(stringTable[1]);
        logServiceCreated();

        if (AbstractEvent.flipped) {
            Document.toggleState = !overriding;
        }
    }

    /**
     * Handles DocumentViewerConfigurationUpdateRequest.
     * If configuration file was modified, configuration is restored and its data is sent back
     */
    public synchronized void handle(DocumentViewerConfigurationUpdateRequest request, EventContext context) {
        // Reloads only when the file's timestamp differs from the last read. Errors are logged,
        // and the finally block still hands back the current, possibly unchanged configuration.
        try {
            if (configurationFile.isModified()) {
                configuration = restoreConfiguration();
            }
        }
        catch (Exception exception) {
            logErrorRestoringConfiguration(exception);
        }
        finally {
            request.setConfiguration(configuration);
        }
    }

    /**
     * Handles DocumentViewerConfigurationRequest.
     * Posts DocumentViewerConfigurationChangedEvent if new configuration presented.
     * Restarts service if neccessary.
     */
    public synchronized void handle(DocumentViewerConfigurationRequest request, EventContext context)
            throws Request.RequestException {
        DocumentViewerConfiguration oldConfiguration = configuration;
        DocumentViewerConfiguration newConfiguration = request.getConfiguration();
        try {
            // The host is trimmed, so a whitespace-only host also counts as empty. A null host
            // throws NullPointerException, which is wrapped below as a RequestException.
            if (newConfiguration.getHost().trim().length() != 0) {
                // an empty host leaves the current configuration unchanged
                configurationFile.write(newConfiguration);
                configuration = newConfiguration;
                // The event is posted even when the new configuration equals the old one; only a
                // real change triggers a restart.
                this.context.post(new DocumentViewerConfigurationChangedEvent(configuration));
                if (!oldConfiguration.equals(newConfiguration)) {
                    // A failed restart is thrown after the file and the field already hold the new
                    // values.
                    restartService();
                }
            }
        }
        catch (Exception exception) {
            throw new Request.RequestException(request, exception);
        }
    }

    /**
     * Handles DomainCreatedEvent.
     */
    public void handle(DomainCreatedEvent event, EventContext context) {
        // Every new domain routes its DocumentViewRequests to this service.
        event.getDomain().attach((Request.RequestHandler) this, DocumentViewRequest.class);
    }

    /**
     * Handles DocumentViewRequest.
     * Runs the converter to convert specified file
     * into virtual form, and then deletes the rudimentary file.
     */
    public synchronized void handle(DocumentViewRequest request, EventContext context)
            throws Request.RequestException {
        boolean overriding = Document.toggleState;

        String logicalName = request.getName();
        // The request owner serves as the virtual path that is passed to the converter.
        String virtualPath = request.getOwner();
        File dir = new File(request.getPath());
        String physicalPath = new File(dir, request.getName()).getAbsolutePath();
        // The directory is created before the checks, because canonical paths and the converter's
        // output both need it.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            // All three files must resolve canonically under dir, so a name such as "../x" fails
            // here before any process is started.
            checkInside(dir, new File(physicalPath));
            checkInside(dir, getConvertedFile(dir, logicalName));
            checkInside(dir, getRudimentaryFile(dir, logicalName));
            // A null working directory makes the process inherit the JVM's current directory.
            int exitCode = runAndWait(null, createConvertCommand(virtualPath, physicalPath));
            if (success(exitCode)) {
                File virtualFile = getConvertedFile(dir, logicalName);
                // The intermediate file is removed first, then the Document constructor checks
                // that the converted file is a regular file.
                getRudimentaryFile(dir, logicalName).delete();
                request.setDocument(new Document(logicalName, virtualFile));
            }
            else {
                // The message includes the virtual path; like every exception in this block, it
                // reaches the caller wrapped in a RequestException.
                throw new ConvertionException(String.format(stringTable[17], virtualPath));
            }
        }
        catch (Exception exception) {
            throw new Request.RequestException(request, exception);
        }

        if (overriding) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    @Override
    public String toString() {
        return stringTable[10] + converter + stringTable[11] + scriptsDir +
                stringTable[8] + configurationFile + stringTable[9] +
                configuration + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // The configuration is restored before the start script runs and before any handler is
        // attached, so handlers never see it unset after a start.
        configuration = restoreConfiguration();
        startService();
        logServiceStarted();
        attach();
    }

    @Override
    protected void actualStop() {
        // Detaching first stops new requests from arriving while the stop script runs.
        detach();
        stopService();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    /**
     * When base.read throws, the stored timestamp is not updated, so later update requests try the
     * read again. When only the port fails to parse, the timestamp is updated and later update
     * requests do not reload.
     */
    private DocumentViewerConfiguration restoreConfiguration() throws IOException {
        if (configurationFile.readAllowed()) {
            try {
                return configurationFile.read();
            }
            catch (Throwable exception) {
                logErrorRestoringConfiguration(exception);
                return DEFAULT_CONFIG;
            }
        }
        logConfigurationFileNotAvailable();
        return DEFAULT_CONFIG;
    }

    private void attach() {
        context.attach((Request.RequestHandler) this, DocumentViewerConfigurationUpdateRequest.class);
        context.attach((Request.RequestHandler) this, DocumentViewerConfigurationRequest.class);
        context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
    }

    private void detach() {
        context.detach((Request.RequestHandler) this, DocumentViewerConfigurationUpdateRequest.class);
        context.detach((Request.RequestHandler) this, DocumentViewerConfigurationRequest.class);
        context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
    }

    /**
     * Failures are logged at FINE and not propagated, so actualStart still logs and attaches.
     */
    private void startService() {
        try {
            runScript(START_SERVICE_SCRIPT);
        }
        catch (Throwable exception) {
            logErrorStartingService(exception);
        }
    }

    /**
     * Failures are logged at WARNING and not propagated, so actualStop always completes.
     */
    private void stopService() {
        try {
            runScript(STOP_SERVICE_SCRIPT);
        }
        catch (Throwable exception) {
            logErrorStoppingService(exception);
        }
    }

    /**
     * If the stop script fails, its exception propagates and the start script is not attempted.
     */
    private void restartService() throws Exception {
        runScript(STOP_SERVICE_SCRIPT);
        runScript(START_SERVICE_SCRIPT);
    }

    private void runScript(String script) throws Exception {
        // The script is resolved to a canonical path inside scriptsDir and runs with that
        // directory as its working directory; any non-zero exit becomes a plain Exception.
        String commandPath = new File(scriptsDir, script).getCanonicalPath();
        int exitCode = runAndWait(scriptsDir, commandPath);
        if (!success(exitCode)) {
            throw new Exception();
        }
    }

    /**
     * Standard error is merged into standard output, so the single pipe thread drains both
     * streams. The method blocks until the process exits, then logs the collected text and returns
     * the exit code.
     */
    private int runAndWait(File dir, String... command) throws Exception {
        Process process = new ProcessBuilder(command).
                directory(dir).
                redirectErrorStream(true).
                start();

        StringWriter buffer = new StringWriter();
        pipeProcessOutput(process, buffer);

        int exitCode = process.waitFor();
        logProcessOutput(buffer.getBuffer());
        return exitCode;
    }

    /**
     * Exit code 0 is the only value counted as success.
     */
    private boolean success(int exitCode) {
        return exitCode == 0;
    }

    private void pipeProcessOutput(Process process, Writer buffer) {
        StreamPipe pipe = new StreamPipe(new InputStreamReader(process.getInputStream()), buffer);
        pipe.start();
    }

    /**
     * A trailing separator is appended so that "/data/dir2/x" does not pass as inside "/data/dir".
     * The directory itself also fails, because its canonical path lacks that trailing separator.
     */
    private static void checkInside(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("File is outside of its directory: " + file.getName());
        }
    }

    private File getConvertedFile(File dir, String src) {
        // The converted file's name comes from the pattern in stringTable[7] applied to the
        // logical name.
        return new File(dir, String.format(stringTable[7], src));
    }

    private File getRudimentaryFile(File dir, String src) {
        // The intermediate file's name comes from the pattern in stringTable[13] applied to the
        // logical name.
        return new File(dir, String.format(stringTable[13], src));
    }

    private String[] createConvertCommand(String virtualPath, String physicalPath) {
        // Each element is a separate process argument with no shell splitting. Host, port,
        // customer id and license key are read from the configuration at call time.
        return new String[] {
                stringTable[19],
                stringTable[22],
                converter.getAbsolutePath(),
                String.format(stringTable[21], configuration.getHost(), configuration.getPort()),
                stringTable[18] + configuration.getCustomerId(),
                stringTable[24] + configuration.getLicenseKey(),
                stringTable[23] + virtualPath,
                stringTable[20] + physicalPath
        };
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, stringTable[15]);
        }
        // At CONFIG level, toString writes out every field, including the configuration file and
        // the current configuration.
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, stringTable[0]);
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, stringTable[16]);
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, stringTable[25]);
        }
    }

    private void logConfigurationFileNotAvailable() {
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, stringTable[6]);
        }
    }

    private void logErrorRestoringConfiguration(Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, stringTable[12], error);
        }
    }

    private void logErrorStartingService(Throwable error) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, stringTable[5], error);
        }
    }

    private void logErrorStoppingService(Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, stringTable[14], error);
        }
    }

    private void logProcessOutput(StringBuffer message) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, message.toString());
        }
    }

    /**
     * A daemon thread, so it never keeps the JVM alive, that copies the process output into the
     * writer. Copy errors just end the copy, and both streams are closed in every case.
     */
    private class StreamPipe extends Thread {

        private final Reader reader;
        private final Writer writer;

        public StreamPipe(Reader reader, Writer writer) {
            this.reader = new BufferedReader(reader);
            // The BufferedWriter passes text to the underlying StringWriter only when it flushes,
            // so the last part arrives only on close.
            this.writer = new BufferedWriter(writer);
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                IOTools.copy(reader, writer);
            }
            catch (Throwable exception) {
                // exit
            }
            finally {
                IOTools.close(reader);
                IOTools.close(writer);
            }
        }

    }

    /**
     * Returns the input's characters, and first XORs the character with 81 when the input is
     * exactly one character long.
     */
    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 81;
        }
        return chars;
    }

    /**
     * XORs each character in place with a value chosen by its index modulo 5 (21, 91, 82, 69, 81)
     * and returns the interned result.
     */
    private static String decodeString(char[] input) {
        for (int mutatorIndex = 0, l = input.length; l > mutatorIndex; mutatorIndex++) {
            int c;
            switch (mutatorIndex % 5) {
            case 0:
                c = 21;
                break;
            case 1:
                c = 91;
                break;
            case 2:
                c = 82;
                break;
            case 3:
                c = 69;
                break;
            default:
                c = 81;
                break;
            }
            input[mutatorIndex] = (char) (input[mutatorIndex] ^ c);
        }
        return new String(input).intern();
    }

    private static final String[] stringTable;

}
