package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.util.Assert;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Shows the main window, asks the exit handler when the user closes it, and hands the heart
 * beat's server statistics to the window; a failed heart beat drops the domains' views.
 */
public class MainFrameController implements HeartBeat.Listener {

    private static final Logger logger = Logger.getLogger(MainFrameController.class.getName());

    private final MainFrame mainFrame;
    private final ExitHandler exitHandler;

    public MainFrameController(MainFrame mainFrame, ExitHandler exitHandler) {
        Assert.notNull(mainFrame);
        this.mainFrame = mainFrame;
        Assert.notNull(exitHandler);
        this.exitHandler = exitHandler;
    }

    /**
     * The close listener is attached before the frame is shown, and pack comes before centering
     * because setLocationRelativeTo uses the packed size.
     */
    public void start() {
        mainFrame.getFrame().addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exitHandler.onExit();
            }
        });
        mainFrame.getFrame().pack();
        mainFrame.getFrame().setLocationRelativeTo(null);
        mainFrame.getFrame().setVisible(true);
    }

    /**
     * The window is touched only on the event dispatch thread, as Swing requires, so the update
     * goes through invokeLater.
     */
    public void onHeartBeat(HeartBeat heartBeat, final ServerStatistics statistics) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                mainFrame.setServerStatistics(statistics);
            }
        });
    }

    /**
     * The heart beat is stopped at once on the calling thread; the views are dropped later on the
     * event dispatch thread.
     */
    public void onError(HeartBeat heartBeat, Exception ex) {
        logger.log(Level.WARNING, ex.getMessage(), ex);
        heartBeat.stop();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                mainFrame.reset();
                mainFrame.refresh();
            }
        });
    }
}
