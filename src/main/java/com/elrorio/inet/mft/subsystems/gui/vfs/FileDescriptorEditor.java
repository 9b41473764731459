/*
 * Coordinates the descriptor form and its helper dialogs to create one virtual file descriptor
 * under a parent path. initialize resets the editing state to defaults, applies license-dependent
 * form settings and shows the form. Form callbacks (onOpen, onAdd, onSave, onDlpEditRequested,
 * onVariableRequested) open a file chooser, permissions, key-provider, DLP or variable dialog.
 * Each of those reports back through another callback that stores its result in a field or writes
 * it into the form. onFormApplied validates the form, disposes it, builds a local or remote
 * descriptor from the form plus the stored fields, and passes it to the EditorListener.
 * onFormCancelled disposes the form and tells that listener the edit was cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerLicense;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableChangeListener;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableChooser;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

public class FileDescriptorEditor implements EntryDialogCallback, PermissionsListener, KeyProviderListener, EntryEditorCallback, VariableChangeListener, FileChooserCallback {
	/**
	 * Token set offered by the variable chooser each time the form asks for a variable.
	 */
	private static final String[] lookupKeys = TextReplacements.tokenSet2;
	private final DescriptorForm form;
	private final SelectionDialog permissionsDialog;
	private final KeyProviderController keyProviderSelector;
	private final DlpEntryEditorPresenter dlpSelector;
	private final VariableChooser variableSelector;
	private final FileDialogHelper errorReporter;
	private EditorListener listener;
	/**
	 * The fields from here down hold per-session state. initialize sets or resets every one of
	 * them, so it must run before any callback arrives.
	 */
	private String path;
	/**
	 * Existing children of the parent path. They are read only to reject a new path that equals
	 * one of theirs.
	 */
	private List<VirtualFileDescriptor> descriptors;
	private String[] extensions;
	private AccessPermissions permissions;
	private KeyProvider keyProvider;
	private List<DataLossPrevention.Entry> dlpEntries;

	/**
	 * Every helper dialog is created with the form's dialog as parent, so each one opens over the
	 * form.
	 */
	public static FileDescriptorEditor create(Component parent) {
		final DescriptorForm form = new DescriptorForm(parent);
		final SelectionDialog permissionsDialog = new SelectionDialog(form.getDialog());
		final KeyProviderController keyProviderSelector = KeyProviderController.create(form.getDialog());
		final DlpEntryEditorPresenter dlpSelector = DlpEntryEditorPresenter.newInstance(form.getDialog());
		final VariableChooser variableSelector = VariableChooser.create(form.getDialog());
		final FileDialogHelper errorReporter = new FileDialogHelper(form.getDialog());
		return new FileDescriptorEditor(form, permissionsDialog, keyProviderSelector, dlpSelector, variableSelector,
				errorReporter);
	}

	/**
	 * Rejects a null collaborator through Assert before storing it, so the callbacks can use every
	 * final field without null checks.
	 */
	public FileDescriptorEditor(DescriptorForm form, SelectionDialog permissionsDialog, KeyProviderController keyProviderSelector,
								DlpEntryEditorPresenter dlpSelector, VariableChooser variableSelector, FileDialogHelper errorReporter) {
		Assert.notNull(form);
		this.form = form;
		Assert.notNull(permissionsDialog);
		this.permissionsDialog = permissionsDialog;
		Assert.notNull(keyProviderSelector);
		this.keyProviderSelector = keyProviderSelector;
		Assert.notNull(dlpSelector);
		this.dlpSelector = dlpSelector;
		Assert.notNull(variableSelector);
		this.variableSelector = variableSelector;
		Assert.notNull(errorReporter);
		this.errorReporter = errorReporter;
	}

	/**
	 * Each call replaces the listener and context and rebuilds permissions, key provider and DLP
	 * list from defaults, so nothing carries over from an earlier session. The form is shown last,
	 * once that state is ready.
	 */
	public void initialize(EditorListener listener, String parentPath, List<VirtualFileDescriptor> childDescriptors,
						   String[] allowedExtensions) {
		Assert.notNull(listener);
		this.listener = listener;
		Assert.notNull(childDescriptors);
		descriptors = childDescriptors;
		Assert.notNull(parentPath);
		path = parentPath;
		Assert.notNull(allowedExtensions);
		extensions = allowedExtensions;
		initPermissions();
		initKeyProvider();
		initDlpEntries();
		applySettings();
		form.show(this);
	}

	public void onOpen(DescriptorForm source) {
		// show dialog to select a file
		errorReporter.chooseFile(this);
	}

	/**
	 * Pushes the stored permissions into the dialog first, so reopening it shows the last accepted
	 * choices rather than whatever was left after a rejection.
	 */
	public void onAdd(DescriptorForm source) {
		// show dialog to select permissions
		pushPermissionsToView();
		permissionsDialog.show(this);
	}

	/**
	 * Starts the selector from the current key provider. A choice comes back through
	 * onKeyProviderSelected, while cancel leaves the stored provider unchanged.
	 */
	public void onSave(DescriptorForm source) {
		// show dialog to select key provider
		keyProviderSelector.start(this, keyProvider);
	}

	/**
	 * Hands over the parent path and the current entry list; onAccept replaces the list with the
	 * edited one.
	 */
	public void onDlpEditRequested(DescriptorForm source) {
		// show dialog to edit DLP rules
		dlpSelector.open(this, path, dlpEntries);
	}

	public void onVariableRequested(DescriptorForm source) {
		// show variable chooser
		variableSelector.open(this, lookupKeys);
	}

	/**
	 * Checks run in a fixed order and the first failure throws, so only one error message is
	 * reported. On any failure the form stays open for correction and the listener is not called.
	 */
	public void onFormApplied(DescriptorForm source) {
		try {
			// check for errors
			validateInput();
			// hide dialog
			form.dispose();
			// create descriptor object and notify listener
			final VirtualFileDescriptor descriptor = createDescriptor();
			// The descriptor is built from form values read after dispose, and the listener then
			// receives it.
			listener.onDescriptorSaved(this, descriptor);
		} catch (EntryException exception) {
			// notify error reporter - bad path
			errorReporter.showInvalid(this);
		} catch (RuleException exception) {
			// notify error reporter - local path is empty
			errorReporter.showWarning(this);
		} catch (ValidationException exception) {
			// notify error reporter - no remote host selected
			errorReporter.showFailure(this);
		}
	}

	/**
	 * Disposes first, so the listener can start a new session or close its own view without this
	 * form still showing.
	 */
	public void onFormCancelled(DescriptorForm source) {
		// hide form dialog
		form.dispose();
		// notify listener
		listener.onDescriptorCancelled(this);
	}

	/**
	 * The dialog is closed before its options are read. readPermissions then replaces the stored
	 * permissions with a new object built from those options.
	 */
	public void onPermissionsAccepted(SelectionDialog source) {
		// hide permissions dialog and read selected options
		permissionsDialog.close();
		readPermissions();
	}

	/**
	 * Rejecting keeps the previously stored permissions.
	 */
	public void onPermissionsRejected(SelectionDialog source) {
		// hide permissions dialog
		permissionsDialog.close();
	}

	public void onKeyProviderSelected(KeyProviderController source, KeyProvider provider) {
		// store selected key provider
		keyProvider = provider;
	}

	/**
	 * This and the other empty callbacks below leave the stored state exactly as it was.
	 */
	public void cancel(KeyProviderController source) {
		// ignore
	}

	public void onAccept(DlpEntryEditorPresenter source, List<DataLossPrevention.Entry> dlpEntries) {
		// store edited DLP entries
		this.dlpEntries = dlpEntries;
	}

	public void onCancel(DlpEntryEditorPresenter source) {
		// ignore
	}

	/**
	 * Wraps the chosen token with TextReplacements.wrapPattern before handing it to the form, so
	 * the form receives the variable in its replacement syntax.
	 */
	public void onVariableSelected(VariableChooser source, String select) {
		// notify form to insert the variable
		form.report(TextReplacements.wrapPattern(select));
	}

	public void onVariableCancelled(VariableChooser source) {
		// ignore
	}

	public void onError() {
		// ignore
	}

	/**
	 * The chosen file becomes the form's name field, which validateNameNotEmpty checks for local
	 * descriptors.
	 */
	public void onFileChosen(String file) {
		// set chosen path on the form
		form.setName(file);
	}

	public void onDismissed() {
		// ignore
	}

	/**
	 * All ten flags start as true, which matches the selectAll call on the permissions dialog in
	 * applySettings.
	 */
	private void initPermissions() {
		// create new permissions
		permissions = new AccessPermissions(true, true, true, true, true, true, true, true, true, true);
	}

	private void initKeyProvider() {
		// create new file key provider
		keyProvider = new FileKeyProvider();
	}

	private void initDlpEntries() {
		// create new dlp entries list
		dlpEntries = new LinkedList<DataLossPrevention.Entry>();
	}

	/**
	 * Reads the license type from the registry. When it contains licenseTypeMarker, both the add
	 * and close controls on the form are disabled.
	 */
	private void applySettings() {
		final ServerLicense license = Registry.getServerParameters().getLicense();
		final boolean enableExtensions = !license.getType().contains(licenseTypeMarker);
		final boolean enableDelimeters = !license.getType().contains(licenseTypeMarker);
		// A new session starts in local mode, with the allowed extensions as the form's choices.
		form.setLocal(true);
		form.setChoices(extensions);
		form.setAddEnabled(enableExtensions);
		form.setCloseEnabled(enableDelimeters);
		permissionsDialog.selectAll();
	}

	/**
	 * Maps each permission getter to one numbered option. readPermissions must read the same
	 * option back into the matching permission, or accepted choices would move between
	 * permissions.
	 */
	private void pushPermissionsToView() {
		// update permission dialog to the permissions
		final SelectionDialog form = permissionsDialog;
		form.setOptionSeven(permissions.isDirectoriesListingAllowed());
		form.setOptionTen(permissions.isDirectoryDeletionAllowed());
		form.setOptionEight(permissions.isDirectoryMakingAllowed());
		form.setOptionThree(permissions.isFileAppendingAllowed());
		form.setOptionFour(permissions.isFileDeletionAllowed());
		form.setOptionOne(permissions.isFileDownloadingAllowed());
		form.setOptionFive(permissions.isFileListingAllowed());
		form.setOptionSix(permissions.isFileRenamingAllowed());
		form.setOptionTwo(permissions.isFileUploadingAllowed());
		form.setOptionNine(permissions.isSubdirectoriesBrowsingAllowed());
	}

	/**
	 * The order decides which message appears when several checks fail. A duplicate path is
	 * reported before a blank local name, and that before a missing remote choice.
	 */
	private void validateInput() throws EntryException, RuleException, ValidationException {
		validatePath();
		validateNameNotEmpty();
		validateKeySelected();
	}

	private void validatePath() throws EntryException {
		// check for empty or repeated path
		final String pathText = form.getPath();
		// For example, an empty path, or "/in" when a child already has path "/in", throws
		// EntryException. The check compares the raw form text.
		if (pathText.length() == 0 || containsPath(pathText)) {
			throw new EntryException(null);
		}
	}

	private boolean containsPath(String pathText) {
		final boolean earlyBreak = EntryListPanel.breakEarly;
		for (final VirtualFileDescriptor descriptor : descriptors) {
			// Uses case-sensitive String.equals, so "/In" does not count as a repeat of "/in".
			if (descriptor.getPath().equals(pathText)) {
				return true;
			}
			if (earlyBreak) {
				break;
			}
		}
		return false;
	}

	/**
	 * Applies only in remote mode: a missing combo selection there throws ValidationException.
	 */
	private void validateKeySelected() throws ValidationException {
		// check if remote location selected but no host selected
		if (form.isRemote() && form.getSelectedChoice() == null) {
			throw new ValidationException(null);
		}
	}

	/**
	 * Applies only in local mode. The name is trimmed first, so a name of only spaces such as "
	 * " also fails.
	 */
	private void validateNameNotEmpty() throws RuleException {
		// check if local location selected but no local path provided
		if (form.isLocal() && form.getName().trim().length() == 0) {
			throw new RuleException(null);
		}
	}

	private VirtualFileDescriptor createDescriptor() {
		// Local mode decides the descriptor type, and the remote branch runs whenever isLocal is
		// false.
		return form.isLocal() ? createLocalDescriptor() : createRemoteDescriptor();
	}

	private void readPermissions() {
		// read permissions from the panel
		final SelectionDialog form = permissionsDialog;
		// The argument order here must stay in step with the AccessPermissions constructor and
		// with the mapping in pushPermissionsToView.
		permissions = new AccessPermissions(form.isOptionOne(), form.isOptionTwo(),
				form.isOptionFour(), form.isOptionThree(), form.isOptionFive(),
				form.isOptionSix(), form.isOptionSeven(), form.isOptionEight(),
				form.isOptionTen(), form.isOptionNine());
	}

	private VirtualFileDescriptor createLocalDescriptor() {
		// Only local descriptors carry the stored key provider and DLP entries, each paired with a
		// form flag in PgpEncryption and DataLossPrevention.
		return new VirtualLocalFileDescriptor(resolvePath(form.getPath()), permissions, form.isOverwrite(),
				form.isRecursive(), form.isPrimary(), form.getName(),
				form.isSecondary(), new PgpEncryption(keyProvider, form.isAddOption()),
				new DataLossPrevention(dlpEntries, form.isCloseOption()));
	}

	private VirtualFileDescriptor createRemoteDescriptor() {
		// The remote descriptor ignores the key provider and DLP entries, passes a constant false,
		// and uses the selected combo choice.
		return new VirtualRemoteFileDescriptor(resolvePath(form.getPath()), permissions, form.isOverwrite(),
				form.isRecursive(), false, form.getSelectedChoice());
	}

	/**
	 * The form path is resolved against VirtualPathTools.getEmpty() rather than against the parent
	 * path field.
	 */
	private String resolvePath(String subpath) {
		return VirtualPathTools.resolve(VirtualPathTools.getEmpty(), subpath);
	}

	/**
	 * Computed once at class load; applySettings tests the license type against it.
	 */
	private static final String licenseTypeMarker = unscrambleString(scrambleChars(""));

	/**
	 * Only a one-character input is XORed here, with 52; longer or empty inputs return their chars
	 * unchanged in a fresh array.
	 */
	private static char[] scrambleChars(final String scrambled) {
		final char[] chars = scrambled.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 52;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by index mod 5. For example, index 3 uses key 3
	 * and index 9 gives 9 % 5 = 4 and key 52. The result is interned.
	 */
	private static String unscrambleString(final char[] scrambled) {
		char[] chars = scrambled;
		for (int length = chars.length, i = 0; i < length; ++i) {
			final char[] array = chars;
			final int n = i;
			final int key;
			switch (i % 5) {
				case 0:
					key = 115;
					break;
				case 1:
					key = 44;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 3;
					break;
				default:
					key = 52;
					break;
			}
			array[n] = (char) (array[n] ^ key);
		}
		return new String(chars).intern();
	}
}
