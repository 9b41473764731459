package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Handles the actions of the phone authentication view.
 */
public interface PhoneAuthenticationHandler {
    /**
     * Each method receives the view it acts on, so one handler can serve several views.
     */
    void applyDescriptor(PhoneAuthenticationView view, ServiceDescriptor descriptor);

    void selectSubview(PhoneAuthenticationView view, String name);

    void submitSubview(PhoneAuthenticationView view, PhoneAuthenticationSubview subview);

    void refresh(PhoneAuthenticationView view);
}
