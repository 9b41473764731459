package com.elrorio;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.event.AbstractEvent;

/**
 * Represents a single transfer task.
 */
public class TransferTask {

    /**
     * 
     * Transfer is a download
     */
    public static final int DIRECTION_DOWNLOAD = 0;

    /**
     * 
     * Transfer is an upload
     */
    public static final int DIRECTION_UPLOAD = 1;

    /**
     * 
     * The source path
     */
    private String source;

    /**
     * 
     * The destination path
     */
    private String destination;

    /**
     * 
     * The direction of the file: 0 == get, 1 == put
     */
    private int direction;

    /**
     * 
     * The port
     */
    private int port;

    /**
     * 
     * The queue priority
     */
    private int priority;

    /**
     * 
     * The offset
     */
    private long offset;

    /**
     * 
     * The file length
     */
    private long length;

    /**
     * 
     * The file transfer
     */
    private FileTransfer transfer;

    /**
     * Constructs a task with port and priority set to -1
     * 
     * @param source
     *            The source path
     * @param destination
     *            The destination path
     * @param direction
     *            The direction of the transfer
     */
    public TransferTask(String source, String destination, int direction) {
        /*
         * Call the alternate constructor
         */
        this(source, destination, direction, -1, -1);
    }

    /**
     * Constructs a task
     * 
     * @param source
     *            The source path
     * @param destination
     *            The destination path
     * @param direction
     *            The direction of the transfer
     * @param port
     *            The port
     * @param priority
     *            The priority of the task
     */
    public TransferTask(String source, String destination, int direction,
                        int port, int priority) {
        /*
         * Normalise the path
         */
        this.source = PathUtils.normalizePath(source);

        this.destination = PathUtils.normalizePath(destination);

        this.direction = direction;

        this.port = port;

        this.priority = priority;
    }

    /**
     * Constructs a task
     * 
     * @param src
     *            The source path
     * @param dest
     *            The destination path
     * @param dir
     *            The direction of the transfer
     * @param port
     *            The port
     * @param priority
     *            The priority of the task
     * @param offset
     *            The amount transferred
     * @param length
     *            The total size of the transfer
     * @param transfer
     *            The file transfer
     */
    public TransferTask(String src, String dest, int dir, int port,
                        int priority, long offset, long length,
                        FileTransfer transfer) {
        boolean flag = NoOpTransferListener.enabled;
        
        this.source = PathUtils.normalizePath(src);

        this.destination = PathUtils.normalizePath(dest);

        this.direction = dir;

        this.port = port;

        this.priority = priority;

        this.offset = offset;

        this.length = length;

        this.transfer = transfer;
        
        if (flag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * Gets the source path
     * 
     * @return The source path
     */
    public String getSource() {
        return this.source;
    }

    /**
     * Gets the destination path
     * 
     * @return The destination path
     */
    public String getDestination() {
        return this.destination;
    }

    /**
     * Gets the file transfer
     * 
     * @return The file transfer
     */
    public FileTransfer getTransfer() {
        return this.transfer;
    }

    /**
     * Gets the direction of the file
     * 
     * @return The direction of the file
     */
    public int getDirection() {
        return this.direction;
    }

    /**
     * Gets the port
     * 
     * @return The port
     */
    public int getPort() {
        return this.port;
    }

    /**
     * Gets the priority
     * 
     * @return The priority
     */
    public int getPriority() {
        return this.priority;
    }

    /**
     * Gets the string representation of this object
     * 
     * @return The string representation of this object
     * @see Object#toString()
     */
    public String toString() {
        return STRINGS[4] + this.source + 
               STRINGS[1] + this.destination + STRINGS[0] + 
               (direction == DIRECTION_UPLOAD ? STRINGS[3] : STRINGS[2] + port);
    }

    /**
     * Gets the offset
     * 
     * @return The offset amount transferred
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Sets the offset
     *
     * @param offset The offset amount transferred
     */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * Gets the total length
     * 
     * @return The total length
     */
    public long getLength() {
        return length;
    }

    /**
     * Sets the length
     *
     * @param length The total length
     */
    public void setLength(long length) {
        this.length = length;
    }

    private static final String STRINGS0[] = { decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")) };
    private static final String STRINGS[];
    static {
        STRINGS = STRINGS0;
    }
   
    private static char[] toXorChars(String original) {
        char[] chars = original.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 67;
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
                    x = 29;
                    break;
                case 1:
                    x = 119;
                    break;
                case 2:
                    x = 60;
                    break;
                case 3:
                    x = 75;
                    break;
                default:
                    x = 67;
                    break;
            }

            cs[i] = ((char) (searchWord ^ x));
        }

        return new String(cs).intern();
    }
}
