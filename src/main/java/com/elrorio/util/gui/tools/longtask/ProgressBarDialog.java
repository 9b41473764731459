/*
 * Shows a long task's progress in a modal, fixed-size dialog holding a single progress bar.
 * VisualCallable drives it: setVisible stores the cancel listener and opens the dialog, which
 * blocks that caller until the dialog is hidden, while the worker thread calls setProgress,
 * setIndeterminate and setUnvisible. Those three hand their Swing work to the event thread with
 * invokeLater, so calling them from any thread is supported. Closing the window does not hide it.
 * Instead the stored listener is told to cancel, and that listener decides whether the dialog goes
 * away.
 */
package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class ProgressBarDialog implements LongTaskView {
    private static final Dimension BAR_SIZE = new Dimension(300, 20);

    private final Resources resources;
    private final String progressMessageKey;
    private final JProgressBar bar;
    private final JDialog dialog;
    /**
     * Assigned by setVisible and read by windowClosing. It stays null until the dialog has been
     * shown once.
     */
    private VisualCallable.View.Listener listener;

    public ProgressBarDialog(Component parent, Resources resources, String progressMessageKey) {
        Assert.notNull(resources);
        this.resources = resources;
        Assert.isValidString(progressMessageKey);
        this.progressMessageKey = progressMessageKey;
        bar = createProgressBar();
        dialog = UITools.createDialog(parent);
        initComponents();
    }

    public void uiUpdated() {
        dialog.repaint();
    }

    public void localeUpdated(Locale locale) {
        resources.setLocale(locale);
        dialog.repaint();
    }

    /**
     * Because the dialog is made modal in initComponents, setVisible(true) does not return until
     * setUnvisible or the listener hides the dialog.
     */
    public void setVisible(VisualCallable.View.Listener viewListener) {
        Assert.notNull(viewListener);
        listener = viewListener;
        dialog.setVisible(true);
    }

    /**
     * Hiding and disposing are queued on the event thread, so a worker thread can call this
     * directly. Once disposed, the dialog is not meant to be shown again.
     */
    public void setUnvisible() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
    }

    public boolean isVisible() {
        return dialog.isVisible();
    }

    public void setProgress(final int value) {
        // The title is looked up on the calling thread. Only the finished string and the value
        // cross to the event thread.
        final String title = getDialogTitle(value);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setTitle(title);
                bar.setValue(value);
            }
        });
    }

    public void setIndeterminate(final boolean indeterminate) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                bar.setIndeterminate(indeterminate);
            }
        });
    }

    private void windowClosing() {
        listener.onCancel(this);
    }

    private void initComponents() {
        dialog.setContentPane(createContentPanel());
        // The window close button is routed to the listener rather than hiding the dialog, so the
        // running task is cancelled instead of being left without a view.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                ProgressBarDialog.this.windowClosing();
            }
        });
        dialog.setResizable(false);
        dialog.setModal(true);
        // The dialog is centred on the parent it was created with.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JPanel createContentPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(bar);
        return panel;
    }

    private JProgressBar createProgressBar() {
        JProgressBar jb = new JProgressBar();
        jb.setStringPainted(true);
        jb.setPreferredSize(BAR_SIZE);
        // An empty string replaces the default percentage text painted inside the bar.
        jb.setString("");
        return jb;
    }

    /**
     * The key is the message prefix followed by the number. For example, prefix "copy." and value
     * 40 give the key "copy.40". A lookup that returns the key itself is treated as missing, and
     * the current title is kept, so only the steps that have a message change the title.
     */
    private String getDialogTitle(int value) {
        String key = progressMessageKey + value;
        String title = resources.getString(key);
        return !key.equals(title) ? title : dialog.getTitle();
    }
}
