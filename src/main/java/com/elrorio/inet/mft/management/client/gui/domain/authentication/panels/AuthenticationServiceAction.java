package com.elrorio.inet.mft.management.client.gui.domain.authentication.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.InfoDialog;
import com.elrorio.inet.mft.subsystems.gui.RemoteErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.operation.AuthenticationTestListener;
import com.elrorio.inet.mft.subsystems.gui.operation.AuthenticationTestTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Defines the action of testing the configuration of an authentication service panel's state. This action can be
 * included in the panel as a button or menu item for triggering the testing.
 *
 */
public class AuthenticationServiceAction extends ContextAction implements PanelListener, AuthenticationTestListener {

    private static final String actionName = xorToString(toMaskedChars(""));
    private static final String actionDescription = xorToString(toMaskedChars(""));

    private final ServiceSelector servicePanel;
    private final CredentialsDialog inputDialog;
    private final AuthenticationTestTask operation;
    private final InfoDialog statusPanel;

    public AuthenticationServiceAction(EventContext eventContext, ServiceSelector servicePanel) {
        super(eventContext, actionName, actionDescription);
        Assert.notNull(servicePanel);
        this.servicePanel = servicePanel;
        inputDialog = new CredentialsDialog((Component) servicePanel);
        operation = new AuthenticationTestTask(new IndeterminateProgressDialog(Registry.getFrame(), false), new RemoteErrorDialog(Registry.getFrame()));
        statusPanel = new InfoDialog((Component) servicePanel);
    }

    /**
     * Tests the configuration of an authentication service's state. If the panel is correct, a dialog for providing
     * test parameters is opened; the input parameters are then passed to the authentication test task, and the info
     * dialog is shown when it completes.
     *
     * @param evt the action to be performed
     */
    public void actionPerformed(ActionEvent evt) {
        if (!servicePanel.isCorrect()) {
            return;
        }
        inputDialog.setUsername("");
        inputDialog.setPassword("");
        inputDialog.setDomain("");
        inputDialog.showDialog(this);
    }

    public void panelOpened(CredentialsDialog source) {
        source.close();
        ServiceDescriptor descriptor = servicePanel.getService();
        String path = source.getUsername();
        String password = source.getPassword();
        String domain = source.getDomain();
        operation.configure(this, descriptor, path, password, domain);
    }

    public void panelClosed(CredentialsDialog source) {
        source.close();
    }

    public void onCompleted(AuthenticationTestTask task) {
        statusPanel.showMessage();
    }

    public void onCancelled(AuthenticationTestTask task) {
    }

    public static boolean defaultsAllowed;

    private static char[] toMaskedChars(String s) {
        char[] retChars = s.toCharArray();
        if (retChars.length == 1) {
            retChars[0] ^= 0x10;
        }
        return retChars;
    }
    private static String xorToString(char[] s) {
        final int L = s.length;
        int key;
        for (int i = 0; i < L; ++i) {
            switch (i%5) {
            default: key=16; break;
            case 0: key=89; break;
            case 1: key=118; break;
            case 2: key=58; break;
            case 3: key=72; break;
            }
            s[i] ^= key;
        }
        return new String(s).intern();
    }
}
