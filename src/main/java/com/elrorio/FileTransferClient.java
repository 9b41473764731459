package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.event.EventListenerList;

/**
 * Client capable of downloading and uploading files using a pool of worker
 * threads, notifying registered listeners and logging its activity.
 */
public class FileTransferClient {

    /**
     * 
     * Log level: off
     */
    public static final int LEVEL_OFF = 0;

    /**
     * 
     * Log level: info
     */
    public static final int LEVEL_INFO = 1;

    /**
     * 
     * Log level: debug
     */
    public static final int LEVEL_DEBUG = 2;

    /**
     * 
     * Security value: none
     */
    public static final int SECURITY_NONE = 0;

    /**
     * 
     * Security value: tls
     */
    public static final int SECURITY_TLS = 1;

    /**
     * 
     * Security value: implicit
     */
    public static final int SECURITY_IMPLICIT = 2;

    /**
     * The working directory
     */
    private String workingDirectory = null;

    /**
     * The local directory
     */
    private String localDirectory = null;

    /**
     * The remote directory
     */
    private String remoteDirectory = null;

    /**
     *  Whether log messages are written to the output
     */
    boolean debug = false;

    /**
     *  The log output, can be set to null
     */
    PrintStream output = System.out;

    /**
     * Set to true to log transfer messages
     */
    private boolean logEnabled = true;

    /**
     * The passive mode flag
     */
    private boolean passive = false;

    /**
     * The timeout value
     */
    private int timeout = 3;

    /**
     * The mode in which to run
     */
    private int mode = 2;

    /**
     * The number of threads for the worker thread group
     */
    private int threadCount = 1;

    /**
     * The verbosity level
     */
    private int verbosity = LEVEL_OFF;

    /**
     * The listeners to the event
     */
    private EventListenerList listeners = new EventListenerList();

    /**
     * The flag indicating the user wants to attempt to resume
     */
    private boolean resumeEnabled = true;

    /**
     * The thread to execute the transfer with
     */
    private FileTransferThread worker = null;

    /**
     * The controller of the thread
     */
    private TransferThreadGroup controller = null;

    /**
     * Starts a transfer and waits for it
     * 
     * @param agent
     *            The connection settings
     * @param dir
     *            The local directory
     * @param direction
     *            The direction of the transfer
     * @throws TransferException
     *             If an error occurs
     */
    private void startTransfer(ConnectionSettings agent, File dir, int direction)
            throws TransferException {
        /*
         * Create the thread to execute in
         */
        this.controller = new TransferThreadGroup();

        this.worker = new FileTransferThread(controller, this, agent,
                dir, direction);

        controller.setWorker(worker);

        worker.start();

        controller.waitForWorker();
        
    }

    /**
     * Performs data transfer
     * 
     * @param dir
     *            The local directory to populate
     * @param agent
     *            The connection settings
     * @throws TransferException TYPE
     *             If an error occurs
     */
    public void download(File dir, ConnectionSettings agent)
            throws TransferException {
        /*
         * Recursively execute download
         */
        startTransfer(agent, dir, TransferTask.DIRECTION_DOWNLOAD);
    }

    /**
     * Performs data transfer
     * 
     * @param agent
     *            The connection settings
     * @param dir
     *            The local directory
     * @throws TransferException TYPE
     *            If an error occurs
     */
    public void upload(ConnectionSettings agent, File dir)
            throws TransferException {
        /*
         * Run the tasks
         */
        startTransfer(agent, dir, TransferTask.DIRECTION_UPLOAD);
    }

    /**
     * Fires notice to listeners
     * 
     * @param pair
     *            The object containing the information
     * @see TransferListener#onSessionEvent(NamePair)
     */
    public synchronized void fireSessionEvent(NamePair pair) {
        boolean flag = FileTransferClient.traceEnabled;
        
        /*
         * Log the event
         */
        log(STRINGS[2]);

        /*
         * Notify all listeners
         */
        Object[] allListeners = listeners.getListeners(TransferListener.class);

        for (int i = 0; i < allListeners.length; ++i) {
            /*
             * Transmit the files to the listener
             */
            ((TransferListener) allListeners[i]).onSessionEvent(pair);
            
            if (flag) {
                break;
            }
        }
    }

    /**
     * Fires to listeners
     * 
     * @param event
     *            The object containing the information
     * @see TransferListener#transfer(TransferTask)
     */
    public synchronized void fireTransferEvent(TransferTask event) {
        boolean flag = FileTransferClient.traceEnabled;
        
        /*
         * Log the event
         */
        boolean upload = event.getDirection() == TransferTask.DIRECTION_UPLOAD;

        if (upload) {
            log(STRINGS[17] + event.getSource()
                          + STRINGS[15]
                          + event.getDestination());
        }

        if (!upload || flag) {
            log(STRINGS[16] + event.getSource()
                           + STRINGS[15]
                           + event.getDestination());
        }

        /*
         * Notify all listeners
         */
        Object[] allListeners = listeners.getListeners(TransferListener.class);

        for (int i = 0; i < allListeners.length; ++i) {
            /*
             * Transmit the files to the listener
             */
            ((TransferListener) allListeners[i]).transfer(event);
            
            if (flag) {
                break;
            }
        }
    }

    /**
     * Logs a file entry
     * 
     * @param entry
     *            The entry to log
     */
    public synchronized void fireFileEntryEvent(FileEntry2 entry) {
        /*
         * Log the event
         */
        if (entry.getType() == 0) {
            log(STRINGS[5]
                              + entry.getSize()
                              + STRINGS[9]
                              + entry.getModified()
                              + STRINGS[6]
                              + entry.getPath()
                              + STRINGS[8]
                              + entry.getName());
                
            if (!traceEnabled) {
                return;
            }
        }

        log(STRINGS[4] + entry.getSize()
                       + STRINGS[9]
                       + entry.getModified()
                       + STRINGS[6]
                       + entry.getName()
                       + STRINGS[7]
                       + entry.getPath());
        
    }

    /**
     * Fire It
     * 
     * @param error
     *            The object containing the information
     */
    public synchronized void fireConnectionEvent(FilePath error) {
        boolean flag = FileTransferClient.traceEnabled;
        
        log(STRINGS[18] + error.getPath());

        /*
         * Notify all listeners
         */
        Object[] allListeners = listeners.getListeners(TransferListener.class);

        for (int i = 0; i < allListeners.length; ++i) {
            /*
             * Transmit the files to the listener
             */
            ((TransferListener) allListeners[i]).onErrorEvent(error);
            
            if (flag) {
                break;
            }
        }
    }

    /**
     * Fire It
     * 
     * @param elapsed
     *            The elapsed time info
     */
    public synchronized void fireElapsedEvent(TransferFileInfo elapsed) {
        boolean flag = FileTransferClient.traceEnabled;
        
        /*
         * Log the event
         */
        long hrs = 60;

        long min = 60000;

        long sec = 1000;

        long hours = elapsed.getTimestamp() / (min * hrs);

        long minutes = elapsed.getTimestamp() / min - hours * hrs;

        long seconds = elapsed.getTimestamp() / sec - minutes * hrs - hours
                * hrs * hrs;

        log(STRINGS[12] + hours
                    + STRINGS[13]
                    + minutes
                    + STRINGS[11]
                    + seconds
                    + STRINGS[10]);

        /*
         * Notify all listeners
         */
        Object[] allListeners = listeners.getListeners(TransferListener.class);

        for (int i = 0; i < allListeners.length; ++i) {
            /*
             * Transmit the files to the listener
             */
            ((TransferListener) allListeners[i]).onTransferInfo(elapsed);
            
            if (flag) {
                AbstractEvent.flipped = !AbstractEvent.flipped;
                break;
            }
        }
    }

    /**
     * Fire It
     * 
     * @param evt
     *            The worker event
     */
    public void fireNoticeEvent(WorkerEvent evt) {
        boolean flag = FileTransferClient.traceEnabled;
        
        /*
         * Notify all listeners
         */
        Object[] allListeners = listeners.getListeners(TransferListener.class);

        for (int i = 0; i < allListeners.length; ++i) {
            /*
             * Transmit the files to the listener
             */
            ((TransferListener) allListeners[i]).onWorkerEvent(evt);
            
            if (flag) {
                break;
            }
        }
    }

    /**
     * Logs message
     * 
     * @param s
     *            The message to log
     */
    public synchronized void log(String s) {
        /*
         * Pipe the message to the output stream
         */
        if (this.getDebug() && output != null) {
            output.print(SimpleDateFormat.getDateTimeInstance()
                                         .format(
                                                 new Date(
                                                         System
                                                                 .currentTimeMillis())));

            output.print(" ");

            output.println(s);
        }
    }

    /**
     * 
     * Sets the resume enabled flag
     * 
     * @param b
     *            The resume enabled flag
     * 
     */
    public void setResumeEnabled(boolean b) {
        this.resumeEnabled = b;
    }

    /**
     * 
     * Gets the resume enabled flag
     * 
     */
    public boolean getResumeEnabled() {
        return this.resumeEnabled;
    }

    /**
     * Sets the working directory
     * 
     * @param workingDirectory
     *            The working directory to set
     */
    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    /**
     * Gets the working directory
     * 
     * @return workingDirectory The working directory
     */
    public String getWorkingDirectory() {
        return this.workingDirectory;
    }

    /**
     * Sets the local directory
     * 
     * @param d
     *            The local directory to set
     */
    public void setLocalDirectory(String d) {
        this.localDirectory = d;
    }

    /**
     * Gets the local directory
     * 
     * @return The local directory
     */
    public String getLocalDirectory() {
        return this.localDirectory;
    }

    /**
     * Sets the debug to true will send output to output stream, false will
     * turn off log
     * 
     * @param b
     *            True to enable log, false otherwise
     */
    public void setDebug(boolean b) {
        this.debug = b;
    }

    /**
     * Returns value of debug member
     * 
     * @return True is log is enabled, false otherwise
     */
    public boolean getDebug() {
        return this.debug;
    }

    /**
     * Sets output stream to which to send log messages
     * 
     * @param out
     *            The stream to which to send log messages, can be null
     */
    public void setOutput(PrintStream out) {
        this.output = out;
    }

    /**
     * Returns value of output stream to which to send log messages
     * 
     * @return The stream to which to send log messages, if null no messages
     *         are sent to output stream
     */
    public PrintStream getOutput() {
        return this.output;
    }

    /**
     * Sets logging enabled or disabled
     * 
     * @param e
     *            True to log transfer messages, false otherwise
     */
    public void setLogEnabled(boolean e) {
        this.logEnabled = e;
    }

    /**
     * Indicates if transfer messages are to be logged
     * 
     * @return True if transfer messages are to be logged
     */
    public boolean getLogEnabled() {
        return this.logEnabled;
    }

    /**
     * Sets passive mode
     * 
     * @param passive
     *            The passive value to set
     */
    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    /**
     * Gets passive mode
     * 
     * @return The passive mode
     */
    public boolean getPassive() {
        return this.passive;
    }

    /**
     * Sets time out value
     * 
     * @param timeout
     *            The time out value (default is 3)
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Gets time out value
     * 
     * @return The time out value (default is 3)
     */
    public int getTimeout() {
        return this.timeout;
    }

    /**
     * Sets the remote directory
     * 
     * @param d
     *            The remote directory to set
     */
    public void setRemoteDirectory(String d) {
        this.remoteDirectory = d;
    }

    /**
     * Gets the remote directory
     * 
     * @return The remote directory
     */
    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    /**
     * Sets the mode
     * 
     * @param mirrorMode
     *            The mode to set
     */
    public void setMode(int mirrorMode) {
        /*
         * Make sure mode is not out of range
         */
        if (mirrorMode == 2
                || mirrorMode == 1
                || mirrorMode == 0) {
            /*
             * Set the mode
             */
            this.mode = mirrorMode;
        } else {
            /*
             * Throw an exception because the mode is out of range
             */
            throw new TransferException2(this, STRINGS[0] + mirrorMode + STRINGS[1]);
        }
    }

    /**
     * Gets the mode
     * 
     * @return mirrorMode The mode
     */
    public int getMode() {
        return this.mode;
    }

    /**
     * Sets the number of threads
     * 
     * @param threadCount
     *            The number of threads to set
     */
    public void setThreadCount(int threadCount) {
        boolean flag = FileTransferClient.traceEnabled;
        
        /*
         * Make sure the thread count is not out of range
         */
        if (threadCount > 0 && threadCount < 11) {
            /*
             * Set the number of threads
             */
            this.threadCount = threadCount;
            
            if (!flag) {
                return;
            }
        }

        /*
         * Throw an exception because the thread pool size is invalid
         */
        throw new TransferException2(this, STRINGS[14] + threadCount
                      + STRINGS[1]);
    }

    /**
     * Gets the thread pool size
     * 
     * @return The number of threads in the thread pool
     */
    public int getThreadCount() {
        return this.threadCount;
    }

    /**
     * Sets the verbosity
     * 
     * @param v
     *            The verbosity value to set
     */
    public void setVerbosity(int v) {
        /*
         * Make sure verbosity is not out of range
         */
        if (v == LEVEL_INFO || v == LEVEL_OFF || v == LEVEL_DEBUG) {
            /*
             * Set the default verbosity
             */
            this.verbosity = v;
        } else {
            /*
             * Throw an exception because the verbosity is out of range
             */
            throw new TransferException2(this, STRINGS[3] + v
                          + STRINGS[1]);
        }
    }

    /**
     * Gets the default verbosity
     * 
     * @return The default verbosity value
     */
    public int getVerbosity() {
        return this.verbosity;
    }

    /**
     * Cancels the data transfer by interrupting the controller.
     */
    public void cancel() {
        /*
         * Stop the thread
         */
        if (controller != null) {
            controller.interrupt();
        }
    }

    /**
     * Adds the specified listener to receive notifications
     * 
     * @param l
     *            The listener
     */
    public void addListener(TransferListener l) {
        listeners.add(TransferListener.class, l);
    }

    /**
     * Removes a listener
     * 
     * @param l
     *            The listener to remove
     */
    public void removeListener(TransferListener l) {
        listeners.remove(TransferListener.class, l);
    }

    private static final String STRINGS0[] = { decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")) };
    private static final String STRINGS[];
    static {
        STRINGS = STRINGS0;
    }
    
    private static char[] toXorChars(String original) {
        char[] chars = original.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 84;
        }

        return chars;
    }

    

    private static String decode(char[] chars) {
        int m = chars.length;
        char[] cs = chars;

        for (int i = 0; m > i; i++) {
            char searchWord = cs[i];
            int x;

            switch (i % 5) {
                case 0:
                    x = 2;
                    break;
                case 1:
                    x = 55;
                    break;
                case 2:
                    x = 29;
                    break;
                case 3:
                    x = 6;
                    break;
                default:
                    x = 84;
                    break;
            }

            cs[i] = ((char) (searchWord ^ x));
        }

        return new String(cs).intern();
    }

    
    /**
     * Shared flag
     */
    public static boolean traceEnabled;
}
