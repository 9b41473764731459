/*
 * Drives the web theme list of one domain through dialogs for adding, editing, deleting and
 * previewing themes. Each panel action first passes the license check, then fills and shows a
 * dialog with the editor itself as listener. The dialog callbacks validate input, dispose the
 * dialog and hand a built theme to the store task or a theme name to the delete task; themeChanged
 * and onMessage add and remove the panel entries. Validation helpers show their own error message
 * and then throw a bare Exception, which the public callbacks catch and drop, so a failed check
 * leaves the dialog open.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.WebThemeServiceDescriptor;
import com.elrorio.inet.mft.management.client.gui.requests.AccountsEvent;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.transport.http.gui.LogoFileSelectionDialog;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.filechooser.FileSelectionView;
import com.elrorio.util.gui.filechooser.swing.PreviewFileSelectionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p/>
 * An editor for web themes.
 */
public class WebThemeEditor implements
        ThemeSupport,
        ChallengeDialogListener,
        PromptDialogListener,
        FileSelectionView.Listener,
        PartnerEventListener,
        FileEventListener,
        ThemeObserver,
        WebThemeDeleteCallback {

    private final EventContext context;
    private final String domainName;
    private final WebThemePanel themePanel;
    private final ChallengeDialog challengeDialog;
    private final PromptDialog promptDialog;
    private final MessageDialogs messageDialogs;
    private final ImageDialog imageDialog;
    private final PreviewFileSelectionDialog fileDialog;
    /**
     * The editor passes itself to both tasks along with the domain name, so this same instance is
     * their callback target.
     */
    private final ThemeStoreTask storeTask;
    private final WebThemeDeleteTask deleteTask;


    /**
     * Creates a theme editor.
     *
     * @param context        the event context.
     * @param domainDescriptor the domain to support.
     * @param themePanel     the UI panel to support.
     * @param challengeDialog a dialog for adding themes.
     * @param promptDialog   a dialog for editing themes.
     * @param fileDialog     a filesystem dialog.
     * @param imageDialog    a dialog for image viewing.
     * @param messageDialogs message dialogs.
     * @param storeTask      the task for storing themes.
     * @param deleteTask     the task for deleting themes.
     */
    public WebThemeEditor(EventContext context, DomainDescriptor domainDescriptor, WebThemePanel themePanel, ChallengeDialog challengeDialog, PromptDialog promptDialog,
                          PreviewFileSelectionDialog fileDialog, ImageDialog imageDialog, MessageDialogs messageDialogs,
                          ThemeStoreTask storeTask, WebThemeDeleteTask deleteTask) {
        Assert.notNull(context);
        this.context = context;
        // The domain descriptor is read before any null check, so it must be non-null; only its
        // name is kept in a field.
        this.domainName = domainDescriptor.getName();
        Assert.notNull(themePanel);
        this.themePanel = themePanel;
        Assert.notNull(challengeDialog);
        this.challengeDialog = challengeDialog;
        Assert.notNull(promptDialog);
        this.promptDialog = promptDialog;
        Assert.notNull(fileDialog);
        this.fileDialog = fileDialog;
        Assert.notNull(imageDialog);
        this.imageDialog = imageDialog;
        Assert.notNull(messageDialogs);
        this.messageDialogs = messageDialogs;
        Assert.notNull(storeTask);
        this.storeTask = storeTask;
        Assert.notNull(deleteTask);
        this.deleteTask = deleteTask;
        // The listener is attached before the themes are loaded into the panel; the themes come
        // from the domain's web theme service descriptor, or an empty array when the domain has
        // none.
        this.themePanel.setListener(this);
        this.themePanel.setThemes(loadThemes(domainDescriptor));
    }

    /**
     * Creates a theme editor.
     *
     * @param context        the event context.
     * @param domainDescriptor the domain to support.
     */
    public WebThemeEditor(EventContext context, DomainDescriptor domainDescriptor) {
        // Every dialog is owned by the application frame from Registry, and each task gets its own
        // pair of progress and error dialogs.
        this(context,
                domainDescriptor,
                new WebThemePanel(context, domainDescriptor.getName()),
                new ChallengeDialog(Registry.getFrame()),
                new PromptDialog(Registry.getFrame()),
                new LogoFileSelectionDialog(Registry.getFrame()),
                new ImageDialog(Registry.getFrame()),
                new MessageDialogs(Registry.getFrame()),
                new ThemeStoreTask(new IndeterminateProgressDialog(Registry.getFrame(), true), new ManagerErrorDialog(Registry.getFrame())),
                new WebThemeDeleteTask(new IndeterminateProgressDialog(Registry.getFrame(), true), new ManagerErrorDialog(Registry.getFrame())));
    }

    private WebTheme[] loadThemes(DomainDescriptor domainDescriptor) {
        WebThemeServiceDescriptor descriptor = (WebThemeServiceDescriptor) domainDescriptor.findServiceDescriptor(WebThemeServiceDescriptor.class);
        return descriptor != null ? descriptor.getThemes() : new WebTheme[0];
    }

    /**
     * Opens the add dialog with a blank name, owner and path and an empty logo, so the logo check
     * in onReset fails until a file is picked through onConfirm and onSelect.
     */
    public void applyDefault(WebThemePanel panel) {
        try {
            checkLicense();
            challengeDialog.setItems(getAdminLogins());
            challengeDialog.setInput("");
            challengeDialog.setSelectedItem("");
            challengeDialog.setSecondInput(resolveTheme(""));
            challengeDialog.setImageData(new byte[0]);
            challengeDialog.show(this);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Opens the edit dialog prefilled with the theme's name, owner, resolved path and logo.
     */
    public void applyTheme(WebThemePanel panel, WebTheme theme) {
        try {
            checkLicense();
            promptDialog.setTypes(getAdminLogins());
            promptDialog.setName(theme.getName());
            promptDialog.setSelectedType(theme.getOwner());
            promptDialog.setValue(resolveTheme(theme.getName()));
            promptDialog.setIcon(theme.getLogo());
            promptDialog.show(this);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Only asks for confirmation; the delete itself runs from onConfirmed.
     */
    public void applyNamedTheme(WebThemePanel panel, String theme) {
        try {
            checkLicense();
            messageDialogs.confirmAction(this, theme);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Shows the theme's logo in the image viewer; dialogClosed closes it again.
     */
    public void updateTheme(WebThemePanel panel, WebTheme theme) {
        try {
            checkLicense();
            imageDialog.setImage(theme.getLogo());
            imageDialog.show(this);
        } catch (Exception e) {
            // do nothing
        }
    }

    public String resolveTheme(String theme) {
        // An empty name maps to an empty path without calling the formatter; otherwise
        // ThemeRequestParser combines the domain and the name.
        return theme.length() != 0 ? ThemeRequestParser.formatPath(domainName, theme) : "";
    }

    /**
     * All checks run before disposal, so any failed check keeps the add dialog on screen after its
     * error message.
     */
    public void onReset(ChallengeDialog dialog) {
        try {
            validateChallenge(dialog);
            dialog.disposeDialog();
            WebTheme theme = buildTheme(dialog);
            storeTask.execute(this, domainName, theme);
        } catch (Exception e) {
            // do nothing
        }
    }

    private List<String> getAdminLogins() throws Exception {
        Account[] accounts = new AccountsEvent(context, domainName).dispatch().getAccounts();
        // With no accounts the list is empty and has no blank entry; otherwise only accounts with
        // a non-null administration value contribute their login.
        if (accounts == null || accounts.length == 0) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<String>();
        for (Account account : accounts) {
            if (account.getAdministration() != null) {
                result.add(account.getLogin());
            }
        }
        // A blank entry is appended after the admin logins; for example, account a with
        // administration and account b without give a then blank, and accounts with no admin at
        // all give just the blank entry.
        result.add("");
        return result;
    }

    private void validateChallenge(ChallengeDialog dialog) throws Exception {
        validateInput(dialog.getInput());
        checkDuplicate(dialog.getInput());
        validateImage(dialog.getImageData());
    }

    private void validateInput(String input) throws Exception {
       if(input.length() == 0) {
            messageDialogs.showEmptyNameError(this);
            throw new Exception();
        }
    }

    /**
     * Duplicates are judged only against the themes the panel currently holds.
     */
    private void checkDuplicate(String theme) throws Exception {
            if (themePanel.hasTheme(theme)) {
            messageDialogs.showDuplicateNameError(this, theme);
            throw new Exception();
        }
    }

    /**
     * A null logo and a zero-length logo both count as missing.
     */
    private void validateImage(byte[] data) throws Exception {
        if (data == null || data.length == 0) {
            messageDialogs.showMissingLogoError(this);
            throw new Exception();
        }
    }

    private WebTheme buildTheme(ChallengeDialog dialog) {
        return new WebTheme(dialog.getInput(), dialog.getSelectedItem(), dialog.getImageData());
    }

    public void onClose(ChallengeDialog dialog) {
        dialog.disposeDialog();
    }

    public void onSelect(ChallengeDialog dialog, String owner) {
        dialog.setSecondInput(resolveTheme(owner));
    }

    /**
     * Both dialogs open the same file chooser; its onSelect writes the chosen bytes into both
     * dialogs, whichever one is showing.
     */
    public void onConfirm(ChallengeDialog dialog) {
        fileDialog.show(this);
    }

    public void onAdded(PromptDialog dialog) {
        fileDialog.show(this);
    }

    /**
     * Unlike onReset, only the logo is checked here, with no empty-name or duplicate check, before
     * the dialog is disposed and the theme is stored under the dialog's name and type.
     */
    public void onRemoved(PromptDialog dialog) {
        try {
            validatePrompt(dialog);
            dialog.disposeDialog();
            WebTheme theme = buildTheme(dialog);
            storeTask.execute(this, domainName, theme);
        } catch (Exception e) {
            // do nothing
        }
    }

    public void onUpdated(PromptDialog dialog) {
        dialog.disposeDialog();
    }

    private void validatePrompt(PromptDialog dialog) throws Exception {
        validateImage(dialog.getIcon());
    }

    private WebTheme buildTheme(PromptDialog dialog) {
        return new WebTheme(dialog.getName(), dialog.getSelectedType(), dialog.getIcon());
    }

    public void onRefreshed(MessageDialogs dialogs) {
    }

    public void onEmptyNameErrorDismissed(MessageDialogs dialogs) {
    }

    public void onDuplicateNameErrorDismissed(MessageDialogs dialogs) {
    }

    public void onReset(MessageDialogs dialogs) {
    }

    public void onMissingLogoErrorDismissed(MessageDialogs dialogs) {
    }

    public void onExceptionDismissed(MessageDialogs dialogs) {
    }

    /**
     * Confirmation requested by applyNamedTheme lands here and starts the delete for this domain.
     */
    public void onConfirmed(MessageDialogs dialogs, String theme) {
        deleteTask.deleteTheme(this, domainName, theme);
    }

    public void onDeclined(MessageDialogs dialogs) {
    }

    public void onStopped(MessageDialogs dialogs) {
    }

    /**
     * A stored theme is added to the panel; onMessage removes a deleted one by name.
     */
    public void themeChanged(ThemeStoreTask task, WebTheme theme) {
        themePanel.addTheme(theme);
    }

    public void themeRemoved(ThemeStoreTask task) {
    }

    public void onMessage(WebThemeDeleteTask task, String theme) {
        themePanel.removeTheme(theme);
    }

    public void onComplete(WebThemeDeleteTask task) {
    }

    public void dialogClosed(ImageDialog dialog) {
        dialog.close();
    }

    public WebThemePanel getThemePanel() {
        return themePanel;
    }

    /**
     * The license gate used by all four panel actions: without permission for the directory
     * monitor descriptor, it shows the license type and throws, and the calling action swallows
     * that.
     */
    private void checkLicense() throws Exception {
        if(!Registry.getServerParameters().allowsDescriptor(DirectoryMonitorServiceDescriptor.class)){
            messageDialogs.showFailure(this, Registry.getServerParameters().getLicense().getType());
            throw new Exception();
        }
    }

    private byte[] readBytes(File file) throws Exception {
        return IOTools.readFile(file);
    }

    /**
     * A read failure is shown in the exception dialog and leaves both dialogs' images unchanged,
     * since the setters run only after the read succeeds.
     */
    public void onSelect(FileSelectionView v, File file) {
        try {
            byte[] data = readBytes(file);
            challengeDialog.setImageData(data);
            promptDialog.setIcon(data);
        } catch (Exception e) {
            messageDialogs.showException(this, e);
        }
    }

    public void onCancel(FileSelectionView v) {
    }
}
