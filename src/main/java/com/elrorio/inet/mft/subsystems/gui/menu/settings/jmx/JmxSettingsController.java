/*
 * Runs the JMX settings step. attach reads the current JmxServiceConfiguration from the Registry,
 * copies it into the view and reports to the container. save builds a new configuration from the
 * view's values and hands it to a JmxConfigurationTask, whose result comes back through onSuccess
 * or onFailure. attach must run first, because it sets container, which open, close and both
 * callbacks dereference.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.jmx;

import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStepListener;
import com.elrorio.inet.mft.subsystems.gui.operation.JmxConfigurationListener;
import com.elrorio.inet.mft.subsystems.gui.operation.JmxConfigurationTask;
import com.elrorio.util.Assert;

import java.awt.Component;

public class JmxSettingsController implements SettingsStep, JmxConfigurationListener {

    private final JmxSettingsView         view;
    private final JmxConfigurationTask    operation;
    private       SettingsStepListener    container;
    private       JmxServiceConfiguration configuration;

    /**
     * Convenience factory that builds the JmxConfigurationTask from the component; the constructor
     * rejects a null view or task through Assert.
     */
    public static JmxSettingsController create(Component component, JmxSettingsView view) {
        return new JmxSettingsController(view, JmxConfigurationTask.create(component));
    }

    public JmxSettingsController(JmxSettingsView view, JmxConfigurationTask operation) {
        Assert.notNull(view);
        this.view = view;
        Assert.notNull(operation);
        this.operation = operation;
    }

    public void attach(SettingsStepListener container) {
        Assert.notNull(container);
        this.container = container;
        // Loading must come before populateView, which reads host, port and the enabled flag from
        // configuration; a Registry entry of another type fails the cast with ClassCastException.
        loadConfiguration();
        populateView();
        container.stepAttached(this);
    }

    public void open() {
        container.stepAccepted(this);
    }

    public void save() {
        // Only the view's current values are used, so the loaded configuration field stays
        // unchanged until the next attach.
        JmxServiceConfiguration configuration = buildConfiguration();
        this.operation.launch(this, configuration);
    }

    public void close() {
        container.stepClosed(this);
    }

    public void onSuccess(JmxConfigurationTask task) {
        container.stepOpened(this);
    }

    public void onFailure(JmxConfigurationTask task) {
        container.stepSaved(this);
    }

    private void loadConfiguration() {
        configuration = (JmxServiceConfiguration) Registry.get(registryKey);
    }

    private void populateView() {
        // Every server address is offered as a choice before the configured host is selected, so
        // the selection can match a listed item.
        view.setHosts(Registry.getServerParameters().getInetAddresses());
        view.setSelectedHost(configuration.getHost());
        view.setPort(configuration.getPort());
        view.setEnabled(configuration.isEnabled());
    }

    private JmxServiceConfiguration buildConfiguration() {
        return new JmxServiceConfiguration(view.isEnabled(), view.getSelectedHost(), view.getPort());
    }

    // Decodes an XOR-obfuscated string.
    private static String decryptString(char[] chars) {
        int len = chars.length;
        char[] out = chars;
        for (int i = 0; i < len; i++) {
            // Uses the same in-place, five-position XOR as the other decoders, with its own mask;
            // for example, index 4 gives 4 % 5 == 4 and so is XORed with 58.
            out[i] = (char) (out[i] ^ (i % 5 == 0 ? 16 :
                    i % 5 == 1 ? 36 :
                            i % 5 == 2 ? 31 :
                                    i % 5 == 3 ? 15 : 58));
        }

        return new String(out).intern();
    }


    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 58);
        }

        return chars;
    }


    private static final String registryKey = decryptString(toXorChars(""));
}
