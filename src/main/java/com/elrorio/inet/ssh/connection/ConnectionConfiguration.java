/*
 * Holds logger settings, with the level off and output to standard out by default, and builds an
 * SshLogger from their current values on request; both setters reject null.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;

public class ConnectionConfiguration {

    private volatile Logger.Level loggerLevel = Logger.Level.OFF;
    private volatile PrintStream loggerStream = System.out;

    public Logger.Level getLoggerLevel() {
        return loggerLevel;
    }

    public void setLoggerLevel(Logger.Level loggerLevel) {
        Assert.notNull(loggerLevel);
        this.loggerLevel = loggerLevel;
    }

    public PrintStream getLoggerStream() {
        return loggerStream;
    }

    public void setLoggerStream(PrintStream loggerStream) {
        Assert.notNull(loggerStream);
        this.loggerStream = loggerStream;
    }

    /**
     * Each volatile field is read separately, so a setter running meanwhile on another thread can
     * pair a new level with the old stream.
     */
    public SshLogger createLogger() {
        return new SshLogger(loggerLevel, loggerStream);
    }
}
