/*
 * Edits one VirtualFileDescriptor in a DlpEditorDialog and reports a replacement to an
 * EditCallback. init copies the descriptor's permissions, key provider and DLP entries into
 * fields, fills the editor and shows it. Sub-dialogs for permissions, key provider, DLP entries,
 * variables and folder choice open on request; their callbacks overwrite those fields or the
 * editor's contents, and their cancel callbacks leave everything as it was. On apply the form is
 * validated and the editor disposed, and a local or remote descriptor built from the editor and
 * the fields goes to onDescriptorEdited together with the original descriptor. Closing reports
 * onEditCancelled instead.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerLicense;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableChangeListener;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableChooser;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

public class VirtualFileEditor implements
        EntryListener, PermissionsListener, KeyProviderListener, EntryEditorCallback, VariableChangeListener, FileChooserCallback2
{

    /**
     * Variables offered by the variable chooser; they come from TextReplacements, not from the
     * variables passed to init, which fill the editor's aliases.
     */
    private static final String[] defaultVariables = TextReplacements.tokenSet2;

    private final DlpEditorDialog editor;
    private final SelectionDialog permissionsDialog;
    private final KeyProviderController keyProviderDialog;
    private final DlpEntryEditorPresenter dlpDialog;
    private final VariableChooser variableChooser;
    private final FileChooserHelper errorDialog;

    private EditCallback listener;
    private String path;
    private VirtualFileDescriptor descriptor;
    private String[] variables;
    private AccessPermissions permissions;
    private KeyProvider keyProvider;
    private List<DataLossPrevention.Entry> dlpEntries;

    /**
     * Every sub-dialog is parented to the editor's own dialog, so it opens over the editor rather
     * than over parent.
     */
    public static VirtualFileEditor create(Component parent) {
        DlpEditorDialog editor = new DlpEditorDialog(parent);
        return new VirtualFileEditor(
                editor,
                new SelectionDialog(editor.getDialog()),
                KeyProviderController.create(editor.getDialog()),
                DlpEntryEditorPresenter.newInstance(editor.getDialog()),
                VariableChooser.create(editor.getDialog()),
                new FileChooserHelper(editor.getDialog())
        );
    }

    public VirtualFileEditor(DlpEditorDialog editor, SelectionDialog permissionsDialog, KeyProviderController keyProviderDialog,
                             DlpEntryEditorPresenter dlpDialog, VariableChooser variableChooser, FileChooserHelper errorDialog) {
        Assert.notNull(editor);
        this.editor = editor;
        Assert.notNull(variableChooser);
        this.variableChooser = variableChooser;
        Assert.notNull(permissionsDialog);
        this.permissionsDialog = permissionsDialog;
        Assert.notNull(keyProviderDialog);
        this.keyProviderDialog = keyProviderDialog;
        Assert.notNull(dlpDialog);
        this.dlpDialog = dlpDialog;
        Assert.notNull(errorDialog);
        this.errorDialog = errorDialog;
    }

    /**
     * The load steps set the fields that populateEditor reads, so they run first, and editor.show
     * comes last.
     */
    public void init(EditCallback listener, String path, VirtualFileDescriptor descriptor, String[] variables) {
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(path);
        this.path = path;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(variables);
        this.variables = variables;

        loadPermissions();
        loadKeyProvider();
        loadDlpEntries();
        populateEditor();
        
        editor.show(this);
    }

    /**
     * The folder choice goes through FileChooserHelper, and a chosen path lands in the editor's
     * custom path field through onFileChosen.
     */
    public void onAddFolder(DlpEditorDialog source) {
        errorDialog.chooseFile(this);
    }

    public void onKeyProviderRequested(DlpEditorDialog source) {
        // The current key provider is handed over as the starting value; it is null when the
        // descriptor being edited is not local.
        keyProviderDialog.start(this, keyProvider);
    }

    public void onDlpEditRequested(DlpEditorDialog source) {
        // The DLP editor receives the current entry list, and a result replaces dlpEntries in
        // onAccept.
        dlpDialog.open(this, path, dlpEntries);
    }

    public void onPermissionsRequested(DlpEditorDialog source) {
        // The checkboxes are refreshed from the stored permissions first, so changes rejected in
        // an earlier opening do not come back.
        populatePermissions();
        permissionsDialog.show(this);
    }

    public void onVariableRequested(DlpEditorDialog source) {
        variableChooser.open(this, defaultVariables);
    }

    /**
     * Validation runs before dispose, so on an error the editor stays open and only an error
     * message appears: EntryException2 shows the missing-file message and ConfigException the
     * invalid-file one. The new descriptor is built only after validation succeeds.
     */
    public void onFormApplied(DlpEditorDialog source) {
        try {
            validate();
            editor.dispose();

            VirtualFileDescriptor newDescriptor = buildDescriptor();
            listener.onDescriptorEdited(this, descriptor, newDescriptor);
        }
        catch (EntryException2 e) {
            errorDialog.showMissingFile(this);
        }
        catch (ConfigException e) {
            errorDialog.showInvalidFile(this);
        }
    }

    public void onClose(DlpEditorDialog source) {
        editor.dispose();
        listener.onEditCancelled(this);
    }

    /**
     * Only acceptance reads the checkboxes back into permissions; rejection keeps the previous
     * value.
     */
    public void onPermissionsAccepted(SelectionDialog source) {
        permissionsDialog.close();
        readPermissions();
    }

    public void onPermissionsRejected(SelectionDialog source) {
        permissionsDialog.close();
    }

    /**
     * Stored for buildLocalDescriptor; buildRemoteDescriptor does not use it.
     */
    public void onKeyProviderSelected(KeyProviderController source, KeyProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    public void cancel(KeyProviderController source) {
        // do nothing
    }

    /**
     * Replaces the whole entry list with the one returned by the DLP editor.
     */
    public void onAccept(DlpEntryEditorPresenter source, List<DataLossPrevention.Entry> entries) {
        this.dlpEntries = entries;
    }

    public void onCancel(DlpEntryEditorPresenter source) {
        // do nothing
    }

    public void onVariableSelected(VariableChooser source, String variable) {
        // The chosen name is wrapped by TextReplacements.wrapPattern before it is sent into the
        // editor's text.
        editor.sendText(TextReplacements.wrapPattern(variable));
    }

    public void onVariableCancelled(VariableChooser source) {
        // do nothing
    }

    public void onDismiss() {
        // do nothing
    }

    /**
     * Sets the custom path text; validation on apply still checks that it is not blank.
     */
    public void onFileChosen(String path) {
        editor.setCustomPath(path);
    }

    public void onCancelled() {
        // do nothing
    }

    private void loadPermissions() {
        this.permissions = descriptor.getAccessPermissions();
    }

    private void loadKeyProvider() {
        // Remote descriptors carry no PGP settings, so the key provider is null for them.
        this.keyProvider = descriptor instanceof VirtualLocalFileDescriptor
                ? ((VirtualLocalFileDescriptor)descriptor).getPgpEncryption().getKeyProvider()
                : null;
    }

    private void loadDlpEntries() {
        // Descriptors that are not local get a new empty list, so the DLP editor and
        // buildLocalDescriptor have a list to work with.
        this.dlpEntries = descriptor instanceof VirtualLocalFileDescriptor
                ? ((VirtualLocalFileDescriptor)descriptor).getDataLossPrevention().getEntries()
                : new LinkedList<DataLossPrevention.Entry>();
    }

    private void populateEditor() {
        // Both flags come from whether the server license type contains licenseKey; they are
        // passed to the option C and option D allowed setters.
        ServerLicense license = Registry.getServerParameters().getLicense();
        boolean pgpLocked = !license.getType().contains(licenseKey);
        boolean dlpLocked = !license.getType().contains(licenseKey);

        // The editor is reset first so nothing from an earlier init stays in it.
        editor.reset();
        editor.setAliases(variables);
        editor.setPath(descriptor.getPath());

        // A local descriptor selects the custom path and shows its PGP and DLP switches; a remote
        // one selects its alias and clears options B to D. Any other descriptor type sets only the
        // shared options below.
        if (descriptor instanceof VirtualLocalFileDescriptor) {
            editor.setCustomPath(((VirtualLocalFileDescriptor)descriptor).getRealPath());
            editor.setCustomSelected(true);
            editor.setOptionB(((VirtualLocalFileDescriptor)descriptor).getCreateIfNotExists());
            editor.setOptionC(((VirtualLocalFileDescriptor)descriptor).getPgpEncryption().isEnabled());
            editor.setOptionCAllowed(pgpLocked);
            editor.setOptionD(((VirtualLocalFileDescriptor)descriptor).getDataLossPrevention().isEnabled());
            editor.setOptionDAllowed(dlpLocked);
        } else if (descriptor instanceof VirtualRemoteFileDescriptor) {
            editor.setSelectedAlias(((VirtualRemoteFileDescriptor)descriptor).getName());
            editor.setAliasSelected(true);
            editor.setOptionB(false);
            editor.setOptionC(false);
            editor.setOptionD(false);
        }

        // Option F is denied, E is secured and A is indexable; the build methods read them back in
        // the same sense.
        editor.setOptionF(descriptor.isDenied());
        editor.setOptionE(descriptor.isSecured());
        editor.setOptionA(descriptor.isIndexable());

        // Checkbox pairing: One is download, Two upload, Three append, Four file deletion, Five
        // file listing, Six rename, Seven directory listing, Eight directory making, Nine
        // subdirectory browsing and Ten directory deletion.
        permissionsDialog.setOptionOne(permissions.isFileDownloadingAllowed());
        permissionsDialog.setOptionTwo(permissions.isFileUploadingAllowed());
        permissionsDialog.setOptionThree(permissions.isFileAppendingAllowed());
        permissionsDialog.setOptionFour(permissions.isFileDeletionAllowed());
        permissionsDialog.setOptionFive(permissions.isFileListingAllowed());
        permissionsDialog.setOptionSix(permissions.isFileRenamingAllowed());
        permissionsDialog.setOptionEight(permissions.isDirectoryMakingAllowed());
        permissionsDialog.setOptionSeven(permissions.isDirectoriesListingAllowed());
        permissionsDialog.setOptionTen(permissions.isDirectoryDeletionAllowed());
        permissionsDialog.setOptionNine(permissions.isSubdirectoriesBrowsingAllowed());
    }

    /**
     * Uses the same pairing as populateEditor in a different order, and touches only the
     * permission checkboxes.
     */
    private void populatePermissions() {
        permissionsDialog.setOptionSeven(permissions.isDirectoriesListingAllowed());
        permissionsDialog.setOptionTen(permissions.isDirectoryDeletionAllowed());
        permissionsDialog.setOptionEight(permissions.isDirectoryMakingAllowed());
        permissionsDialog.setOptionThree(permissions.isFileAppendingAllowed());
        permissionsDialog.setOptionFour(permissions.isFileDeletionAllowed());
        permissionsDialog.setOptionOne(permissions.isFileDownloadingAllowed());
        permissionsDialog.setOptionFive(permissions.isFileListingAllowed());
        permissionsDialog.setOptionSix(permissions.isFileRenamingAllowed());
        permissionsDialog.setOptionTwo(permissions.isFileUploadingAllowed());
        permissionsDialog.setOptionNine(permissions.isSubdirectoriesBrowsingAllowed());
    }

    /**
     * The local path check runs first, so its exception wins when both checks fail.
     */
    private void validate() throws EntryException2, ConfigException {
        validateLocalPath();
        validateRealPath();
    }

    private void validateRealPath() throws ConfigException {
        // Fails when option C is set and no alias is selected.
        if (editor.isOptionC() && editor.getSelectedAlias() == null) {
            throw new ConfigException((Exception)null);
        }
    }

    private void validateLocalPath() throws EntryException2 {
        // Fails when the custom path is selected but empty after trimming, for example "   ".
        if (editor.isCustomSelected() && editor.getCustomPath().trim().length() == 0) {
            throw new EntryException2((Exception)null);
        }
    }

    private VirtualFileDescriptor buildDescriptor() {
        // The custom path choice decides the descriptor type, whatever type was passed to init, so
        // editing can turn a local entry into a remote one or the reverse.
        return editor.isCustomSelected() ? buildLocalDescriptor() : buildRemoteDescriptor();
    }

    private void readPermissions() {
        // Builds a new AccessPermissions from the ten checkboxes; the argument order decides which
        // checkbox feeds which permission, so it must stay in step with the pairing used in
        // populatePermissions.
        permissions = new AccessPermissions(
                permissionsDialog.isOptionOne(),
                permissionsDialog.isOptionTwo(),
                permissionsDialog.isOptionFour(),
                permissionsDialog.isOptionThree(),
                permissionsDialog.isOptionFive(),
                permissionsDialog.isOptionSix(),
                permissionsDialog.isOptionSeven(),
                permissionsDialog.isOptionEight(),
                permissionsDialog.isOptionTen(),
                permissionsDialog.isOptionNine()
        );
    }

    private VirtualFileDescriptor buildLocalDescriptor() {
        // Combines the editor's path and options with the stored permissions, key provider and DLP
        // entries; option C switches PGP on and option D switches DLP on.
        return new VirtualLocalFileDescriptor(
                resolvePath(editor.getPath()), permissions, editor.isOptionE(), editor.isOptionF(),
                editor.isOptionA(), editor.getCustomPath(), editor.isOptionB(),
                new PgpEncryption(keyProvider, editor.isOptionC()),
                new DataLossPrevention(dlpEntries, editor.isOptionD())
        );
    }

    private VirtualFileDescriptor buildRemoteDescriptor() {
        // Remote descriptors get false as their indexable flag, so option A does not reach them,
        // and they take the selected alias as their name.
        return new VirtualRemoteFileDescriptor(
                resolvePath(editor.getPath()), permissions, editor.isOptionE(),
                editor.isOptionF(), false, editor.getSelectedAlias()
        );
    }

    private String resolvePath(String path) {
        // Resolves the typed path against VirtualPathTools.getEmpty(), so both descriptor types
        // store it in the same resolved form.
        return VirtualPathTools.resolve(VirtualPathTools.getEmpty(), path);
    }

    /**
     * Decoded once at class load; populateEditor checks the license type against it.
     */
    private static final String licenseKey = decrypt(toChars(""));

    /**
     * A one-character input is XORed with 113 before decrypt, while longer inputs are only copied
     * into a new array.
     */
    private static char[] toChars(String o) {
        char[] chars = o.toCharArray();
        if (chars.length == 1) { chars[0] ^= 113; }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decrypt(char[] chars) {
        // The key position is i % 5; for example, index 6 uses the second value, 46.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0 ? 75 : (i % 5 == 1 ? 46 : (i % 5 == 2 ? 124 : (i % 5 == 3 ? 5 : 113))));
        }
        return new String(chars).intern();
    }
}
