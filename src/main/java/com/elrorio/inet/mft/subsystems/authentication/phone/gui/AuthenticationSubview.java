package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

/**
 * A phone authentication subview with a title for the user.
 */
public interface AuthenticationSubview extends CardSubview {
    /**
     * Title shown to the user for this subview.
     */
    String getTitle();
}
