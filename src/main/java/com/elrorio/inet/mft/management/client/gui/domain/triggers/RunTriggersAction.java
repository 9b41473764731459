/*
 * Provides a context action that pushes a controller's current triggers to the server as the event
 * service configuration. On each action it first asks the server parameters in Registry whether
 * EventServiceDescriptor is allowed and, if not, shows a notice with the license type and stops.
 * Otherwise it builds a ServiceConfigTask from a no-argument descriptor and one holding the
 * triggers, runs it to completion and then asks the controller to back up its triggers. Any
 * Throwable along the way is reported by firing an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

/**
 * Submits the controller's triggers as the new event service configuration, if the license allows it
 */
class RunTriggersAction extends ContextAction {

    private final TriggerController controller;
    /**
     * Index 1 is the action name, index 0 its description, and indexes 2 and 3 are passed to the
     * license Notification.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public RunTriggersAction(EventContext context, TriggerController controller) {
        super(context, strings[1], strings[0]);
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            if (!isLicensed()) {
                return;
            }
            Trigger[] triggers = controller.getTriggers();
            ServiceConfigTask task = new ServiceConfigTask(context, controller.getPanelName(),
                    new EventServiceDescriptor(),
                    new EventServiceDescriptor(triggers));
            task.runAndAwait();
            // Reached only when runAndAwait returns normally, so the backup is skipped whenever
            // the task throws.
            controller.backupTriggers();
        } catch (Throwable error) {
            // Catching Throwable also covers isLicensed, which is declared to throw Throwable, so
            // every failure ends in an ErrorEvent rather than leaving the action.
            new ErrorEvent(context, error, true).fire();
        }
    }

    private boolean isLicensed() throws Throwable {
        // Returns false after showing the notice when the descriptor class is not allowed; the
        // server parameters are fetched from Registry a second time to read the license type.
        if (!Registry.getServerParameters().allowsDescriptor(EventServiceDescriptor.class)) {
            showLicenseNotice(Registry.getServerParameters().getLicense().getType());
            return false;
        }
        return true;
    }

    private void showLicenseNotice(String edition) {
        new Notification(context, strings[2], strings[3], 0).show(edition);
    }

    // Strings are stored XOR-scrambled and decoded when the class loads.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-char input gets this extra XOR with 3 before decode runs.
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Same five-key XOR cycle as the other decode methods here, with keys 123, 69, 96, 86 and
        // 3 for index % 5 equal to 0 through 4.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
