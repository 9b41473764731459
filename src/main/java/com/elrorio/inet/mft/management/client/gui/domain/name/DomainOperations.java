package com.elrorio.inet.mft.management.client.gui.domain.name;

import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.operation.DeleteDomainTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainResumeListener;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainResumeTask;
import com.elrorio.inet.mft.subsystems.gui.operation.PauseDomainListener;
import com.elrorio.inet.mft.subsystems.gui.operation.PauseDomainTask;
import com.elrorio.inet.mft.subsystems.gui.operation.StartDomainListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StartDomainTask;
import com.elrorio.inet.mft.subsystems.gui.operation.StopDomainListener;
import com.elrorio.inet.mft.subsystems.gui.operation.StopDomainTask;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The operations a domain's node offers in its popup menu: start, stop, pause, resume and delete the domain.
 */
final class DomainOperations implements StartDomainListener, StopDomainListener, PauseDomainListener,
        DomainResumeListener, DomainListener {

    private final String domainName;
    private final StartDomainTask start;
    private final StopDomainTask stop;
    private final PauseDomainTask pause;
    private final DomainResumeTask resume;
    private final DeleteDomainTask delete;

    /**
     * Each task gets its own progress dialog and error dialog, owned by the given component. The
     * tasks are created once and reused each time the menu opens.
     */
    DomainOperations(Component owner, String domainName) {
        this.domainName = domainName;
        start = new StartDomainTask(new IndeterminateProgressDialog(owner, true), new ManagerErrorDialog(owner));
        stop = new StopDomainTask(new IndeterminateProgressDialog(owner, true), new ManagerErrorDialog(owner));
        pause = new PauseDomainTask(new IndeterminateProgressDialog(owner, true), new ManagerErrorDialog(owner));
        resume = new DomainResumeTask(new IndeterminateProgressDialog(owner, true), new ManagerErrorDialog(owner));
        delete = new DeleteDomainTask(new IndeterminateProgressDialog(owner, true), new ManagerErrorDialog(owner));
    }

    /**
     * Appends a separator and then five items in fixed order: start, stop, pause, resume, delete.
     * Every item acts on the domain name captured at construction.
     */
    void addTo(JPopupMenu menu) {
        menu.addSeparator();
        add(menu, e -> start.launch(this, domainName));
        add(menu, e -> stop.launch(this, domainName));
        add(menu, e -> pause.launch(this, domainName));
        // Resume goes through configure rather than launch, unlike the other four items.
        add(menu, e -> resume.configure(this, domainName));
        add(menu, e -> delete.launch(this, domainName));
    }

    /**
     * The item gets no text here, only a plain font and the listener.
     */
    private static void add(JPopupMenu menu, ActionListener listener) {
        JMenuItem item = new JMenuItem();
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        item.addActionListener(listener);
        menu.add(item);
    }

    /**
     * All listener callbacks are empty. The menu launches the tasks and ignores how they end.
     */
    public void onCompleted(StartDomainTask task) {
    }

    public void onCancelled(StartDomainTask task) {
    }

    public void onCompleted(StopDomainTask task) {
    }

    public void onCancelled(StopDomainTask task) {
    }

    public void onCompleted(PauseDomainTask task) {
    }

    public void onCancelled(PauseDomainTask task) {
    }

    public void onCompleted(DomainResumeTask task) {
    }

    public void onCancelled(DomainResumeTask task) {
    }

    public void onSuccess(DeleteDomainTask task) {
    }

    public void onFailure(DeleteDomainTask task) {
    }
}
