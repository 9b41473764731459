/*
 * Adapts a DeleteService into a Callable so that VisualCallable can run it against a view. The
 * static helpers wrap the service and pass it to VisualCallable.call. call() sets progress to 0
 * before running the service and to 100 after it, then turns an error the service recorded into an
 * exception; otherwise it returns the same service object.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.DeleteService;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.tools.longtask.ProgressListener;
import com.elrorio.util.gui.tools.longtask.VisualCallable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Runs a DeleteService task as a progress aware long task.
 */
public class ServiceTask implements Callable<DeleteService> {

    private final DeleteService task;
    private final ProgressListener listener;

    public static DeleteService runWithProgress(DeleteService task, ProgressListener progress, VisualCallable.View view) throws ExecutionException, com.elrorio.util.CancellationException {
        return VisualCallable.call(new ServiceTask(task, progress), view);
    }

    public static DeleteService runWithView(DeleteService task, LongTaskView view) throws ExecutionException, CancellationException {
        // A LongTaskView acts as both the ProgressListener and the VisualCallable.View, so it is
        // passed twice.
        return runWithProgress(task, view, view);
    }

    public ServiceTask(DeleteService task, ProgressListener listener) {
        // Both arguments are checked here, so call() can use them without null tests.
        Assert.notNull(task);
        this.task = task;
        Assert.notNull(listener);
        this.listener = listener;
    }

    @Override
    public DeleteService call() throws Exception {
        listener.setProgress(0);
        task.run();
        // Progress reaches 100 even when the run recorded an error, because the error is checked
        // only afterwards.
        listener.setProgress(100);
        if (task.getError() != null) {
            // The service reports failure through getError rather than by throwing, so it is
            // converted here into a thrown exception that the caller of call() can see.
            throw new Exception(task.getError());
        }
        return task;
    }

}
