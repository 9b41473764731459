package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.Assert;

import java.util.Locale;

/**
 * Lets the user choose one of the given locales in a locale view.
 */
public class VisualLocalePresenter implements LocalePresenter, LocaleView.Listener {
    private final LocaleView view;
    private LocalePresenter.Listener listener;

    public VisualLocalePresenter(LocaleView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void selectLocale(Locale[] locales, LocalePresenter.Listener listener) {
        // Stored before show, because show may not return until the user answers. An empty array
        // leaves nothing preselected; otherwise the first locale is preselected.
        this.listener = listener;
        view.setLocales(locales);
        if (locales.length > 0) {
            view.setLocale(locales[0]);
        }
        view.show(this);
    }

    public void onSubmit(LocaleView view) {
        // The view is hidden first, then the chosen locale is read from it and reported.
        this.view.hide();
        listener.onCompleted(this, view.getLocale());
    }

    public void onCancel(LocaleView view) {
        this.view.hide();
        listener.onCancelled(this);
    }
}
