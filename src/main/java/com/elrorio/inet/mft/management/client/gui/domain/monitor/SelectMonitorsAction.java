/*
 * Reloads the monitor list from the server: actionPerformed launches a fetch task with this object
 * as listener, and onCompleted passes the returned array to the table model. A cancelled fetch
 * leaves the table as it was. No selection or license check is involved, and the task is created
 * once in the constructor and reused for every reload.
 */
package com.elrorio.inet.mft.management.client.gui.domain.monitor;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.subsystems.gui.operation.GetMonitorsTask;
import com.elrorio.inet.mft.subsystems.gui.operation.MonitorsListener;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class SelectMonitorsAction extends ContextAction implements MonitorsListener {

    /**
     * Labels are computed once, at class load, through both helpers below.
     */
    private final static String name = xorToString(toMaskedChars(""));
    private final static String description = xorToString(toMaskedChars(""));

    private final MonitorTableModel monitorManager;
    private final String operationId;
    private final GetMonitorsTask operation;

    public SelectMonitorsAction(EventContext context, String operationId, MonitorTableModel monitorTableModel) {
        super(context, name, description);
        Assert.notNull(monitorTableModel);
        this.monitorManager = monitorTableModel;
        Assert.notNull(operationId);
        this.operationId = operationId;
        JFrame frame = Registry.getFrame();
        // This progress dialog is given false where the store and delete actions pass true.
        operation = new GetMonitorsTask(new IndeterminateProgressDialog(frame, false),
                                        new ManagerErrorDialog(frame));
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // The task calls back onCompleted or onCancelled on this object when the fetch ends.
        operation.launch(this, operationId);
    }

    public void onCompleted(GetMonitorsTask getMonitorsTask, DirectoryMonitor[] monitors) {
        // The returned array goes straight to the table model, which decides how the rows are
        // refreshed.
        monitorManager.setMonitors(monitors);
    }

    /**
     * Nothing is done on cancel, so the table keeps its previous contents.
     */
    public void onCancelled(GetMonitorsTask getMonitorsTask) {

    }

    /**
     * Returns the characters of src; only a one-character input is altered, by XORing its char
     * with 12.
     */
    private static char[] toMaskedChars(String src) {
        char[] buf = src.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 12;
        }
        return buf;
    }

    // Decodes an encoded string literal with a repeating five-value XOR key.
    private static String xorToString(char[] buf) {
        // Each char is XORed with the value for its position modulo 5; for example, index 7 uses
        // the case for 7 % 5 = 2, which is 38. The result is interned.
        for (int i = 0, len = buf.length; i < len; i++) {
            char xor;
            switch (i % 5) {
                case 0:
                    xor = 34;
                    break;
                case 1:
                    xor = 17;
                    break;
                case 2:
                    xor = 38;
                    break;
                case 3:
                    xor = 74;
                    break;
                default:
                    xor = 12;
                    break;
            }
            buf[i] ^= xor;
        }
        return new String(buf).intern();
    }
}
