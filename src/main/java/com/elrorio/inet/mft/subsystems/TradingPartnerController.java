/*
 * Connects a domain's trading partner panel with a blank form for new partners
 * (SubsystemConfigDialog), a form filled from an existing partner (ActionPanel), a file chooser,
 * notification dialogs and background tasks that store, delete and test partners. Panel events
 * open forms after a license check; form callbacks validate, build a TradingPartner and hand it to
 * a task; task callbacks update the panel and a sorted name array kept in Registry under a
 * per-domain key. Check helpers show their own dialog and then throw a bare Exception, which each
 * caller swallows, so the flow just stops after the user is told.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.TradingPartnerServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.RemoteErrorDialog;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.filechooser.swing.FileSelectionDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TradingPartnerController
        implements PartnerListener, DialogListener3, DropZoneListener, SubsystemListener, StorePartnerListener,
        StatusListener, PartnerTestListener {

    /**
     * Protocol choices and per-protocol tables for default port, key use and post-login command
     * use, passed unchanged to both forms.
     */
    private static final String[] protocols = TradingPartner.PROTOCOLS;
    private static final Map<String, Integer> defaultPorts = TradingPartner.DEFAULT_PORTS;
    private static final Map<String, Boolean> keyUsage = TradingPartner.KEY_USAGE;
    private static final Map<String, Boolean> ftpLoginCommandUsage = TradingPartner.FTP_POST_LOGIN_COMMAND_USAGE;
    private final EventContext context;
    private final String domainName;
    private final TradingPartnerPanel partnerStore;
    private final SubsystemConfigDialog ftpPanel;
    private final ActionPanel sftpPanel;
    private final FileSelectionDialog fileDialog;
    private final NotificationDialogs errorView;
    private final StorePartnerTask storeTask;
    private final DeleteTradingPartnerTask deleteTask;
    private final PartnerTestTask testTask;

    /**
     * Every collaborator must be non-null, and domainDescriptor is dereferenced directly. The
     * panel gets its controller before loadPartners fills it and publishes the names to Registry.
     */
    public TradingPartnerController(EventContext context, DomainDescriptor domainDescriptor, TradingPartnerPanel partnerStore, SubsystemConfigDialog ftpPanel, ActionPanel sftpPanel, FileSelectionDialog fileDialog, NotificationDialogs errorView, StorePartnerTask storeTask, DeleteTradingPartnerTask deleteTask, PartnerTestTask testTask) {
        Assert.notNull(context);
        this.context = context;
        this.domainName = domainDescriptor.getName();

        Assert.notNull(partnerStore);
        this.partnerStore = partnerStore;

        Assert.notNull(ftpPanel);
        this.ftpPanel = ftpPanel;

        Assert.notNull(sftpPanel);
        this.sftpPanel = sftpPanel;

        Assert.notNull(fileDialog);
        this.fileDialog = fileDialog;

        Assert.notNull(errorView);
        this.errorView = errorView;

        Assert.notNull(storeTask);
        this.storeTask = storeTask;

        Assert.notNull(deleteTask);
        this.deleteTask = deleteTask;

        Assert.notNull(testTask);
        this.testTask = testTask;

        this.partnerStore.setController(this);
        loadPartners(domainDescriptor);
    }

    /**
     * Builds each view and task on the frame from Registry; each task gets its own progress dialog
     * and error dialog.
     */
    public TradingPartnerController(EventContext context, DomainDescriptor domainName)  {
        this(
                context,
                domainName,
                new TradingPartnerPanel(domainName.getName()),
                new SubsystemConfigDialog(Registry.getFrame()),
                new ActionPanel(Registry.getFrame()),
                new FileSelectionDialog(Registry.getFrame()),
                new NotificationDialogs(Registry.getFrame()),
                new StorePartnerTask(new IndeterminateProgressDialog(Registry.getFrame(), true), new ManagerErrorDialog(Registry.getFrame())),
                new DeleteTradingPartnerTask(new IndeterminateProgressDialog(Registry.getFrame(), true), new ManagerErrorDialog(Registry.getFrame())),
                new PartnerTestTask(new IndeterminateProgressDialog(Registry.getFrame(), false), new RemoteErrorDialog(Registry.getFrame()))
        );
    }

    /**
     * The test runs in PartnerTestTask, which reports back through onTestCompleted or
     * onTestCancelled.
     */
    public void partnerTestRequested(TradingPartnerPanel panel, TradingPartner partner) {
        testTask.startTest(this, partner);
    }

    /**
     * Clears the blank form and opens it; without a licensed partner service, checkLicense has
     * already shown a warning and its throw skips the form.
     */
    public void partnerCreated(TradingPartnerPanel panel) {
        try {
            checkLicense();

            initFtpForm();
            ftpPanel.show(this);
        } catch (Exception e) {
            // Suppress ..
        }
    }

    /**
     * Loads the chosen partner into the other form before opening it.
     */
    public void partnerAssigned(TradingPartnerPanel panel, TradingPartner partner) {
        try {
            checkLicense();

            fillSftpForm(partner);
            sftpPanel.open(this);
        } catch (Exception e) {
            // Suppress ..
        }
    }

    /**
     * Only asks for confirmation; the answer comes back through onConfirmed, which starts the
     * delete task, or onDeclined.
     */
    public void partnerRenamed(TradingPartnerPanel panel, String partnerName) {
        try {
            checkLicense();

            errorView.confirmAction(this, partnerName);
        } catch (Exception e) {
            // Suppress ..
        }
    }

    public void onItemAdded(SubsystemConfigDialog dialog) {
        fileDialog.show(new FileSelectListener(this, dialog));
    }

    /**
     * Validates, builds the partner, closes the form and only then stores it; a failed check
     * leaves the form open with its error shown.
     */
    public void onItemUpdated(SubsystemConfigDialog dialog) {
        try {
            validateFtpForm(dialog);

            TradingPartner ftpPartner = buildFtpPartner(dialog);
            dialog.close();
            storeTask.beginStore(this, domainName, ftpPartner);
        } catch (Exception e) {
            // Suppress ..
        }
    }

    public void onItemRemoved(SubsystemConfigDialog dialog) {
        dialog.close();
    }

    /**
     * Same checks as saving, but the built partner goes to a connection test and the form stays
     * open.
     */
    public void onItemFailed(SubsystemConfigDialog dialog) {
        try {
            validateFtpForm(dialog);

            TradingPartner ftpPartner = buildFtpPartner(dialog);
            testTask.startTest(this, ftpPartner);
        } catch (Exception e) {
            // Suppress ..
        }
    }

    public void onZoneAdded(ActionPanel panel) {
        fileDialog.show(new FileSelectListener2(this, panel));
    }

    /**
     * Only the host is checked here, so no uniqueness check runs on the name. The form closes
     * before the store task starts.
     */
    public void onZoneRemoved(ActionPanel panel) {
        try {
            validateSftpForm(panel);

            TradingPartner sftpPartner = buildSftpPartner(panel);
            panel.close();
            storeTask.beginStore(this, domainName, sftpPartner);
        } catch (Exception e) {

            // Suppress ..
        }
    }

    public void onZoneChanged(ActionPanel subsystemConfigDialog) {
        subsystemConfigDialog.close();
    }

    /**
     * Tests the partner built from this form without closing it.
     */
    public void onZoneFailed(ActionPanel panel) {
        try {
            validateSftpForm(panel);

            TradingPartner partner = buildSftpPartner(panel);
            testTask.startTest(this, partner);
        } catch (Exception e) {
            // Suppress ..
        }
    }

    public void onTestCompleted(PartnerTestTask task, TradingPartner partner) {
        errorView.notifyTestSucceeded(this);
    }

    public void onTestCancelled(PartnerTestTask task) {
        // Suppress ..
    }

    /**
     * After a store, the partner goes into the panel and its name into the Registry array.
     */
    public void onStoreCompleted(StorePartnerTask task, TradingPartner partner) {
        partnerStore.putPartner(partner);
        addPartnerName(partner.getName());
    }

    public void onStoreAborted(StorePartnerTask task) {
        // Suppress ..
    }

    /**
     * After a delete, drops the partner from the panel and its name from the Registry array.
     */
    public void notifyChangedWithMessage(DeleteTradingPartnerTask task, String partnerName) {
        partnerStore.removePartner(partnerName);
        removePartnerName(partnerName);
    }

    public void notifyChanged(DeleteTradingPartnerTask task) {

        // Suppress ..
    }

    public void onEmptyNameErrorDismissed(NotificationDialogs notificationDialogs) {
        // Suppress ..
    }

    public void onDuplicateNameErrorDismissed(NotificationDialogs notificationDialogs) {
        // Suppress ..
    }

    public void onEmptyHostErrorDismissed(NotificationDialogs notificationDialogs) {
        // Suppress ..
    }

    /**
     * The confirmed name is deleted in the background; completion arrives in
     * notifyChangedWithMessage.
     */
    public void onConfirmed(NotificationDialogs errorView, String partnerName) {
        deleteTask.start(this, domainName, partnerName);
    }

    public void onDeclined(NotificationDialogs notification) {
        // Suppress ..
    }

    public void onDisabled(NotificationDialogs notification) {
        // Suppress ..
    }

    public void onTestSuccessDismissed(NotificationDialogs notification) {
        // Suppress ..
    }

    public TradingPartnerPanel getPartnerStore() {
        return partnerStore;
    }

    /**
     * A domain without a trading partner service descriptor is treated as having no partners.
     */
    private void loadPartners(DomainDescriptor descriptor) {
        TradingPartnerServiceDescriptor partnerServiceDescriptor =
                (TradingPartnerServiceDescriptor)descriptor.findServiceDescriptor(TradingPartnerServiceDescriptor.class);
        TradingPartner[] partners = partnerServiceDescriptor != null ?
                partnerServiceDescriptor.getPartners() : new TradingPartner[0];
        partnerStore.setPartners(partners);
        storePartnerNames(partners);
    }

    /**
     * Fills the names in partner order, then sorts them before publishing under the domain's key.
     */
    private void storePartnerNames(TradingPartner[] partners) {
        boolean flip = TradingPartnerPanel.readOnly;
        String[] names = new String[partners.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = partners[i].getName();
            if (flip) {
                break;
            }

        }
        Arrays.sort(names);
        Registry.set(String.format(registryKeyPattern, domainName), names);
    }

    private void addPartnerName(String name) {
        // Copies the stored array into a list, appends and re-sorts, e.g. [a, c] plus b gives [a,
        // b, c], then writes a new String array back; relies on the entry written by
        // storePartnerNames.
        String registryKey = String.format(registryKeyPattern, domainName);
        List partnerNames = CollectionTools.list((Object[])Registry.get(registryKey));
        partnerNames.add(name);
        Collections.sort(partnerNames);
        Registry.set(registryKey, partnerNames.toArray(new String[partnerNames.size()]));
    }

    private void removePartnerName(String name) {
        // No re-sort is needed, since removing an element keeps the rest in order; List.remove
        // drops only the first equal name.
        String partnerKeyFormat = String.format(registryKeyPattern, domainName);
        List partnerNames = CollectionTools.list((Object[])Registry.get(partnerKeyFormat));
        partnerNames.remove(name);
        Registry.set(partnerKeyFormat, partnerNames.toArray(new String[partnerNames.size()]));
    }

    /**
     * Warns with the license type before throwing, so callers just catch and ignore the exception.
     */
    private void checkLicense() throws Exception {
        if (!Registry.getServerParameters().allowsDescriptor(TradingPartnerServiceDescriptor.class)) {
            errorView.notifyWarning(this, Registry.getServerParameters().getLicense().getType());
            throw new Exception();
        }
    }

    private void initFtpForm() {
        // Resets the text fields to empty and shows the advanced section with the optional key
        // section hidden, so buildFtpKeyProvider reads the key-file fields unless the user
        // switches.
        ftpPanel.setName("");
        ftpPanel.setHost("");
        ftpPanel.setAddress("");
        ftpPanel.setOptions(protocols, defaultPorts, keyUsage, ftpLoginCommandUsage);
        ftpPanel.setUser("");
        ftpPanel.setRegion("");
        ftpPanel.setSecret("");
        // Alias choices come from the key store, or none if it cannot be read.
        ftpPanel.setTypes(getKeyAliases());
        ftpPanel.setNote("");
        ftpPanel.hideOptional();
        ftpPanel.showAdvanced();
    }

    private void fillSftpForm(TradingPartner partner) {
        sftpPanel.setTitleName(partner.getName());
        sftpPanel.setAddress(partner.getCompany());
        sftpPanel.setFolder(partner.getEmail());
        sftpPanel.populate(protocols, defaultPorts, keyUsage, ftpLoginCommandUsage);
        sftpPanel.setType(partner.getProtocol());
        sftpPanel.setOwner(partner.getHost());
        sftpPanel.setPort(partner.getPort());
        sftpPanel.setUser(partner.getUsername());
        sftpPanel.setPassword(partner.getPassword());
        sftpPanel.populateAuthTypes(getKeyAliases());
        sftpPanel.setDescription(partner.getFtpPostLoginCommand());
        fillKeyFields(partner);
    }

    /**
     * Shows the layout matching the partner's key: a file key shows the file and password fields,
     * a server key shows the alias choice, and a partner with neither falls through to the file
     * layout.
     */
    private void fillKeyFields(TradingPartner partner) {
        boolean flip = TradingPartnerPanel.readOnly;
        KeyProvider provider = partner.getKeyProvider();
        if (provider instanceof FileKeyProvider) {
            sftpPanel.hideAuthOptions();
            sftpPanel.showSecondaryFields();
            sftpPanel.setAuthValue(((FileKeyProvider) provider).getFile());
            sftpPanel.setSecret(((FileKeyProvider) provider).getFilePassword());
            if (!flip) {
                return;
            }
        }
        if (provider instanceof ServerKeyProvider) {
            sftpPanel.hideSecondaryFields();
            sftpPanel.showAuthOptions();
            sftpPanel.setAuthType(((ServerKeyProvider) provider).getKeyAlias());
            if (!flip) {
                return;
            }
        }
        sftpPanel.hideAuthOptions();
        sftpPanel.showSecondaryFields();
    }

    private String[] getKeyAliases() {
        try {
            // Any failure reading the key store yields no aliases, so the form still opens.
            return Registry.getKeys().getKeyPairs().getAliases();
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * Name must be non-empty and not already in the panel, checked in that order so an empty name
     * gets the empty-name message. The value from getUser, passed fourth to the TradingPartner
     * constructor, must also be non-empty.
     */
    private void validateFtpForm(SubsystemConfigDialog dialog) throws Exception {
        requireName(dialog.getName());
        requireUniquePartnerName(dialog.getName());
        requireHostname(dialog.getUser());
    }

    private void validateSftpForm(ActionPanel panel) throws Exception {
        requireHostname(panel.getOwner());
    }

    private void requireName(String name) throws Exception {
        if (name.length() == 0) {
            errorView.notifyEmptyNameError(this);
            throw new Exception();
        }
    }

    private void requireUniquePartnerName(String name) throws Exception {
        if (partnerStore.containsPartner(name)) {
            errorView.notifyDuplicateNameError(this, name);
            throw new Exception();
        }
    }

    private void requireHostname(String hostname) throws Exception {
        if (hostname.length() == 0) {
            errorView.notifyEmptyHostError(this);
            throw new Exception();
        }
    }

    /**
     * Argument order must match the TradingPartner constructor; buildSftpPartner passes its fields
     * in the same positions.
     */
    private TradingPartner buildFtpPartner(SubsystemConfigDialog dialog) {
        return new TradingPartner(
                dialog.getName(),
                dialog.getHost(),
                dialog.getAddress(),
                dialog.getUser(),
                dialog.getPort(),
                dialog.getType(),
                dialog.getRegion(),
                dialog.getSecret(),
                buildFtpKeyProvider(dialog),
                dialog.getNote()
        );
    }

    /**
     * The visible key section decides: a shown optional section with a chosen alias gives a
     * ServerKeyProvider, a hidden one with a file path gives a FileKeyProvider with its password,
     * and anything else, e.g. shown but no alias chosen, gives null.
     */
    private KeyProvider buildFtpKeyProvider(SubsystemConfigDialog dialog) {
        if (dialog.isOptionalShown() && dialog.getOptionalChoice().length() > 0) {
            return new ServerKeyProvider(dialog.getOptionalChoice());
        }
        if (!dialog.isOptionalShown() && dialog.getConfirm().length() > 0) {
            return new FileKeyProvider(dialog.getConfirm(), dialog.getSecondSecret());
        }
        return null;
    }

    private TradingPartner buildSftpPartner(ActionPanel panel) {
        return new TradingPartner(
                panel.getName(),
                panel.getAddress(),
                panel.getFolder(),
                panel.getOwner(),
                panel.getPort(),
                panel.getType(),
                panel.getUser(),
                panel.getPassword(),
                buildSftpKeyProvider(panel),
                panel.getDescription()
        );
    }

    /**
     * Same rule for the other form: alias when auth options are visible, key file when hidden,
     * otherwise null.
     */
    private KeyProvider buildSftpKeyProvider(ActionPanel panel) {
        if (panel.isAuthOptionsVisible() && panel.getAuthType().length() > 0) {
            return new ServerKeyProvider(panel.getAuthType());
        }
        if (!panel.isAuthOptionsVisible() && panel.getAuthValue().length() > 0) {
            return new FileKeyProvider(panel.getAuthValue(), panel.getSecret());
        }
        return null;
    }

    /**
     * Format for the per-domain Registry key holding partner names, filled with the domain name.
     */
    private static final String registryKeyPattern = decodeString(prepareChars(
            ""));

    /**
     * A one-character input gets this extra XOR with 66 before decodeString runs.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 66);
        return chars;
    }

    /**
     * XORs each character with one of five constants picked by its index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0;i < len;i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 105 : (i % 5 == 1 ? 36 : (i % 5 == 2 ? 24 : (i % 5 == 3 ? 32 : 66)))));
        }
        return new String(chars).intern();
    }
}
