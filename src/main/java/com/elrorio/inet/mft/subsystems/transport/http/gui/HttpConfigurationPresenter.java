/*
 * Mediates between an HTTP configuration view and the HttpConfiguration descriptor, loading a
 * stored descriptor into the view and building a new one from the view's current values on
 * request. The constructor picks the first HttpConfiguration in the supplied array, falling back
 * to the server default, and onStart must run before any method that touches the view. The logo
 * bytes and upload forms live in fields, not in the view: the file selector and forms presenter
 * replace them through their onCompleted callbacks, and initView reloads both from the stored
 * descriptor. A new language is picked through the locale presenter, which is offered only locales
 * whose language code is not yet listed.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.FormsPresenter;
import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.filechooser.FileSelector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.TreeSet;

public class HttpConfigurationPresenter implements HttpConfigurationView.Listener, FileSelector.Listener, LocalePresenter.Listener, FormsPresenter.Listener {

    private final FileSelector logoFileSelector;
    private final LocalePresenter localePresenter;
    private final FormsPresenter formsPresenter;
    /**
     * Server-wide HTTP settings, used as the fallback in findConfiguration and as the source when
     * languages are reset.
     */
    private final HttpConfiguration defaultConfiguration;
    private final Collection<Locale> locales;

    private HttpConfigurationView view;
    /**
     * Baseline descriptor: discardChanges restores the view from it and applyChanges replaces it.
     */
    private HttpConfiguration configuration;
    /**
     * Pending logo bytes; getConfiguration Base64-encodes them, or writes an empty string when
     * this is null.
     */
    private byte[] logo;
    /**
     * Pending upload forms, never shown in this view; only the forms presenter edits them.
     */
    private Form[] uploadForms;

    public HttpConfigurationPresenter(FileSelector logoFileSelector, LocalePresenter localePresenter, FormsPresenter formsPresenter, EventContext context, Configuration[] configurations) {
        Assert.notNull(logoFileSelector);
        this.logoFileSelector = logoFileSelector;
        Assert.notNull(localePresenter);
        this.localePresenter = localePresenter;
        Assert.notNull(formsPresenter);
        this.formsPresenter = formsPresenter;
        defaultConfiguration = (HttpConfiguration)Registry.getServerParameters().findConfiguration(HttpConfiguration.class);
        // findConfiguration reads defaultConfiguration, so that field has to be assigned on the
        // line before.
        configuration = findConfiguration(configurations);
        // Candidate locales offered when a language is added, read once from the registry.
        locales = (Collection<Locale>) Registry.get(localesKey);
    }

    public void onStart(HttpConfigurationView view) {
        this.view = view;
        // The view is stored first because initView writes every setting into it.
        initView();
    }

    public void onChangeLogo(HttpConfigurationView view) {
        logoFileSelector.selectFile(this);
    }

    public void onAddLanguage(HttpConfigurationView view) {
        // The chosen locale arrives later in onCompleted(LocalePresenter, Locale); a cancel
        // changes nothing.
        localePresenter.selectLocale(getFreeLocales(view.getLanguages()), this);
    }

    public void onResetLanguages(HttpConfigurationView view) {
        // Only the language list is reset; every other setting in the view keeps its edited value.
        view.setLanguages(defaultConfiguration.getLanguages());
    }

    public void onShowForms() {
        // Edited forms come back through onCompleted(FormsPresenter, Form[]); a cancel keeps the
        // current array.
        formsPresenter.showForms(uploadForms, this);
    }

    public HttpConfiguration getConfiguration() {
        boolean enabled = HttpConfigurationPanel.enabled;
        // Builds a fresh descriptor from the view plus the pending logo and forms fields; the
        // stored baseline is not changed here.
        HttpConfiguration httpConfiguration = new HttpConfiguration(view.getLanguages(), logo != null ? Base64Format.formatData(logo) : "",
                view.getAutoLogoutTimeout(), view.getConnectionTimeout(), view.getRedirectionUrl(), view.getShowButtonsShortcuts(),
                view.getShowTransferType(), view.getShowLoginInfo(), view.getShowAccountLink(), view.getShowSearch(), view.getDocumentViewerEnabled(),
                view.getUseFlashUploadComponent(), view.getEmailFileTransferEnabled(), uploadForms);
        if (AbstractEvent.flipped) {
            HttpConfigurationPanel.enabled = !enabled;
        }
        return httpConfiguration;
    }

    public void discardChanges() {
        // Overwrites unsaved view edits and also drops any pending logo or form changes.
        initView();
    }

    public void applyChanges() {
        // The snapshot becomes the baseline that later discardChanges calls restore.
        configuration = getConfiguration();
    }

    public void onCompleted(FileSelector selector, File file) {
        try {
            // If loading fails, neither the view nor the field changes; the view is updated before
            // the field, and any exception ends in showLoadLogoError.
            byte[] bytes = loadData(file);
            view.setLogo(bytes);
            logo = bytes;
        } catch (Exception e) {
            view.showLoadLogoError(e);
        }
    }
    /**
     * Cancelling keeps the current logo.
     */
    public void onCancelled(FileSelector selector) {

    }

    public void onCompleted(LocalePresenter presenter, Locale locale) {
        // The base comes from the stored descriptor, not the view, and needs at least one
        // language, since an empty array throws ArrayIndexOutOfBoundsException.
        TaggedProperties defaultLanguage = configuration.getLanguages()[0];
        // The tag is the locale's language code only, so Locale.GERMANY yields tag "de" with its
        // display name.
        TaggedProperties properties = new TaggedProperties(locale.getLanguage(), locale.getDisplayName(), defaultLanguage);
        view.addLanguage(properties);
    }

    public void onCancelled(LocalePresenter presenter) {

    }

    private HttpConfiguration findConfiguration(Configuration[] configurations) {
        // A null result means no element matched, so the server default is used.
        HttpConfiguration httpConfiguration = (HttpConfiguration)Algorithms.find(configurations, new Instance(HttpConfiguration.class));
        if (httpConfiguration == null) {
            httpConfiguration = defaultConfiguration;
        }
        return httpConfiguration;
    }

    private void initView() {
        // The pending fields are reset too, so a later getConfiguration does not carry over an
        // unsaved logo or form edits.
        logo = configuration.getLogoBytes();
        uploadForms = configuration.getUploadForms();
        view.setLanguages(configuration.getLanguages());
        view.setLogo(configuration.getLogoBytes());
        view.setAutologoutTimeout(configuration.getAutoLogoutTimeout());
        view.setRedirectionUrl(configuration.getRedirectionUrl());
        view.setConnectionTimeout(configuration.getConnectionTimeout());
        view.setShowButtonsShortcuts(configuration.getShowButtonsShortcuts());
        view.setShowTransferType(configuration.getShowTransferType());
        view.setShowLoginInfo(configuration.getShowLoginInfo());
        view.setShowAccountLink(configuration.getShowAccountLink());
        view.setShowSearch(configuration.getShowSearch());
        view.setDocumentViewerEnabled(configuration.getDocumentViewerEnabled());
        view.setUseFlashUploadComponent(configuration.getUseFlashUploadComponent());
        view.setEmailFileTransferEnabled(configuration.getEmailFileTransferEnabled());
    }

    private byte[] loadData(File file) throws IOException {
        // The file stream is closed in the finally block whether the copy succeeds or throws; the
        // in-memory output stream needs no closing.
        FileInputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IOTools.copy(in, out);
            return out.toByteArray();
        } finally {
            IOTools.close(in);
        }
    }

    private Locale[] getFreeLocales(TaggedProperties[] existingLocales) {
        // The TreeSet keys on display language, so locales sharing one collapse: en_US and en_GB
        // both show English and only the first one added is kept.
        Collection<Locale> list = new TreeSet<Locale>(new LanguageComparator());
        list.addAll(Algorithms.copyIf(locales, new NameNotExists(existingLocales)));
        return list.toArray(new Locale[list.size()]);
    }


    /**
     * Orders locales by their language name in the default locale, which is also the key for
     * duplicates in getFreeLocales.
     */
    private static class LanguageComparator implements Comparator<Locale> {

        public int compare(Locale o1, Locale o2) {
            return o1.getDisplayLanguage().compareTo(o2.getDisplayLanguage());
        }
    }


    /**
     * Accepts a locale when no entry in the given array has its language code as tag.
     */
    private static class NameNotExists extends UnaryPredicate<Locale> {

        private final TaggedProperties[] languages;

        private NameNotExists(TaggedProperties[] languages) { this.languages = languages; }

        @Override
        public boolean evaluate(Locale structure) {
            return Algorithms.find(languages, new SameTag(structure.getLanguage())) == null;
        }
    }

    /**
     * Matches entries whose tag equals the given name exactly, case included.
     */
    private static class SameTag extends UnaryPredicate<TaggedProperties> {

        private final String name;

        private SameTag(String name) { this.name = name; }

        @Override
        public boolean evaluate(TaggedProperties structure) {
            return name.equals(structure.getTag());
        }
    }

    public void onCompleted(FormsPresenter presenter, Form[] newForms) {
        // The new forms stay pending until applyChanges keeps them or discardChanges drops them.
        uploadForms = newForms;
    }

    public void onCancelled(FormsPresenter presenter) {

    }

    private static final String localesKey = fromXoredChars(toXoredChars(""));

    // Decodes an obfuscated string constant.
    private static char[] toXoredChars(String source) {
        char[] encodedChars = source.toCharArray();
        // Only a one-character input gets this extra XOR; empty or longer input passes through
        // unchanged.
        if (encodedChars.length == 1) {
            encodedChars[0] ^= 0x5c;
        }
        return encodedChars;
    }

    private static String fromXoredChars(char[] encodedChars) {
        for (int i = 0; i < encodedChars.length; i++) {
            int res;
            // Each char is XORed with one of five values picked by index mod 5, so index 0 and
            // index 5 use the same value.
            switch (i % 5) {
                case 0:
                    res = 94;
                    break;
                case 1:
                    res = 22;
                    break;
                case 2:
                    res = 80;
                    break;
                case 3:
                    res = 73;
                    break;
                default:
                    res = 92;
            }
            encodedChars[i] = (char) (encodedChars[i] ^ res);
        }

        // The result is interned, so equal constants share one instance.
        return new String(encodedChars).intern();
    }
}
