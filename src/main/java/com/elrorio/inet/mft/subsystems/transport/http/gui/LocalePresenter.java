/*
 * Lets the user pick one of the given locales and reports the pick or a cancel to the listener.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import java.util.Locale;

public interface LocalePresenter {

    void selectLocale(Locale[] locales, LocalePresenter.Listener listener);

    public interface Listener {

        void onCompleted(LocalePresenter presenter, Locale locale);

        void onCancelled(LocalePresenter presenter);
    }
}
