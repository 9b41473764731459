package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JFileChooser;

/**
 * Lets the user choose a file and hands its content to a holder; a file that cannot be read is reported.
 */
public class LoadDataAction extends ContextAction {
    private final DataHolder holder;
    private final JFileChooser chooser;
    private final Notification errorNotification;

    public LoadDataAction(EventContext context, String nameKey, DataHolder holder, JFileChooser chooser,
                          Notification errorNotification) {
        // nameKey is passed to the superclass for both of its keys.
        super(context, nameKey, nameKey);
        Assert.notNull(holder);
        this.holder = holder;
        Assert.notNull(chooser);
        this.chooser = chooser;
        Assert.notNull(errorNotification);
        this.errorNotification = errorNotification;
    }

    public void actionPerformed(ActionEvent event) {
        // The dialog opens over the component that fired the action; with no event, or with a
        // source that is not a component, it has no parent.
        Component parent = event != null && event.getSource() instanceof Component ? (Component) event.getSource() : null;
        // Cancel and chooser errors return here without touching the holder.
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            // The whole file is read into memory at once; if reading fails, the holder keeps its
            // earlier data.
            holder.setData(Files.readAllBytes(chooser.getSelectedFile().toPath()));
        } catch (IOException e) {
            // Some IOExceptions carry no message; the exception's own text is shown then, so the
            // notification is never formatted with null.
            errorNotification.show(parent, e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    public interface DataHolder {
        void setData(byte[] data);
    }
}
