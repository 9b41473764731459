/*
 * Contract between the HTTP configuration presenter and its UI: a getter and setter for each
 * web-client setting, plus the Listener through which the UI reports user actions.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.TaggedProperties;

public interface HttpConfigurationView {

    /**
     * The presenter reads this list to exclude languages already present when offering new ones.
     */
    TaggedProperties[] getLanguages();

    void setLanguages(TaggedProperties[] languages);

    /**
     * Appends one entry without replacing the current list.
     */
    void addLanguage(TaggedProperties language);

    void setLogo(byte[] bytes);

    /**
     * Reports a failure to read the chosen logo file.
     */
    void showLoadLogoError(Exception e);

    AutoLogoutTimeout getAutoLogoutTimeout();

    void setAutologoutTimeout(AutoLogoutTimeout autoLogoutTimeout);

    boolean getShowButtonsShortcuts();

    void setShowButtonsShortcuts(boolean showButtonsShortcuts);

    String getRedirectionUrl();

    void setRedirectionUrl(String redirectionUrl);

    boolean getShowLoginInfo();

    void setShowLoginInfo(boolean showLoginInfo);

    boolean getShowAccountLink();

    void setShowAccountLink(boolean showAccountLink);

    long getConnectionTimeout();

    void setConnectionTimeout(long connectionTimeout);

    boolean getShowTransferType();

    void setShowTransferType(boolean showTransferType);

    boolean getDocumentViewerEnabled();

    void setDocumentViewerEnabled(boolean documentViewerEnabled);

    boolean getUseFlashUploadComponent();

    void setUseFlashUploadComponent(boolean useFlashUploadComponent);

    boolean getShowSearch();

    void setShowSearch(boolean showSearch);

    boolean getEmailFileTransferEnabled();

    void setEmailFileTransferEnabled(boolean enableEmailFileTransfer);

    /**
     * onStart has to come first, since the presenter stores the view there and the other callbacks
     * use it.
     */
    public interface Listener {

        void onStart(HttpConfigurationView view);

        void onChangeLogo(HttpConfigurationView view);

        void onAddLanguage(HttpConfigurationView view);

        void onResetLanguages(HttpConfigurationView view);

        void onShowForms();

        /**
         * Returns a snapshot of the current edits without making them the baseline; applyChanges
         * does that.
         */
        Configuration getConfiguration();

        void discardChanges();

        void applyChanges();
    }
}
