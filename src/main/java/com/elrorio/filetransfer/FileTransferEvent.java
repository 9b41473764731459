package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * An event of a file transfer session, handed to each <code>FileTransferListener</code> through
 * <code>accept</code>, whatever the protocol.
 */
public abstract class FileTransferEvent extends EventObject {
    /**
     * These flags are static, so setting one affects every session in the JVM. With shortCircuit
     * set, FtpTransfer stops dispatch after the first listener.
     */
    public static boolean shortCircuit;
    public static boolean singlePass;
    public static boolean flipped;

    /**
     * EventObject rejects a null source, so every event needs a non-null source.
     */
    public FileTransferEvent(Object source) {
        super(source);
    }

    /**
     * Calls the listener's method for this kind of event.
     */
    public abstract void accept(FileTransferListener listener);
}
