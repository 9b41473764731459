package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.management.ManagementTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Presents one service of a domain in a view: fills the view from the service's descriptor
 * (or with defaults where the domain has none), and on apply sends the descriptor the view
 * builds to the server; on discard the view shows the last applied descriptor again.
 */
public abstract class ViewPresenter<D extends ServiceDescriptor, V extends BaseView> {

    protected final EventContext context;
    protected final String domainName;
    /**
     * null means there is no descriptor yet, and load then shows the defaults.
     */
    protected D currentDescriptor;

    protected ViewPresenter(EventContext context, String domainName, D currentDescriptor) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.currentDescriptor = currentDescriptor;
    }

    public void attach(V view) {
        Assert.notNull(view);
        load(view);
    }

    /**
     * currentDescriptor changes only after the set request runs without throwing. On failure the
     * view keeps its edits and shows the error, and discard still restores the last applied
     * descriptor.
     */
    public void apply(V view) {
        D descriptor = newDescriptor(view);
        try {
            new TaskRunner<ManagementTask>(context, createSetRequest(descriptor)).runTask();
            currentDescriptor = descriptor;
        } catch (Throwable error) {
            view.displayError(error);
        }
    }

    /**
     * Reloads the view from the last applied descriptor, or from defaults if there is none.
     */
    public void discard(V view) {
        load(view);
    }

    private void load(V view) {
        if (currentDescriptor != null) {
            initView(currentDescriptor, view);
        } else {
            initDefaultView(view);
        }
    }

    protected abstract void initView(D descriptor, V view);

    protected abstract void initDefaultView(V view);

    protected abstract D newDescriptor(V view);

    protected abstract ManagementTask createSetRequest(D descriptor);

}
