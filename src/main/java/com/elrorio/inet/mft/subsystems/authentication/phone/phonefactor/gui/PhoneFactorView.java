package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.util.CancellationException;
import com.elrorio.util.gui.tools.longtask.LongTaskView;

/**
 * The fields of the phone service subview.
 */
public interface PhoneFactorView {
    String getUserName();

    void setUserName(String userName);

    String getPassword();

    void setPassword(String password);

    String getConfirmPassword();

    void setConfirmPassword(String confirmPassword);

    boolean isInternationalCallsAllowed();

    void setInternationalCallsAllowed(boolean internationalCallsAllowed);

    /**
     * Each show method only flags its field as invalid; none returns a value or takes a message.
     */
    void showUserNameError();

    void showPasswordError();

    void showConfirmError();

    /**
     * Asks the user for a directory.
     *
     * @throws CancellationException when the user cancels.
     */
    String browseDirectory() throws CancellationException;

    /**
     * The returned view reports progress of long tasks run from this subview.
     */
    LongTaskView getProgressView();
}
