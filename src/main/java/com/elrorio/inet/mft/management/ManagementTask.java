package com.elrorio.inet.mft.management;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.AbstractTask;

public abstract class ManagementTask extends AbstractTask {

    protected final EventContext context;
    protected Throwable error;
    public static int counter2;
    public static int flowState;
    public static int controlFlag;
    protected ManagementTask(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public EventContext getContext() {
        return context;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    @Override
    protected void onStart() {
        error = null;
    }

    @Override
    protected void onError(Throwable error) {
        this.error = error;
    }
}
