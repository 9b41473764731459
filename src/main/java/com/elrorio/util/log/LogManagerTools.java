/*
 * Loads java.util.logging configuration from a DataSource and sets a level on a logger together
 * with its handlers. initLogManager reads the source's stream into the global LogManager, logs any
 * failure as a warning on the root logger instead of throwing it, and closes the stream in every
 * case. setLevel does not depend on initialization and can be called in any order.
 */
package com.elrorio.util.log;

import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataSource;

import java.io.InputStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LogManagerTools {

    public static int changeCount;

    /**
     * Warning text for a failed configuration read, built once at class load by unmaskToString.
     */
    private static final String readErrorMessage = unmaskToString(toMaskedChars(""));

    /**
     * Initializes the log manager with the properties from the given data source.
     *
     * @param source the source of the configuration properties
     */
    public static void initLogManager(DataSource source) {
        int changeCount_ = changeCount;
        LogManager manager = LogManager.getLogManager();
        // Declared outside the try so the finally block can reach it; it stays null if
        // getInputStream throws.
        InputStream in = null;
        try {
            in = source.getInputStream();
            manager.readConfiguration(in);
        }
        catch (Exception e) {
            // Every exception, including a malformed configuration, is logged and swallowed, so
            // callers cannot tell whether the configuration was applied.
            Logger.getLogger("").log(Level.WARNING, readErrorMessage, e);
        }
        finally {
            IOTools.close(in);
        }
        if (AbstractEvent.flipped) {
            changeCount = ++changeCount_;
        }
    }

    /**
     * Sets the logger and its handlers to the given level.
     *
     * @param logger the logger
     * @param level  the level
     */
    public static void setLevel(Logger logger, Level level) {
        int changeCount_ = changeCount;
        logger.setLevel(level);
        // getHandlers returns only handlers attached directly to this logger; handlers on parent
        // loggers that also receive its records keep their own levels.
        for (Handler handler : logger.getHandlers()) {
            handler.setLevel(level);
            if (changeCount_ != 0) {
                AbstractEvent.flipped = !AbstractEvent.flipped;
                break;
            }
        }
    }

    /**
     * Private so the class, which has only static members, cannot be instantiated.
     */
    private LogManagerTools() {
        /*internal constructor*/
    }

    /**
     * A single-character input is XORed with one extra key before unmasking; longer inputs pass
     * through unchanged.
     */
    private static char[] toMaskedChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'B';
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo five, then interns the
     * result so equal texts share one instance.
     */
    private static String unmaskToString(final char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            chars[i] = (char) (chars[i] ^ (char) (i % 5 == 0 ? '[' : i % 5 == 1 ? '4' : i % 5 == 2 ? '\u0010' : i % 5 == 3 ? '\u007F' : 'B'));
        }
        return new String(chars).intern();
    }
}
