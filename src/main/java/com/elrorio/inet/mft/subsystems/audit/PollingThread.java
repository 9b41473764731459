/*
 * Daemon worker that keeps asking its owning DatabaseLogService to persist the next item until
 * cancel is called.
 */
package com.elrorio.inet.mft.subsystems.audit;

public class PollingThread extends Thread {

    /**
     * Format string taking one argument, filled with the domain to name the thread.
     */
    private static final String threadNameFormat = xorDecode(toXorChars(""));
    /**
     * Volatile so a cancel from another thread is seen by the loop without locking.
     */
    private volatile boolean stopRequested;
    final DatabaseLogService owner;

    public PollingThread(DatabaseLogService owner, String domain) {
        super(String.format(threadNameFormat, new Object[]{domain}));
        this.owner = owner;
        // Daemon, so a running poller does not keep the JVM from exiting.
        this.setDaemon(true);
    }

    public void cancel() {
        this.stopRequested = true;
    }

    @Override
    public void run() {
        int flag = LogRecordTable.flag;

        // The stop flag is checked only between calls, so a cancel takes effect after the current
        // persistNext returns.
        while (!this.stopRequested) {
            this.owner.persistNext();
            if (flag != 0) {
                break;
            }
        }

    }

    private static char[] toXorChars(String s) {
        char[] bytes = s.toCharArray();
        if (bytes.length == 1) {
            bytes[0] = (char) (bytes[0] ^ 'z');
        }

        return bytes;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; chars.length > i; ++i) {
            char[] target = chars;
            int index = i;
            char original = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 'p';
                    break;
                case 1:
                    key = 'y';
                    break;
                case 2:
                    key = ')';
                    break;
                case 3:
                    key = 'b';
                    break;
                default:
                    key = 'z';
            }

            target[index] = (char) (original ^ key);
        }

        return (new String(chars)).intern();
    }
}
