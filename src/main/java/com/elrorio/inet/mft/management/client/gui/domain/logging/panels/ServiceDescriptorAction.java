/*
 * Swing action that tests the log service currently described by a ServiceSelector.
 * actionPerformed checks that the selector's input is valid and that it yields a descriptor, then
 * runs the shared TestLogServiceTask with this action as its listener. When the task completes, an
 * info dialog is shown next to the selector, and a cancelled test shows nothing. The action's name
 * and description are static strings decoded when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui.domain.logging.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceSelector;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.InfoDialog;
import com.elrorio.inet.mft.subsystems.gui.operation.TestLogServiceListener;
import com.elrorio.inet.mft.subsystems.gui.operation.TestLogServiceTask;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.RemoteErrorDialog;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class ServiceDescriptorAction extends ContextAction implements TestLogServiceListener {

    /**
     * Assigned in the static block at the end of the class, which runs after description is
     * initialized and before any constructor can pass it to ContextAction.
     */
    private static final String name;
    private static final String description = xorToString(toMaskedChars(""));

    private final ServiceSelector selector;
    private final TestLogServiceTask operation;
    private final InfoDialog dialogHelper;
    public static int counter;

    public ServiceDescriptorAction(EventContext context, ServiceSelector selector) {
        super(context, name, description);
        Assert.notNull(selector);
        this.selector = selector;
        // One task, with its progress and error dialogs owned by the application frame, is created
        // per action and reused for every test run.
        operation = new TestLogServiceTask(new IndeterminateProgressDialog(Registry.getFrame(), false), new RemoteErrorDialog(Registry.getFrame()));
        // The selector must also be a Component, otherwise this cast throws ClassCastException
        // during construction.
        dialogHelper = new InfoDialog((Component) selector);
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // Invalid selector input stops here, so no task starts and nothing is shown.
        if (!selector.isCorrect()) {
            return;
        }
        ServiceDescriptor descriptor = selector.getService();
        if (descriptor == null) {
            return;
        }
        operation.execute(this, descriptor);
    }

    public void onCompleted(TestLogServiceTask task) {
        dialogHelper.showMessage();
    }

    public void onCancelled(TestLogServiceTask task) {
    }

    /**
     * Only a one-char string is changed; other lengths are returned as is.
     */
    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 16;
        return c;
    }

    /**
     * XORs each char with a key that repeats every five positions and interns the result.
     */
    private static String xorToString(final char... chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0x2D : i % 5 == 1 ? 0x64 : i % 5 == 2 ? 0xa : i % 5 == 3 ? 0x19 : 16;
        }
        return new String(chars).intern();
    }

    static {
        name = xorToString(toMaskedChars(""));
    }
}
