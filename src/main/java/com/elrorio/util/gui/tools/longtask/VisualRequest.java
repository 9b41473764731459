/*
 * Adapts an event Request into a Callable, so that posting it on an EventContext runs through
 * VisualCallable with a view on screen. Progress is reported as 0 before the post and 100 after
 * it.
 */
package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class VisualRequest<T extends Request> implements Callable<T> {
    private final EventContext context;
    private final T request;
    private final ProgressListener listener;

    public static <T extends Request> T post(EventContext context, T request,
                                             ProgressListener listener, VisualCallable.View view)
            throws ExecutionException, CancellationException {
        // Runs on VisualCallable's default executor. The posted request is returned on success.
        return VisualCallable.call(new VisualRequest<T>(context, request, listener), view);
    }

    public static <T extends Request> T post(EventContext context, T request, LongTaskView view)
            throws ExecutionException, CancellationException {
        // A LongTaskView serves as both the progress listener and the visible view.
        return post(context, request, view, view);
    }

    public VisualRequest(EventContext context, T request, ProgressListener listener) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(request);
        this.request = request;
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * There are no intermediate values. With ProgressBarDialog, for example, only the title keys
     * ending in 0 and 100 are looked up. The same request instance that was posted is returned.
     */
    public T call() throws Exception {
        listener.setProgress(0);
        context.post(request);
        listener.setProgress(100);
        return request;
    }
}
