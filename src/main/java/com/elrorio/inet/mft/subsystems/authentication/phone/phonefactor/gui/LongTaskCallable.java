package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.management.ServiceUpdateCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.tools.longtask.ProgressListener;
import com.elrorio.util.gui.tools.longtask.VisualCallable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Asynchronous callable for progress dialog support.
 * 
 * @see VisualCallable
 */
public class LongTaskCallable implements Callable<ServiceUpdateCommand> {
    private ServiceUpdateCommand task;
    private final ProgressListener listener;

    /**
     * Runs long task and waits for task completion.
     *
     * @param task long task to run.
     * @param listener object which shows progress of long task.
     * @param parent presents long task to user.
     * @return the completed task.
     * @throws ExecutionException if exceptions occurred during task execution.
     */
    public static ServiceUpdateCommand callWithProgress(
    		ServiceUpdateCommand task, ProgressListener listener, VisualCallable.View parent)
        throws ExecutionException, CancellationException
    {
        Callable<ServiceUpdateCommand> callable = new LongTaskCallable(task, listener);
        return VisualCallable.call(callable, parent);
    }

    /**
     * Runs long task and waits for task completion.
     * 
     * @param task long task to run.
     * @param view presents long task to user.
     * @return the completed task.
     * @throws ExecutionException if exceptions occurred during task execution.
     */
    public static ServiceUpdateCommand runWithView(
    		ServiceUpdateCommand task, LongTaskView view)
        throws ExecutionException, CancellationException {
        return callWithProgress(task, view, view);
    }

    /**
     * Creates new instance of LongTaskCallable.
     * 
     * @param task long task to run.
     * @param listener object which shows progress of long task.
     */
    public LongTaskCallable(ServiceUpdateCommand task, ProgressListener listener) {
        Assert.notNull(task);
        this.task = task;
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * Starts and shows progress of long task.
     * 
     * @return the completed task
     */
    @Override
    public ServiceUpdateCommand call() throws Exception {
        listener.setProgress(0);
        task.run();
        listener.setProgress(100);
        if (task.getError() != null) {
            throw new Exception(task.getError());
        }
        return task;
    }

}
