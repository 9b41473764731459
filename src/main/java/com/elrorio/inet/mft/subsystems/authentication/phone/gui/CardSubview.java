package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.PhoneAuthenticationSubview;

import javax.swing.JComponent;

/**
 * A phone authentication subview that shows itself as a card of the phone authentication panel.
 */
public interface CardSubview extends PhoneAuthenticationSubview {
    /**
     * Component that is shown as one card of the panel.
     */
    JComponent asComponent();
}
