package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * The view of a domain's phone authentication: the subviews of the phone services and the current descriptor.
 */
public interface PhoneAuthenticationView {
    /**
     * Returns every subview given to the view, including those not shown as cards.
     */
    PhoneAuthenticationSubview[] getSubviews();

    void selectSubview(String name);

    ServiceDescriptor getDescriptor();

    void setDescriptor(ServiceDescriptor descriptor);

    String getSubviewName();

    void setSubviewName(String name);
}
