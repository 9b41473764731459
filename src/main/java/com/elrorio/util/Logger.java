package com.elrorio.util;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A protocol debug log written to a stream: a message is written when its level is at or above the
 * logger's level; {@link Level#OFF} writes nothing. Each line may start with a timestamp and the level.
 */
public class Logger {

    public enum Level {
        FINE, INFO, ERROR, OFF
    }

    /**
     * These are volatile so setter changes from other threads are seen by log().
     */
    private volatile Level level;
    private final PrintStream stream;
    private volatile boolean showTimestamp = true;
    private volatile boolean showLevel = true;

    public Logger(Level level, PrintStream stream) {
        Assert.notNull(level);
        Assert.notNull(stream);
        this.level = level;
        this.stream = stream;
    }

    public Logger(PrintStream stream) {
        this(Level.INFO, stream);
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        Assert.notNull(level);
        this.level = level;
    }

    public PrintStream getStream() {
        return stream;
    }

    public void setShowTimestamp(boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    public void setShowLevel(boolean showLevel) {
        this.showLevel = showLevel;
    }

    public void fine(String message) {
        log(Level.FINE, message, null);
    }

    public void info(String message) {
        log(Level.INFO, message, null);
    }

    public void error(Throwable error) {
        log(Level.ERROR, String.valueOf(error), error);
    }

    public void error(String message, Throwable error) {
        log(Level.ERROR, message, error);
    }

    /** Flushes the stream; the standard streams stay open, another stream is closed. */
    public void close() {
        // The standard streams are shared by the whole program, so closing them would stop all
        // later output.
        if (stream == System.out || stream == System.err) {
            stream.flush();
        } else {
            stream.close();
        }
    }

    /**
     * This is synchronized so the line and stack trace of one call are not mixed with another
     * call's output on this logger.
     */
    protected synchronized void log(Level messageLevel, String message, Throwable error) {
        // Levels compare by declaration order FINE < INFO < ERROR < OFF. At INFO, INFO and ERROR
        // are written and FINE is not.
        if (level == Level.OFF || messageLevel.compareTo(level) < 0) {
            return;
        }
        StringBuilder line = new StringBuilder();
        if (showTimestamp) {
            line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())).append(' ');
        }
        if (showLevel) {
            line.append(messageLevel).append(' ');
        }
        stream.println(line.append(message));
        if (error != null) {
            error.printStackTrace(stream);
        }
    }
}
