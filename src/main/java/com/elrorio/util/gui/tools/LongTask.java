package com.elrorio.util.gui.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A task that runs in a worker thread while a modal progress dialog blocks the window; started outside the
 * event thread (or headless, or not modal) it runs in the caller's thread. {@link #assertSuccess()} rethrows
 * what the task threw.
 */
public abstract class LongTask {
    private final Frame owner;
    private final String title;
    private final boolean modal;
    private volatile Throwable error;

    protected LongTask(Frame owner, String title, boolean modal) {
        this.owner = owner;
        this.title = title;
        this.modal = modal;
    }

    /**
     * The error of the previous run is cleared, so a restarted task reports only its own outcome.
     */
    public void start() {
        error = null;
        // A headless environment has no dialog to show. Outside the event thread, a modal dialog
        // would block a thread that no other code waits on. So the task runs here and start
        // returns once it has finished.
        if (!modal || GraphicsEnvironment.isHeadless() || !SwingUtilities.isEventDispatchThread()) {
            runTask();
            return;
        }
        final JDialog dialog = createDialog();
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    runTask();
                } finally {
                    // Disposal is queued on the event thread even when the task threw; it closes
                    // the modal dialog and lets setVisible below return.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            dialog.dispose();
                        }
                    });
                }
            }
        }, String.valueOf(title));
        // A daemon thread keeps a task that is still running from holding the JVM open at exit.
        worker.setDaemon(true);
        worker.start();
        // Because start runs on the event thread, the queued dispose cannot run before this call
        // has shown the dialog, even for a task that ends at once.
        dialog.setVisible(true);
    }

    public Throwable getError() {
        return error;
    }

    public void assertSuccess() throws Throwable {
        if (error != null) {
            throw error;
        }
    }

    protected abstract void execute() throws Exception;

    private void runTask() {
        try {
            execute();
        } catch (Throwable e) {
            // Errors as well as exceptions are kept here instead of propagating; callers see them
            // through getError or assertSuccess.
            error = e;
        }
    }

    private JDialog createDialog() {
        JDialog dialog = new JDialog(owner, title, true);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        bar.setPreferredSize(new Dimension(300, 20));
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(bar);
        dialog.setContentPane(panel);
        // The user cannot close the dialog; it goes away only when the task ends.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setResizable(false);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        return dialog;
    }
}
