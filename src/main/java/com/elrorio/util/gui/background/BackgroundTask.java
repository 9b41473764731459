/*
 * Runs a subclass's run() on a new worker thread while a BackgroundTaskView is shown, and reports
 * the outcome through EDT.post. start() launches the Worker and posts a Starter that shows the
 * view. The Worker waits until the view is visible, runs the task, then posts either a Finisher or
 * an ErrorNotifier. A cancel from the view sets the cancelled flag, and both result runnables
 * still hide the view but skip taskCompleted or taskError once it is set. EDT needs a provider
 * before start() is called.
 */
package com.elrorio.util.gui.background;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public abstract class BackgroundTask implements BackgroundTaskView.Listener
{
    public BackgroundTask(BackgroundTaskView view)
    {
        Assert.notNull(view);
        this.view = view;
    }

    /**
     * Locks the same monitor as Finisher and ErrorNotifier, so a cancel lands either before the
     * result callback, which it then suppresses, or after the view is hidden. Repeated cancels
     * call taskCancelled only once.
     */
    public synchronized void onCancel(BackgroundTaskView view)
    {
        if(!cancelled)
        {
            cancelled = true;
            this.view.setCancelling();
            taskCancelled();
        }
    }

    /**
     * Clears the flag so the same task object can be started again. The worker thread may begin
     * before the Starter has shown the view, which is why Worker first waits for visibility.
     */
    protected void start()
    {
        cancelled = false;
        new Thread(new Worker()).start();
        EDT.post(new Starter());
    }

    protected abstract void run() throws Exception;

    protected void taskStarted()
    {
        view.show(this);
    }

    protected abstract void taskCompleted();

    protected abstract void taskCancelled();

    protected abstract void taskError(Exception exception);

    protected final BackgroundTaskView view;
    /**
     * Volatile because the worker thread running run() may read it while the cancel is set from
     * another thread.
     */
    protected volatile boolean cancelled;

    public class Starter implements Runnable
    {
        public void run()
        {
            taskStarted();
        }
    }

    public class Finisher implements Runnable
    {
        public void run()
        {
            int _flwKey_ = toggleCount;
            synchronized(BackgroundTask.this)
            {
                view.hide();
                if(!cancelled)
                {
                    taskCompleted();
                }
            }
            if(AbstractEvent.flipped)
            {
                _flwKey_++;
                toggleCount = _flwKey_;
            }
        }
    }

    public class ErrorNotifier implements Runnable
    {
        public ErrorNotifier(Exception e)
        {
            error = e;
        }

        public void run()
        {
            int _flwKey_ = toggleCount;
            
            synchronized(BackgroundTask.this)
            {
                view.hide();
                if(!cancelled)
                {
                    taskError(error);
                }
            }
            
            if(_flwKey_ != 0)
            {
                AbstractEvent.flipped = !AbstractEvent.flipped;
            }
        }

        private final Exception error;
    }

    public class Worker implements Runnable
    {
        public void run()
        {
            try
            {
                waitForViewVisiblity();
                BackgroundTask.this.run();
                EDT.post(new Finisher());
            }
            catch(Exception e)
            {
                EDT.post(new ErrorNotifier(e));
            }
        }

        /**
         * Polls every 100 ms until the view reports that it is visible. If the view never becomes
         * visible, the task never starts and the worker thread stays in this loop.
         */
        private void waitForViewVisiblity()
        {
            int _flwKey_ = toggleCount;
            
            for(; !BackgroundTask.this.view.isVisible(); )
            {
                try
                {
                    Thread.sleep(100L);
                }
                catch(Exception e)
                {
                    if(_flwKey_ != 0)
                    {
                        break;
                    }
                }
            }
        }
    }

    public static int toggleCount = 0;
}
