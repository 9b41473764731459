/*
 * Stateless mediator for a PhoneAuthenticationView. It stores descriptors in the view, makes the
 * first subview whose init accepts the descriptor the current one, and writes submitted subview
 * results back into the view. It keeps only the event context and the service type name, both
 * required to be non-null, and passes them to a subview on submit.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class PhoneAuthenticationController implements PhoneAuthenticationHandler {

    private final EventContext context;
    private final String serviceTypeName;

    public PhoneAuthenticationController(EventContext context, String serviceTypeName) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(serviceTypeName);
        this.serviceTypeName = serviceTypeName;
    }

    public void applyDescriptor(PhoneAuthenticationView view, ServiceDescriptor descriptor) {
        view.setDescriptor(descriptor);
        tryInitSubviews(view, descriptor);
    }

    public void selectSubview(PhoneAuthenticationView view, String name) {
        view.selectSubview(name);
    }

    /**
     * The view's descriptor and subview name change only when submit returns normally.
     */
    public void submitSubview(PhoneAuthenticationView view, PhoneAuthenticationSubview subview) {
        try {
            view.setDescriptor(subview.submit(context, serviceTypeName, view.getDescriptor()));
            view.setSubviewName(subview.getName());
        } catch (Exception e) {
            // submission failures are ignored
        }
    }

    public void refresh(PhoneAuthenticationView view) {
        tryInitSubviews(view, view.getDescriptor());
    }

    /**
     * Subviews are tried in getSubviews order, and the first whose init returns true becomes the
     * named and shown subview. If none accepts, the view's subview name and selection stay
     * unchanged.
     */
    private boolean tryInitSubviews(PhoneAuthenticationView view, ServiceDescriptor descriptor) {
        PhoneAuthenticationSubview[] subviews = view.getSubviews();
        for (PhoneAuthenticationSubview subview : subviews) {
            if (subview.init(descriptor)) {
                view.setSubviewName(subview.getName());
                view.selectSubview(subview.getName());
                return true;
            }
        }
        return false;
    }
}
