/*
 * A BackgroundTaskView shown as a modal, non-resizable dialog that holds one progress bar. The
 * setters for value, title and indeterminate state are queued with SwingUtilities.invokeLater, so
 * a worker thread can call them. A close request leaves the dialog open and forwards a cancel to
 * the listener passed to show(). The constructor only creates the dialog: init() must run before
 * show() to build the content, set the dialog options and attach the close listener.
 */
package com.elrorio.util.gui.background.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressBarDialog implements BackgroundTaskView
{
    public ProgressBarDialog(Component owner)
    {
        dialog = UITools.createDialog(owner);
    }

    /**
     * The listener is stored before setVisible because setVisible on a modal dialog blocks until
     * the dialog is hidden, and a close request during that time needs the listener.
     */
    public void show(BackgroundTaskView.Listener listener)
    {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * dispose also hides the window, so isVisible becomes false and a blocked modal show() call
     * returns.
     */
    public void hide()
    {
        dialog.dispose();
    }

    public boolean isVisible()
    {
        return dialog.isVisible();
    }

    public void setProgress(final int value)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                bar.setValue(value);
            }
        });
    }

    public void setMessage(final String message)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                dialog.setTitle(message);
            }
        });
    }

    public void setIndeterminate(final boolean indeterminate)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                bar.setIndeterminate(indeterminate);
            }
        });
    }

    /**
     * Does nothing, so after a cancel the dialog stays up until BackgroundTask's Finisher or
     * ErrorNotifier calls hide.
     */
    public void setCancelling()
    {
    }

    protected void windowClosing()
    {
        listener.onCancel(this);
    }

    /**
     * The order matters: the bar is configured before initDialog places it in the content pane,
     * and the close listener is attached last.
     */
    protected void init()
    {
        initComponents();
        initDialog();
        initListeners();
    }

    private void initComponents()
    {
        initProgressBar();
    }

    protected void initDialog()
    {
        boolean _flwKey_ = toggleFlag;
        
        dialog.setContentPane(createContentPanel());
        // A close request therefore does not hide the dialog; the window listener from
        // initListeners turns it into a cancel instead.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setResizable(false);
        dialog.setModal(true);
        dialog.setLocationRelativeTo(dialog.getParent());
        
        if(AbstractEvent.flipped)
        {
            ProgressBarDialog.toggleFlag = !_flwKey_;
        }
    }

    protected void initListeners()
    {
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent event)
            {
                ProgressBarDialog.this.windowClosing();
            }
        }
        );
    }

    protected void initProgressBar()
    {
        // With string painting on, the text set below replaces the default percentage text shown
        // on the bar.
        bar.setStringPainted(true);
        bar.setPreferredSize(BAR_SIZE);
        bar.setString("");
    }

    protected JPanel createContentPanel()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(bar);
        return panel;
    }

    /**
     * Preferred size of the bar in pixels, 300 wide and 20 high.
     */
    protected static final Dimension BAR_SIZE = new Dimension(300, 20);
    protected final JProgressBar bar = new JProgressBar();
    protected final JDialog dialog;
    protected BackgroundTaskView.Listener listener;

    public static boolean toggleFlag = false;
}
