package com.elrorio.util.task;

import com.elrorio.util.BooleanLock;
import com.elrorio.util.event.AbstractEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractTask implements Task{

    
    protected final String name;
    protected final BooleanLock inProgress;
    protected final BooleanLock canceled;
    protected final Logger logger;
    protected volatile Listener listener;
    public static int flowCounter;
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    /**
     * Constructs this task with given name
     * @param name the task name
     */
    protected AbstractTask(String name) {
        this.name = name;
        inProgress = new BooleanLock(false);
        canceled = new BooleanLock(false);
        logger = Logger.getLogger(STRINGS[1]);
    }

    /**
     * Constructs this task with blank name
     */
    protected AbstractTask() {
        this("");
    }

    /**
     * Returns task name
     * @return task name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns task listener.
     * @return task listener
     */
    public Listener getListener() {
        return listener;
    }

    /**
     * Sets task listener
     * @param listener the task listener to set
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns <code>true</code> if this task has been started.
     * @return <code>true</code> if this task has been started
     */
    public boolean isStarted() {
        return inProgress.isTrue();
    }

    /**
     * Wait either until this task has been started or the given <code>timeout</code> 
     * exceeded.
     * @param timeout the timeout
     * @return <code>true</code> if this task has been started
     */
    public boolean waitUntilStarted(long timeout) {
        return inProgress.waitUntilTrue(timeout);
    }

    /**
     * Wait until this task has been started.
     */
    public void waitUntilStarted() {
        inProgress.waitUntilTrue();
    }
    
    /**
     * Returns <code>true</code> if this task has been completed.
     * @return <code>true</code> if this task has been completed
     */
    public boolean isDone() {
        return inProgress.isFalse();
    }

    /**
     * Wait either until this task has been completed or the given <code>timeout</code> 
     * exceeded.
     * @param timeout the timeout
     * @return <code>true</code> if this task has been completed
     */
    public boolean waitUntilDone(long timeout) {
        return inProgress.waitUntilFalse(timeout);
    }

    /**
     * Wait until this task has been completed.
     */
    public void waitUntilDone() {
        inProgress.waitUntilFalse();
    }

    /**
     * Wait either until this task has been completed or it was canceled
     * @throws TaskCanceledException if task has been canceled
     */
    public void waitUntilDoneOrCanceled() throws TaskCanceledException {
        final int counter = AbstractTask.flowCounter;
        synchronized (inProgress) {
            while (!isDone() && !isCanceled()) {
                try {
                    inProgress.wait(100L);
                    continue;
                } catch (Exception e) {
                    if (counter == 0) {
                        continue;
                    }
                }
                break;
            }

            if (isCanceled()) {
                throw new TaskCanceledException();
            }
        }
    }

    /**
     * Cancels current run.
     */
    public void cancel() {
        canceled.setValue(true);
    }

    /**
     * Returns <code>true</code> if last run has been canceled. Use {@link #resetCancel()}
     * method to reset cancel flag
     * @return <code>true</code> if last run has been canceled
     */
    public boolean isCanceled() {
        return canceled.isTrue();
    }

    /**
     * Resets cancel state.
     */
    public void resetCancel() {
        canceled.setValue(false);
    }

    /**
     * Starts the task.
     */
    public synchronized void run() {
        int counter = AbstractTask.flowCounter;
        this.inProgress.setValue(true);
        try {
            onStart();
            fireStarted();
            execute();
        } catch (Throwable e) {
            logError(e);
            onError(e);
            fireError(e);
        } finally {
            onDone();
            this.inProgress.setValue(false);
            fireDone();
        }
        if (AbstractEvent.flowFlag) {
            counter++;
            AbstractTask.flowCounter = counter;
        }
    }

    /**
     * Task body.
     * @throws Exception if an exception is raised
     */
    protected abstract void execute() throws Exception;

    /**
     * Task callback. Override to execute code when task starts.
     */
    protected void onStart() {
    }

    /**
     * Task callback. Override to execute code when task throws.
     */    
    protected void onError(Throwable error) {
    }

    /**
     * Task callback. Override to execute code when task completed.
     */
    protected void onDone() {
    }

    /**
     * Notifies task listener that task has been started.
     */
    protected void fireStarted() {
        Listener listener = this.listener;
        if (listener != null) {
            listener.taskStarted(this);
        }
    }

    /**
     * Notifies task listener that task failed.
     */    
    protected void fireError(Throwable e) {
        Listener listener = this.listener;
        if (listener != null) {
            listener.taskError(this, e);
        }
    }

    /**
     * Notifies task listener that task has been completed.
     */
    protected void fireDone() {
        Listener listener = this.listener;
        if (listener != null) {
            listener.taskDone(this);
        }
    }

    /**
     * Logs error (called from {@link #run()} when task has thrown).
     * @param e the error to log
     */
    protected void logError(Throwable e) {
        if (!this.logger.isLoggable(Level.FINE)) {
            return;
        }
        this.logger.log(Level.FINE, STRINGS[0], e);
    }

    // Decodes the XOR-masked string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // PUBLIC STATIC CLASSES

    public static class TaskCanceledException extends Exception {
    }

    // PUBLIC INTERFACE

    /**
     * A task listener.
     */
    public interface Listener {
        void taskStarted(AbstractTask task);
        void taskError(AbstractTask task, Throwable error);
        void taskDone(AbstractTask task);
    }
}
