package com.elrorio.util.io.transaction;

import java.util.logging.Logger;
import org.apache.commons.transaction.util.Jdk14Logger;

/**
 * The transaction log of a file resource manager, written to the java.util.logging logger of a name.
 */
public class JDKLogger extends Jdk14Logger {

    public JDKLogger(String name) {
        // Sends the log to the java.util.logging logger of the given name.
        super(Logger.getLogger(name));
    }
}
