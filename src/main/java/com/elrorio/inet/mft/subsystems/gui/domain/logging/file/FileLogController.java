/*
 * Connects the file-log settings panel to a service descriptor held in the Registry. onRegistered
 * must run first: it stores the service name and registry key, loads the descriptor, copies it
 * into the panel, and only then registers itself as the panel's listener. save checks that the
 * directory is not empty, builds a new descriptor from the panel, and hands the old and new
 * descriptors to the reinstall task. Only when the task reports completion is the descriptor
 * rebuilt from the panel and written back under the same key. Browse and variable choices flow
 * back as listener callbacks that update the panel.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.file;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogPanel;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.RegistrationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceReinstallListener;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceReinstallTask;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableChangeListener;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableChooser;
import com.elrorio.util.Assert;

import java.awt.Component;

public class FileLogController implements RegistrationListener, FileLogActions, FileSelectionListener, VariableChangeListener, ServiceReinstallListener {

    private static final String[] strings = new String[]{decode(decodeChars("")), decode(decodeChars(""))};

    private final LogFilePanel panel;
    private final LogPanel view;
    private final FileChooserDialog dialogs;
    private final VariableChooser variables;
    private final ServiceReinstallTask operation;

    /**
     * serviceName, registryKey and descriptor stay null until onRegistered. descriptor may also
     * hold a descriptor that is not a file-log descriptor.
     */
    private String serviceName;
    private String registryKey;
    private ServiceDescriptor descriptor;

    /**
     * Every dialog created here uses parent as its owner component.
     */
    public static FileLogController create(Component parent, LogFilePanel panel, LogPanel view) {
        return new FileLogController(panel, view, new FileChooserDialog(parent), VariableChooser.create(parent), ServiceReinstallTask.create(parent));
    }

    /**
     * All five collaborators are required. Each is checked with Assert.notNull before it is
     * stored.
     */
    public FileLogController(LogFilePanel panel, LogPanel view, FileChooserDialog dialogs, VariableChooser variables, ServiceReinstallTask operation) {
        Assert.notNull(panel);
        this.panel = panel;

        Assert.notNull(view);
        this.view = view;

        Assert.notNull(dialogs);
        this.dialogs = dialogs;

        Assert.notNull(variables);
        this.variables = variables;

        Assert.notNull(operation);
        this.operation = operation;
    }

    public void onRegistered(String serviceName, String registryKey) {
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(registryKey);
        this.registryKey = registryKey;
        this.loadDescriptor();
        this.applyDescriptor();
        // The listener is set last, so panel actions can only reach this controller once the
        // descriptor has been loaded and applied.
        this.panel.setListener(this);
    }

    public void browse() {
        this.dialogs.browse(this);
    }

    public void showError() {
        // Opens the variable chooser with both table entries. The chosen value comes back through
        // onVariableSelected, and a cancel does nothing.
        this.variables.open(this, strings);
    }

    /**
     * If the path is empty, the error dialog is shown and no reinstall starts. Otherwise the task
     * gets both the previous descriptor, which may be null, and the new one.
     */
    public void save() {
        try {
            this.validate();
            FileLogServiceDescriptor newDescriptor = this.buildDescriptor();
            this.operation.configure(this, this.serviceName, this.descriptor, newDescriptor);
        } catch (MissingDirectoryException e) {
            this.dialogs.showError(this);
        }

    }

    public void refresh() {
        this.applyDescriptor();
    }

    public void onVariableSelected(VariableChooser source, String newParamValue) {
        // The selected value is wrapped as a pattern and inserted into whichever text component
        // the panel last recorded as its output.
        this.panel.logMessage(TextReplacements.wrapPattern(newParamValue));
    }

    public void onVariableCancelled(VariableChooser source) {
        // do nothing
    }

    public void onFileSelected(String path) {
        this.panel.setPath(path);
    }

    public void onSelectionCancelled() {
        // do nothing
    }

    public void onErrorDismissed() {
        // do nothing
    }

    public void onCompleted(ServiceReinstallTask source) {
        // The registry changes only after a completed reinstall. onCancelled leaves both the
        // stored and the in-memory descriptor untouched. The descriptor is rebuilt from the
        // panel's current values.
        this.descriptor = this.buildDescriptor();
        this.storeDescriptor();
    }

    public void onCancelled(ServiceReinstallTask source) {
        // do nothing
    }

    private void applyDescriptor() {
        // instanceof rejects both null and other descriptor types. In those cases the panel keeps
        // its values and its tab is not selected.
        if(this.descriptor instanceof FileLogServiceDescriptor) {
            FileLogServiceDescriptor fileLogDescriptor = (FileLogServiceDescriptor)this.descriptor;
            this.panel.setPath(fileLogDescriptor.getDirectory());
            this.panel.setStrategyName(fileLogDescriptor.getStrategyName());
            this.panel.setFileSize(fileLogDescriptor.getFileSize());
            this.view.selectTab(panel);
        }

    }

    private FileLogServiceDescriptor buildDescriptor() {
        return new FileLogServiceDescriptor(this.panel.getPath(), this.panel.getStrategyName(), this.panel.getFileSize());
    }

    private void loadDescriptor() {
        // A registry value that is not a ServiceDescriptor throws ClassCastException here. A null
        // value passes and leaves descriptor null.
        this.descriptor = (ServiceDescriptor)Registry.get(this.registryKey);
    }

    private void storeDescriptor() {
        Registry.set(this.registryKey, this.descriptor);
    }

    private void validate() throws MissingDirectoryException {
        this.checkDirectory();
    }

    private void checkDirectory() throws MissingDirectoryException {
        // The check uses length, not a trimmed value, so only "" fails. A path of two spaces has
        // length 2 and passes.
        if(this.panel.getPath().length() == 0) {
            throw new MissingDirectoryException((ExceptionMarker)null);
        }
    }

    /**
     * Input of exactly one character gets an extra XOR. Any other length is returned unchanged.
     */
    private static char[] decodeChars(String source) {
        char[] chars = source.toCharArray();

        if(chars.length == 1) {
            chars[0] ^= 30;
        }

        return chars;
    }

    /**
     * XORs each character with one of five keys, chosen by its position modulo 5, and interns the
     * result.
     */
    private static String decode(char[] chars) {
        int n = chars.length;

        for(int i = 0; i < n; ++i) {
            int steps = i % 5;
            switch(steps) {
            case 0:
                chars[i] ^= 80;
                break;
            case 1:
                chars[i] ^= 111;
                break;
            case 2:
                chars[i] ^= 115;
                break;
            case 3:
                chars[i] ^= 35;
                break;
            default:
                chars[i] ^= 30;
            }
        }

        return (new String(chars)).intern();
    }

}
