/*
 * Dialog contract for choosing one locale from a list, telling its listener about submit or
 * cancel.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import java.util.Locale;

public interface LocaleView {

    void show(LocaleView.Listener l);

    void hide();

    Locale getLocale();

    void setLocale(Locale locale);

    void setLocales(Locale[] availableLocales);

    public interface Listener {

        void onSubmit(LocaleView view);

        void onCancel(LocaleView view);
    }

}
