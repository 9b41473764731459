/*
 * Drives the document-viewer settings step. attach reads the current DocumentViewerConfiguration
 * from Registry, copies its host, port, customer id and license key into WebSettingsPanel, and
 * reports the step to the SettingsStepListener. save builds a fresh configuration from the panel's
 * current values and passes it to DocumentViewerConfigTask, which calls back onCompleted or
 * onCancelled. attach must run before open, close, save's callbacks or either task callback,
 * because all of them use the listener it stores.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStepListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DocumentViewerConfigListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DocumentViewerConfigTask;
import com.elrorio.util.Assert;

import java.awt.Component;

public class WebSettingsController implements SettingsStep, DocumentViewerConfigListener {
    
    private final WebSettingsPanel view;
    private final DocumentViewerConfigTask controller;
    private SettingsStepListener settings;
    private DocumentViewerConfiguration configuration;
    
    /**
     * Builds the task with a progress dialog and an error dialog that share the given parent, then
     * wraps it together with the view.
     */
    public static WebSettingsController create(Component parent, WebSettingsPanel view) {
        return new WebSettingsController(
            view,
            new DocumentViewerConfigTask(
                new IndeterminateProgressDialog(parent, true),
                new ManagerErrorDialog(parent)
            )
        );
    }

    public WebSettingsController(WebSettingsPanel view, DocumentViewerConfigTask controller) {
        // Both arguments are required, and each is checked before it is assigned.
        Assert.notNull(view);
        this.view = view;
        
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void attach(SettingsStepListener listener) {
        Assert.notNull(listener);
        this.settings = listener;
        // Loading comes before populateView, which dereferences configuration. The registry must
        // therefore hold a DocumentViewerConfiguration under registryKey; any other type fails the
        // cast with ClassCastException.
        loadFromRegistry();
        populateView();
        // The listener is told about the step only after the view already shows the loaded values.
        settings.stepAttached(this);
    }

    public void open() {
        settings.stepAccepted(this);
    }

    public void save() {
        // Takes a snapshot of the panel at call time. The local variable shadows the field, so
        // save never changes the stored configuration.
        DocumentViewerConfiguration configuration = buildConfiguration();
        // Passing this lets the task report back through onCompleted or onCancelled.
        controller.execute(this, configuration);
    }

    public void close() {
        settings.stepClosed(this);
    }

    public void onCompleted(DocumentViewerConfigTask task) {
        settings.stepOpened(this);
    }

    public void onCancelled(DocumentViewerConfigTask task) {
        settings.stepSaved(this);
    }
    
    private void loadFromRegistry() {
        // The key is computed once at class load by the helpers below.
        configuration = (DocumentViewerConfiguration)Registry.get(registryKey);
    }
    
    private void populateView() {
        view.setHost(configuration.getHost());
        view.setPort(configuration.getPort());
        view.setCustomerId(configuration.getCustomerId());
        view.setLicenseKey(configuration.getLicenseKey());
    }
    
    /**
     * Reads the four panel values as they stand, with no validation, and wraps them in a new
     * configuration object on each call.
     */
    public DocumentViewerConfiguration buildConfiguration() {
        return new DocumentViewerConfiguration(
            view.getHost(),
            view.getPort(),
            view.getCustomerId(),
            view.getLicenseKey()
        );
    }

    private static final String registryKey = decodeString(decodeChars(""));

    /**
     * Applies a fixed XOR mask only when the input has one character; any other length passes
     * through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5, repeating every five
     * characters, and interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
