package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

/**
 * A phone authentication subview that configures a phone authentication service.
 */
public interface PhoneServiceSubview extends CardSubview {
    /**
     * Text shown to users; getName, not this, keys the subview.
     */
    String getDisplayName();
}
