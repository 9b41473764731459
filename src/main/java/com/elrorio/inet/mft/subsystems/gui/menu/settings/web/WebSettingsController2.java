/*
 * Drives the web settings step. It loads the stored WebServiceDescriptor from the Registry, fills
 * the web, general and resource panels from it, checks the user's input and builds a new
 * descriptor to save. attach must run first, because it sets host and loads descriptor and
 * resourcesByName, which every later callback reads. open checks the HTTP, HTTPS and redirect
 * settings in that order and tells the host whether the step was accepted. save gathers the panel
 * values and hands them to WebServiceConfigTask. The controller is also the listener for protocol
 * changes, resource editing, locale choice and logo loading, and keeps edited resources and any
 * new logo in its fields.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.subsystems.gui.ArrayFilter;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.PassThroughFilter;
import com.elrorio.inet.mft.subsystems.gui.StringWhitelistFilter;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStepListener;
import com.elrorio.inet.mft.subsystems.gui.operation.WebServiceConfigListener;
import com.elrorio.inet.mft.subsystems.gui.operation.WebServiceConfigTask;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class WebSettingsController2 implements SettingsStep, ProtocolChangeListener, CacheSettingsController, LocaleSelectionListener, LogoChooserListener, WebServiceConfigListener {
    private final WebSettingsPanel2 webPanel;
    private final CacheSettingsPanel generalPanel;
    private final CacheSettingsEditor resourcePanel;
    private final LocaleSelectionDialog localeDialog;
    private final ErrorDialogs errorDialogs;

    private final WebServiceConfigTask operation;

    private SettingsStepListener host;

    private WebServiceDescriptor descriptor;
    /**
     * Working resources keyed by display name. The empty key is the default entry: it is selected
     * when the panel is filled, and it supplies the fallback values for locales added later.
     */
    private Map<String, TaggedProperties> resourcesByName;
    /**
     * Bytes of a logo loaded during this session. While this is null, createDescriptor keeps the
     * descriptor's original logo.
     */
    private byte[] logo;

    private static final String[] protocols;
    private static final Map<String, ArrayFilter> cipherFilters;

    static {
        protocols = new String[] {decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars(""))};

        // onProtocolChanged looks up cipherFilters by protocol name. The two arrays are listed in
        // matching order: the first protocol goes with a pass-through filter, and the second and
        // third go with the restricted and allowed whitelist filters.
        cipherFilters = CollectionTools.<String, ArrayFilter>map(protocols, new ArrayFilter[] {
                new PassThroughFilter(), StringWhitelistFilter.createRestrictedFilter(),
                StringWhitelistFilter.createAllowedFilter()});
    }

    private static final Integer[] choices = {
            3,
            1,
            2
    };

    /**
     * Wires up the default dialogs and a WebServiceConfigTask that has an indeterminate progress
     * dialog and a manager error dialog, all parented to the given component.
     */
    public static WebSettingsController2 create(Component parent,
                                                WebSettingsPanel2 webPanel,
                                                CacheSettingsPanel generalPanel,
                                                CacheSettingsEditor resourcePanel) {
        return new WebSettingsController2(
                webPanel,
                generalPanel,
                resourcePanel,
                new LocaleSelectionDialog(parent),
                new ErrorDialogs(parent),
                new WebServiceConfigTask(
                        new IndeterminateProgressDialog(parent, true),
                        new ManagerErrorDialog(parent))
        );
    }

    /**
     * Every collaborator is required and is checked with Assert.notNull. host stays unset until
     * attach.
     */
    public WebSettingsController2(WebSettingsPanel2 webPanel,
                                  CacheSettingsPanel generalPanel,
                                  CacheSettingsEditor resourcePanel,
                                  LocaleSelectionDialog localeDialog,
                                  ErrorDialogs errorDialogs,
                                  WebServiceConfigTask operation) {
        Assert.notNull(webPanel);
        this.webPanel = webPanel;

        Assert.notNull(generalPanel);
        this.generalPanel = generalPanel;

        Assert.notNull(resourcePanel);
        this.resourcePanel = resourcePanel;

        Assert.notNull(localeDialog);
        this.localeDialog = localeDialog;

        Assert.notNull(errorDialogs);
        this.errorDialogs = errorDialogs;

        Assert.notNull(operation);
        this.operation = operation;
    }

    /**
     * Order matters here. The descriptor and resources must be loaded before populate reads them,
     * and the host is told of the step only after the panels are filled.
     */
    public void attach(SettingsStepListener host) {
        Assert.notNull(host);
        this.host = host;

        loadDescriptor();
        populate();
        host.stepAttached(this);
    }

    /**
     * Checking stops at the first failure, so at most one error dialog appears. Each exception
     * type maps to its own message. The host always receives exactly one of stepAccepted or
     * stepRejected.
     */
    public void open() {
        try {
            validateHttp();
            validateHttps();
            validateRedirect();
            host.stepAccepted(this);
        } catch (WebConfigException wce) {
            errorDialogs.showHostMissing(this);
            host.stepRejected(this);
        } catch (WebStartupException wse) {
            errorDialogs.showPortMissing(this);
            host.stepRejected(this);
        } catch (WebSettingsException wse) {
            errorDialogs.showKeyAliasMissing(this);
            host.stepRejected(this);
        }
    }

    /**
     * The result reaches the host only through the WebServiceConfigListener callbacks further
     * down.
     */
    public void save() {
        WebServiceDescriptor descriptor = createDescriptor();
        operation.saveWebServiceConfiguration(this, descriptor);
    }

    public void close() {
        host.stepClosed(this);
    }

    /**
     * Refills the cipher list with the server's SSL ciphers, passed through the filter for the
     * selected protocol. A protocol name with no filter leaves the list as it is.
     */
    public void onProtocolChanged() {
        String name = webPanel.getProtocol();
        ArrayFilter filter = cipherFilters.get(name);
        if (filter != null) {
            String[] ciphers = Registry.getServerParameters().getSslCiphers();
            String[] selectables = filter.filter(ciphers);
            webPanel.setCiphers(selectables);
        }
    }

    /**
     * Opens the logo chooser; the chosen file is handled in onFileChosen.
     */
    public void onAdd() {
        errorDialogs.chooseLogoFile(this);
    }

    public void onSelect() {
        String key = resourcePanel.getSelectedKey();
        TaggedProperties entry = resourcesByName.get(key);
        resourcePanel.setProperties(entry);
    }

    /**
     * Opens the locale dialog, listing only locales whose display language is not yet a resource
     * key. The selection is handled in onOk.
     */
    public void onRemove() {
        localeDialog.setLocales(getAvailableLocales());
        localeDialog.show(this);
    }

    /**
     * Reloads the descriptor's resources into the existing map. Entries with the same display name
     * are overwritten, entries added since loading are kept, and the default entry is then
     * selected again.
     */
    public void onRefresh() {
        loadResources();
        resourcePanel.setKeys(getSortedResourceNames());
        resourcePanel.setSelectedKey("");
        resourcePanel.setProperties(resourcesByName.get(""));
    }

    /**
     * Creates an entry for the chosen locale whose Properties fall back to the default entry for
     * any missing key. It stores the entry under its display name, replacing an existing entry of
     * that name, and selects it in the editor.
     */
    public void onOk(LocaleSelectionDialog source) {
        Locale locale = source.getSelectedLocale();
        Properties p = new Properties(resourcesByName.get(""));
        TaggedProperties tagged = new TaggedProperties(locale.getLanguage(), locale.getDisplayName(), p);
        resourcesByName.put(tagged.getDisplayName(), tagged);
        resourcePanel.setKeys(getSortedResourceNames());
        resourcePanel.setSelectedKey(tagged.getDisplayName());
        resourcePanel.setProperties(tagged);
    }

    /**
     * Only closes the dialog; no resource entry is added.
     */
    public void onCancel(LocaleSelectionDialog source) {
        localeDialog.close();
    }

    /**
     * The error dialog has already been shown by ErrorDialogs, so nothing remains to do.
     */
    public void onFailure() {
    }

    /**
     * Reads the whole file and shows it as the icon. logo is assigned only after both steps
     * succeed, so a failed read or a failed icon update keeps the previous logo. The error text
     * falls back to toString when the exception has no message.
     */
    public void onFileChosen(File source) {
        try {
            byte[] buffer = IOTools.readFile(source);
            resourcePanel.setIcon(buffer);
            logo = buffer;
        } catch (Exception e) {
            errorDialogs.showLoadFailure(this, e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    public void onCancel() {
    }

    public void onWebServiceSaved(WebServiceConfigTask task) {
        host.stepOpened(this);
    }

    public void onWebServiceCancelled(WebServiceConfigTask task) {
        host.stepSaved(this);
    }

    /**
     * Reads the stored descriptor under registryKey, and the cast throws ClassCastException if
     * that entry has another type. Then starts an empty resource map.
     */
    private void loadDescriptor() {
        descriptor = (WebServiceDescriptor) Registry.get(registryKey);
        resourcesByName = new HashMap<String, TaggedProperties>();
        loadResources();
    }

    /**
     * Stores a new TaggedProperties built from each descriptor resource, keyed by display name. If
     * two resources share a name, the later one replaces the earlier.
     */
    private void loadResources() {
        boolean flag = CacheSettingsEditor.breakFlag;
        for (TaggedProperties p : descriptor.getResources()) {
            resourcesByName.put(p.getDisplayName(), new TaggedProperties(p));
            if (flag) {
                break;
            }
        }
    }

    private void populate() {
        populateHttpSettings();
        populateGeneralSettings();
        populateLogoAndResources();
    }

    /**
     * The listener is set first because filling the protocol list fires item events, and
     * fireProtocolChanged calls the listener. The address lists are filled before the saved
     * address is selected.
     */
    private void populateHttpSettings() {
        String[] ciphers;

        webPanel.setListener(this);
        WebConfiguration configuration = descriptor.getConfiguration();

        webPanel.setHttpEnabled(configuration.getHttpEnabled());
        webPanel.setHttpAddresses(Registry.getServerParameters().getInetAddresses());
        webPanel.setHttpAddress(configuration.getHttpAddress());
        webPanel.setHttpPort(configuration.getHttpPort());

        webPanel.setHttpsEnabled(configuration.getHttpsEnabled());
        webPanel.setHttpsAddresses(Registry.getServerParameters().getInetAddresses());
        webPanel.setHttpsAddress(configuration.getHttpsAddress());
        webPanel.setHttpsPort(configuration.getHttpsPort());

        webPanel.setKeyAliases(getKeyAliases());
        webPanel.setKeyAlias(configuration.getKeyAlias());

        // Adding the first protocol selects it and triggers onProtocolChanged, which sets a
        // filtered cipher list. The full list set next replaces it, and the saved exclusions are
        // then unchecked.
        webPanel.setProtocols(protocols);
        ciphers = Registry.getServerParameters().getSslCiphers();
        webPanel.setCiphers(ciphers);
        webPanel.setUnselectedCiphers(configuration.getExcludedCiphers());

        webPanel.setClientCertificateRequired(configuration.isClientCertificateRequired());
        webPanel.setSslRenegotiationAllowed(configuration.isSslRenegotiationAllowed());
    }

    /**
     * Maps configuration values onto general panel fields in pairs that createConfiguration must
     * mirror. For example, the enabled state is the inverse of domain visibility, and the
     * compressed box holds the HTTP redirect flag.
     */
    private void populateGeneralSettings() {
        WebConfiguration configuration = descriptor.getConfiguration();

        generalPanel.setPageOptions(choices);
        generalPanel.setPages(configuration.getUserInterface());

        generalPanel.setHost(configuration.getDefaultDomain());
        generalPanel.setPath(configuration.getServerName());
        generalPanel.setExpiryMillis(configuration.getHttpSessionTtlMillis());

        generalPanel.setEnabled(!configuration.getDomainVisible());
        generalPanel.setCompressed(configuration.getRedirectHttp());
        generalPanel.setSecure(configuration.getLostPasswordEnabled());
    }

    /**
     * Registers this controller with the editor, shows the stored logo, and selects the default
     * entry under the empty key.
     */
    private void populateLogoAndResources() {
        resourcePanel.setController(this);
        resourcePanel.setIcon(descriptor.getLogo());
        resourcePanel.setKeys(getSortedResourceNames());
        resourcePanel.setSelectedKey("");
        resourcePanel.setProperties(resourcesByName.get(""));
    }

    /**
     * Any failure while reading the key pairs, including a runtime exception, gives an empty alias
     * list, so populating the panels still completes.
     */
    private String[] getKeyAliases() {
        try {
            return Registry.getKeys().getKeyPairs().getAliases();
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * Copies the keys into a new list and sorts it in natural String order, so the map's own order
     * is never exposed.
     */
    private Collection<String> getSortedResourceNames() {
        List<String> names = new LinkedList<String>(resourcesByName.keySet());
        Collections.sort(names);
        return names;
    }

    /**
     * An address is required only when HTTP is enabled. An empty address raises
     * WebConfigException, which open turns into the host-missing dialog.
     */
    private void validateHttp()
            throws WebConfigException {
        if (webPanel.isHttpEnabled()) {
            String address = webPanel.getHttpAddress();
            if (address.length() == 0) {
                throw new WebConfigException(null);
            }
        }
    }

    /**
     * Same check as validateHttp for the HTTPS listener. A failure raises WebStartupException,
     * which open shows as the port-missing message.
     */
    private void validateHttps()
            throws WebStartupException {
        if (webPanel.isHttpsEnabled()) {
            String address = webPanel.getHttpsAddress();
            if (address.length() == 0) {
                throw new WebStartupException(null);
            }
        }
    }

    /**
     * The host is checked only while the general panel's enabled box is set, which is the inverse
     * of the saved domain visibility.
     */
    private void validateRedirect()
            throws WebSettingsException {
        if (generalPanel.isEnabled()) {
            String host = generalPanel.getHost();

            if (host.length() == 0) {
                throw new WebSettingsException(null);
            }
        }
    }

    /**
     * Uses the newly loaded logo if there is one, otherwise the original. Resources come from the
     * edited map in HashMap iteration order, which has no defined sequence.
     */
    private WebServiceDescriptor createDescriptor() {
        WebConfiguration configuration = createConfiguration();
        Collection<TaggedProperties> p = resourcesByName.values();

        return new WebServiceDescriptor(
                configuration,
                p.toArray(new TaggedProperties[p.size()]),
                logo != null ? logo : descriptor.getLogo()
        );
    }

    /**
     * Arguments are positional, so their order must match the WebConfiguration constructor. The
     * general panel's enabled state is inverted back into domain visibility, mirroring
     * populateGeneralSettings.
     */
    private WebConfiguration createConfiguration() {
        return new WebConfiguration(
                webPanel.isHttpEnabled(),
                webPanel.getHttpAddress(),
                webPanel.getHttpPort(),
                webPanel.isHttpsEnabled(),
                webPanel.getHttpsAddress(),
                webPanel.getHttpsPort(),
                webPanel.getKeyAlias(),
                webPanel.getUnselectedCiphers(),
                generalPanel.isSecure(),
                generalPanel.isCompressed(),
                !generalPanel.isEnabled(),
                generalPanel.getHost(),
                webPanel.isClientCertificateRequired(),
                generalPanel.getPath(),
                generalPanel.getPages(),
                webPanel.isSslRenegotiationAllowed(),
                generalPanel.getExpiryMillis()
        );
    }

    /**
     * Collects the JVM locales whose display language is not a key in resourcesByName. The TreeSet
     * compares by display language, so only the first locale seen for each language is kept, and
     * the array comes out sorted by that name.
     */
    private Locale[] getAvailableLocales() {
        boolean flag = CacheSettingsEditor.breakFlag;
        List<Locale> all = CollectionTools.list(Locale.getAvailableLocales());
        Comparator<Locale> comparator = new LocaleNameComparator();
        Set<Locale> unused = new TreeSet<Locale>(comparator);

        for (Locale locale : all) {
            if (!resourcesByName.containsKey(locale.getDisplayLanguage())) {
                unused.add(locale);
            }
            if (flag) {
                break;
            }
        }

        return unused.toArray(new Locale[unused.size()]);
    }

    private static final String registryKey =
            decodeString(decodeChars(""));

    /**
     * A single-character string is XORed with the constant that decodeString uses at positions 4,
     * 9 and so on. Longer strings are returned as they are.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'n';
        }

        return chars;
    }

    /**
     * Same scheme as in ErrorDialogs but with this class's own constants: each character is XORed
     * in place according to its index mod 5, and the result is interned.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        int j = chars.length;

        while (i < j) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '8';
                    break;
                case 1:
                    chars[i] ^= 'q';
                    break;
                case 2:
                    chars[i] ^= ':';
                    break;
                case 3:
                    chars[i] ^= ')';
                    break;
                default:
                    chars[i] ^= 'n';
            }
            i++;
        }

        return new String(chars).intern();
    }
}
