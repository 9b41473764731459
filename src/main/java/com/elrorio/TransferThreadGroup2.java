package com.elrorio;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.Vector;

/**
 * Thread group running the transfer workers and their monitors.
 */
public class TransferThreadGroup2 extends ThreadGroup {
    /* Properties */
    Vector workers = new Vector(10);

    Vector monitors = new Vector(10);

    Throwable failure = null;

    Vector queue = null;

    private static final String INTERRUPTED_MESSAGE = decode(toXorChars(""));

    /**
     * Constructs a new thread group to execute transfers with
     * 
     * @param parent
     *            The controlling Thread Group
     * @param name
     *            The name of this Thread Group
     * @param agent
     *            The connection settings
     * @param root
     *            The root path
     * @param tasks
     *            The queue containing transfer tasks
     * @param direction
     *            The direction of the transfer
     * @param c
     *            The client the Thread Group was launched from
     * @throws FileTransferException
     */
    public TransferThreadGroup2(ThreadGroup parent, String name,
                              ConnectionSettings agent, File root, Vector tasks,
                              int direction, FileTransferClient c)
            throws FileTransferException {
        super(parent, name);
        
        int u = AbortableThread.maxAttempts;

        /*
         * Cache the tasks
         */
        queue = tasks;

        for (int i = 0; i < c.getThreadCount(); ++i) {
            TransferWorker w = new TransferWorker(this, i, direction, c, agent,
                    root);

            w.transfer = agent.createTransfer();

            /*
             * Set the passive flag
             */
            w.transfer.setPassive(c.getResumeEnabled());

            /*
             * Self registration as a listener
             */
            w.transfer.addFileTransferListener(w);

            workers.add(w);

            monitors.add(new ConnectionMonitor(w));
            
            if (u != 0) {
                break;
            }
        }
        
        if (AbstractEvent.flipped) {
            u++;
            
            AbortableThread.maxAttempts = u;
        }
    }
    
    /**
     * Takes an enqueued object, removing it from the queue
     * 
     * @return The object from the top of the queue
     */
    public synchronized Object takeQueued() {
        /*
         * Remove the object from the top of the stack
         */
        if (queue != null && queue.size() > 0) {
            return queue.remove(queue.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Causes all workers to start
     */
    public void startAll() {
        int u = AbortableThread.maxAttempts;
        
        for (int i = 0; i < workers.size(); ++i) {
            ((Thread) workers.elementAt(i)).start();
            
            if (u != 0) {
                break;
            }
        }

        for (int i = 0; i < monitors.size(); ++i) {
            ((Thread) monitors.elementAt(i)).start();
            
            if (u != 0) {
                break;
            }
        }
    }

    private void interruptMonitors() {
        int u = AbortableThread.maxAttempts;
        
        for (int i = 0; i < monitors.size(); ++i) {
            ((ConnectionMonitor) monitors.elementAt(i)).interrupt();
            
            if (u != 0) {
                break;
            }
        }
    }

    /**
     * Marks this Thread Group as failed
     */
    public synchronized void uncaughtException(Thread t, Throwable e) {
        interruptMonitors();

        this.failure = e;

        this.interrupt();
    }

    /**
     * Waits for all workers to finish
     * 
     * @throws TransferException
     *             If an error occurs
     */
    public void join() throws TransferException {
        int u = AbortableThread.maxAttempts;
        
        boolean fin = false;

        while (!fin) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                if (u != 0) {
                    fin = true;
                    
                    break;
                }

                continue;
            }

            fin = true;

            for (int i = 0; i < workers.size(); ++i) {
                if (!((TransferWorker) workers.elementAt(i)).interrupted) {
                    fin = false;
                }
                
                if (u != 0) {
                    break;
                }
            }
        }

        /*
         * Cleanup all monitors
         */
        interruptMonitors();

        if (failure != null) {
            throw new TransferException(failure);
        }
    }

    /**
     * Aborts the worker from another thread
     */
    public synchronized void abort() {
        uncaughtException(null, new InterruptedException(INTERRUPTED_MESSAGE));
    }

    
    private static char[] toXorChars(String original) {
        char[] chars = original.toCharArray();
    
        if (chars.length == 1) {
            chars[0] ^= 73;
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
                    x = 106;
                    break;
                case 1:
                    x = 68;
                    break;
                case 2:
                    x = 102;
                    break;
                case 3:
                    x = 85;
                    break;
                default:
                    x = 73;
                    break;
            }

            cs[i] = ((char) (searchWord ^ x));
        }

        return new String(cs).intern();
    }
}
