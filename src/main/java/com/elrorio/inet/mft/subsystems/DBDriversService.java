/*
 * Keeps the list of driver class names, loaded from a DataFile when the service starts, and
 * answers two event requests: StringArrayRequest receives the current list and StringArrayRequest2
 * replaces it. A replacement must pass a Class.forName check on every name before it is written to
 * the file, stored and announced with a DBDriversChangedEvent posted to the service context. Start
 * loads and checks before attaching the request listeners, and stop detaches them, so the handlers
 * are reached only between start and stop.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.StringArrayRequest;
import com.elrorio.inet.mft.StringArrayRequest2;
import com.elrorio.inet.mft.StringArrayRequestHandler;
import com.elrorio.inet.mft.events.DBDriversChangedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBDriversService extends AbstractService<EventContext> implements StringArrayRequestHandler {

    /**
     * Log texts and the logger name, built once at class initialization; index 4 names the logger,
     * 5 and 6 frame toString, 8 prefixes a driver name, the rest are lifecycle and failure
     * messages.
     */
    private static final String[] messages = new String[] {
            unscrambleString(DBDriversService.toScrambledChars("")),
            unscrambleString(DBDriversService.toScrambledChars("")),
            unscrambleString(DBDriversService.toScrambledChars("")),
            unscrambleString(DBDriversService.toScrambledChars("")),
            unscrambleString(DBDriversService.toScrambledChars("")),
            unscrambleString(DBDriversService.toScrambledChars("")),
            unscrambleString(DBDriversService.toScrambledChars("")),
            unscrambleString(DBDriversService.toScrambledChars("")),
            unscrambleString(DBDriversService.toScrambledChars("")),
            unscrambleString(DBDriversService.toScrambledChars("")) };

    private final DataFile<String[]> driversFile;
    private final Logger logger;

    /**
     * Null until actualStart runs, then the last loaded or accepted list.
     */
    private String[] drivers;

    public DBDriversService(DataFile<String[]> driversFile) {
        Assert.notNull(driversFile);

        this.driversFile = driversFile;

        logger = Logger.getLogger(messages[4]);
        // At this point toString reports drivers as null, since loading happens only on start.
        logInitialization();
    }


    @Override
    public synchronized void handle(StringArrayRequest request, EventContext context) {
        // Hands over the stored array itself; the lock keeps this from interleaving with a
        // replacement.
        request.setValues(drivers);
    }

    @Override
    public synchronized void handle(StringArrayRequest2 request, EventContext context) throws Request.RequestException {
        String[] newDrivers = request.getValues();

        try {
            // With false, the first class that cannot be loaded aborts the request before anything
            // is saved or changed; a null array also fails here with a NullPointerException,
            // wrapped like any other failure.
            checkDrivers(newDrivers, false);
            // Write failures are only logged, so the list is still accepted and announced when the
            // file could not be written.
            saveDrivers(newDrivers);

            drivers = newDrivers;
            this.context.post(new DBDriversChangedEvent(drivers));
        } catch (Exception e) {
            // Every failure reaches the requester as a RequestException carrying the request and
            // its cause.
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    public String toString() {
        return messages[5] + driversFile + messages[6] + (drivers == null ? null : Arrays.asList(drivers)) + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // A read failure yields an empty list, so start goes on with no drivers.
        drivers = loadDrivers();

        // With true, unloadable classes are only logged, so a stale entry in the file does not
        // stop the service.
        checkDrivers(drivers, true);

        logStart();
        attachListeners();
    }

    @Override
    protected void actualStop() {
        detachListeners();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }

    private void attachListeners() {
        context.attach(this, StringArrayRequest.class);
        context.attach(this, StringArrayRequest2.class);
    }

    private void detachListeners() {
        context.detach(this, StringArrayRequest.class);
        context.detach(this, StringArrayRequest2.class);
    }

    private String[] loadDrivers() {
        String[] loadedDrivers;

        try {
            loadedDrivers = driversFile.read();
        } catch (Exception e) {
            loadedDrivers = new String[0];
            logLoadFailure(e);
        }

        return loadedDrivers;
    }

    private void saveDrivers(String[] drivers) throws Exception {
        try {
            driversFile.write(drivers);
        } catch (Exception e) {
            logSaveFailure(e);
        }
    }

    private void checkDrivers(String[] drivers, boolean all) throws Exception {
        for (String driver : drivers) {
            checkDriver(driver, all);
        }
    }

    private void checkDriver(String driver, boolean fail) throws Exception {
        try {
            // Loading and initializing the named class through the caller's class loader is the
            // whole check.
            Class.forName(driver);
        } catch (Exception e) {
            logDriverLoadFailure(driver, e);
            // When fail is true the failure ends at the log entry; only false rethrows it.
            if (!fail) {
                throw e;
            }
        }
    }

    private void logInitialization() {
        // Each log helper tests the level first, so toString and message concatenation run only
        // when the record would be written.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[9]);
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logDriverLoadFailure(String driver, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, messages[8] + driver, e);
        }
    }

    private void logStart() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[0]);
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[2]);
        }
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, messages[1]);
        }
    }

    private void logLoadFailure(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, messages[3], e);
        }
    }

    private void logSaveFailure(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, messages[7], e);
        }
    }

    // Short strings get their first character pre-masked before the XOR pass
    private static char[] toScrambledChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            final char p = chars[0];
            chars[0] = (char) (p ^ 49);
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String unscrambleString(final char[] chars) {
        // Changes the given array in place and picks the mask from the index modulo 5, so index 7
        // uses the case 2 value; intern returns the pooled instance.
        for (int i = 0, l = chars.length; i < l; ++i) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 31;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 82;
                    break;
                default:
                    mask = 49;
                    break;
            }
            final char p = chars[i];
            chars[i] = (char) (p ^ mask);
        }
        return new String(chars).intern();
    }
}
