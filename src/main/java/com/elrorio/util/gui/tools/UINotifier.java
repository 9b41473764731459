/*
 * Declares a registry that adds and removes Listener objects, which are told when the UI must
 * refresh and when the locale changes. UIUpdater and LocaleUpdater are UnaryProcedure
 * implementations. Evaluating one on a listener delivers the matching callback, with LocaleUpdater
 * passing along the locale it was built with.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.functor.UnaryProcedure;

import java.util.Locale;

public interface UINotifier {
    public void add(Listener listener);

    public void remove(Listener listener);

    public static interface Listener {
        public void uiUpdated();

        public void localeUpdated(Locale locale);
    }

    public static class UIUpdater extends UnaryProcedure<Listener> {
        @Override
        public void evaluate(Listener listener) {
            listener.uiUpdated();
        }
    }

    public static class LocaleUpdater extends UnaryProcedure<Listener> {
        /**
         * Fixed at construction and passed unchanged to each listener this updater is evaluated
         * on.
         */
        private final Locale locale;

        public LocaleUpdater(Locale locale) {
            this.locale = locale;
        }

        @Override
        public void evaluate(Listener listener) {
            listener.localeUpdated(this.locale);
        }
    }

}
