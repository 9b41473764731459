/*
 * Runs a Callable on an executor while a view is shown, and hands its result or failure back to
 * the calling thread. The static call method wraps a VisualCallable in a FutureTask and runs it on
 * the caller's own thread. That submits a ViewCallable to the executor, shows the view with a
 * ViewFuture as its cancel listener, and then waits on the result. On the worker thread,
 * ViewCallable waits until the view is visible, runs the task and hides the view. A cancel from
 * the view cancels the submitted future, and call turns the resulting cancellation into the
 * library's CancellationException.
 */
package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.gui.tools.UINotifier;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class VisualCallable<T> implements Callable<T> {
    /**
     * With a single thread, tasks started through the default executor run one after another. A
     * second task waits in the queue while its view is already shown.
     */
    private static ExecutorService defaultExecutor = Executors.newSingleThreadExecutor();
    private final Callable<T> base;
    private final View view;
    private final ExecutorService service;

    /**
     * Synchronized together with the setter, so a replacement executor is seen by every thread
     * that reads it afterwards.
     */
    public static synchronized ExecutorService getDefaultExecutor() {
        return defaultExecutor;
    }

    public static synchronized void setDefaultExecutor(ExecutorService executor) {
        Assert.notNull(executor);
        VisualCallable.defaultExecutor = executor;
    }

    public static <T> T call(Callable<T> base, View view, ExecutorService service)
            throws ExecutionException, CancellationException {
        FutureTask<T> future = new FutureTask<T>(new VisualCallable<T>(base, view, service));
        // The task runs on the caller's thread, so call blocks until the work finishes or is
        // cancelled.
        future.run();
        try {
            return future.get();
        } catch (InterruptedException e) {
            throw new ExecutionException(e);
        } catch (ExecutionException e) {
            // A cancelled ViewFuture makes get throw java.util.concurrent.CancellationException
            // inside the FutureTask, which reports it as the cause of an ExecutionException. That
            // cause is turned into the library's checked exception, and any other failure is
            // rethrown unchanged.
            if (e.getCause() instanceof java.util.concurrent.CancellationException) {
                throw new CancellationException();
            } else {
                throw e;
            }
        }
    }

    public static <T> T call(Callable<T> base, View view)
            throws ExecutionException, CancellationException {
        return call(base, view, getDefaultExecutor());
    }

    public VisualCallable(Callable<T> base, View view, ExecutorService service) {
        Assert.notNull(base);
        this.base = base;
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(service);
        this.service = service;
    }

    public T call() throws Exception {
        ViewFuture<T> future = new ViewFuture<T>(service.submit(new ViewCallable<T>(base, view)));
        // The ViewFuture is passed as the view's listener, so a cancel from the view reaches the
        // submitted task.
        view.setVisible(future);
        return future.get();
    }

    public static class ViewCallable<T> implements Callable<T> {
        private final Callable<T> base;
        private final View view;

        public ViewCallable(Callable<T> base, View view) {
            Assert.notNull(base);
            this.base = base;
            Assert.notNull(view);
            this.view = view;
        }

        public T call() throws Exception {
            // Waiting first ensures the hide in the finally block cannot run before the view has
            // been shown.
            waitForViewVisiblity();
            try {
                return base.call();
            } finally {
                // The view is hidden whether base returns normally or throws.
                view.setUnvisible();
            }
        }

        // Polls until the view is shown; interruptions are ignored.
        private void waitForViewVisiblity() {
            while (!view.isVisible()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    continue;
                }
            }
        }
    }

    public static class ViewFuture<T> implements Future<T>, View.Listener {
        private final Future<T> base;

        public ViewFuture(Future<T> base) {
            Assert.notNull(base);
            this.base = base;
        }

        public boolean cancel(boolean mayInterruptIfRunning) {
            return base.cancel(mayInterruptIfRunning);
        }

        public boolean isCancelled() {
            return base.isCancelled();
        }

        public boolean isDone() {
            return base.isDone();
        }

        public T get() throws InterruptedException, ExecutionException {
            return base.get();
        }

        public T get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            return base.get(timeout, unit);
        }

        /**
         * The cancel interrupts a running task. The view is also hidden here, because a task
         * cancelled before it starts never reaches ViewCallable's finally block.
         */
        public void onCancel(View view) {
            cancel(true);
            view.setUnvisible();
        }
    }

    public interface View extends UINotifier.Listener {
        void setVisible(Listener listener);

        void setUnvisible();

        boolean isVisible();

        public interface Listener {
            void onCancel(View view);
        }
    }
}
