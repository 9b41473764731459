/*
 * Runs a variable-picking flow across two dialogs. start stores the callback and resources, loads
 * the variables into the selection dialog, and shows that dialog with this controller as its
 * listener. A selection event then either shows the message view, when resources were given, or
 * acknowledges it. The add and cancel events dispose the selection dialog and end the flow through
 * the callback. start must run before any of these events, because the add and cancel handlers use
 * the stored callback.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.awt.Component;
import java.util.List;

public class TriggerController implements VariableSelectionListener, TriggerEditListener {

    private final VariableSelectionDialog fetcher;
    private final MessageDialog2 view;
    private TriggerCallback2 callback;
    private Resources resources;

    public static TriggerController create(Component owner) {
        return new TriggerController(new VariableSelectionDialog(owner), new MessageDialog2(owner));
    }

    public TriggerController(VariableSelectionDialog fetcher, MessageDialog2 view) {
        Assert.notNull(fetcher);
        this.fetcher = fetcher;
        Assert.notNull(view);
        this.view = view;
    }

    public void start(TriggerCallback2 callback, List<String> variables, Resources resources) {
        Assert.notNull(callback);
        this.callback = callback;
        this.resources = resources;
        fetcher.setVariables(variables);
        fetcher.show(this);
    }

    @Override
    public void onSelect(VariableSelectionDialog dialog, String selectedVariable) {
        // A null resources argument to start sends every selection down the acknowledge path
        // instead of showing the message.
        if (resources != null) {
            view.show(this, selectedVariable, resources);
        } else {
            view.acknowledge(this);
        }
    }

    @Override
    public void onAdd(VariableSelectionDialog dialog) {
        dialog.dispose();
        // The selected variable is read from the dialog object after it has been disposed, and
        // that value is what gets handed to the callback.
        String variable = dialog.getSelectedVariable();
        callback.onCompleted(this, variable);
    }

    @Override
    public void onCancel(VariableSelectionDialog dialog) {
        dialog.dispose();
        callback.onCancelled(this);
    }

    @Override
    public void onAdded(MessageDialog2 messageDialog) {
        messageDialog.dispose();
    }

    @Override
    public void onEdited(MessageDialog2 messageDialog) {

    }
}
