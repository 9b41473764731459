package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.ConnectionStatistics;
import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.common.ManagerView;
import com.elrorio.inet.mft.management.client.gui.domain.accounts.DomainNodePanel;
import com.elrorio.inet.mft.management.client.gui.domain.authentication.DomainNode;
import com.elrorio.inet.mft.management.client.gui.domain.datastore.DatastoreDomain;
import com.elrorio.inet.mft.management.client.gui.domain.groups.GroupsPanel;
import com.elrorio.inet.mft.management.client.gui.domain.monitor.MonitorManagerPanel;
import com.elrorio.inet.mft.management.client.gui.domain.name.DomainTab;
import com.elrorio.inet.mft.management.client.gui.domain.password.PasswordPanel2;
import com.elrorio.inet.mft.management.client.gui.domain.resources.DomainResourcesPanel;
import com.elrorio.inet.mft.management.client.gui.domain.security.SecurityPanel;
import com.elrorio.inet.mft.management.client.gui.domain.transport.DomainPanel;
import com.elrorio.inet.mft.management.client.gui.domain.triggers.TriggerController;
import com.elrorio.inet.mft.management.client.gui.events.DomainStatisticsEvent;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.AddressBookHandler;
import com.elrorio.inet.mft.subsystems.TradingPartnerController;
import com.elrorio.inet.mft.subsystems.WebThemeEditor;
import com.elrorio.inet.mft.subsystems.dropzone.DropZoneController;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.domain.dlp.DlpDomainPresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.dlp.DlpRulesPanel;
import com.elrorio.inet.mft.subsystems.gui.domain.dlp.DlpTab;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.DomainLogCoordinator;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.DomainLogRegistrar;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogController;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogController2;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogPanel;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSearchController2;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSearchPanel;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSearchPanel2;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSettingsPanel;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSettingsPanel2;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LogSettingsPanel3;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.LoggingTab;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.SyslogPanelController;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.file.FileLogController;
import com.elrorio.inet.mft.subsystems.gui.domain.logging.file.LogFilePanel;
import com.elrorio.inet.mft.subsystems.gui.domain.monitor.DirectoryMonitorDomain;
import com.elrorio.inet.mft.subsystems.gui.domain.monitor.DirectoryMonitorPanel;
import com.elrorio.inet.mft.subsystems.gui.domain.monitor.DirectoryMonitorTab;
import com.elrorio.inet.mft.subsystems.gui.domain.sessions.ConnectionSessionsPresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.sessions.SessionDisconnectDialog;
import com.elrorio.inet.mft.subsystems.gui.domain.sessions.SessionsPanel;
import com.elrorio.inet.mft.subsystems.gui.operation.CloseDomainConnectionTask;
import com.elrorio.inet.mft.subsystems.gui.operation.DomainStatisticsTask;
import com.elrorio.inet.mft.subsystems.reporting.gui.ReportDataDialog;
import com.elrorio.inet.mft.subsystems.reporting.gui.ReportDialog;
import com.elrorio.inet.mft.subsystems.reporting.gui.ReportsPanel;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportDataPresenter;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportDeleter;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportFormatter;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportPresenter;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportSaver;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportsPresenter;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportsReloader;
import com.elrorio.inet.mft.subsystems.security.access.gui.TimeAccessPanel;
import com.elrorio.inet.mft.subsystems.security.access.gui.TimeAccessPresenter;
import com.elrorio.inet.mft.subsystems.security.transfer.gui.BannedFilesController;
import com.elrorio.inet.mft.subsystems.security.transfer.gui.BannedFilesPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.ProgressBarDialog;
import com.elrorio.util.gui.tools.CommonPrinter;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * The screens of one domain in the navigation tree: the domain's own node (B) and, under it, its accounts, groups,
 * transport, authentication, data store, password, security, resources, monitors, triggers, drop zones, trading
 * partners, web themes, address book, logs, sessions, data loss prevention, directory monitor service, reports,
 * time access and banned files. The slots that no screen fills are left out of the tree.
 */
public class DomainView implements ManagerView {
    private final EventContext context;
    private final String name;
    /**
     * One slot per getter, B to X in order. The constructor fills slots 0 to 21, so slot 22
     * (getPanelX) stays null.
     */
    private final JComponent[] panels = new JComponent[23];
    private final ConnectionSessionsPresenter sessions;
    /**
     * Assigned by logs() while the constructor fills slot 15; setStatistics relies on it being
     * set.
     */
    private DomainLogCoordinator log;
    // the hidden Registry keys under which GuiClientApplication puts the metrics, the report formatter and its
    // environment; each reader of the Registry keeps its own copy, and in this source they are empty
    private static final String metricsKey = "", reportFormatterKey = "", formatterEnvironmentKey = "";

    /**
     * Builds every screen eagerly. The order matters only where a helper sets a field: logs() must
     * run before setStatistics can be used.
     */
    public DomainView(EventContext context, DomainDescriptor descriptor) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(descriptor);
        // Read before any panel is built, because several panels and the sessions presenter take
        // the name rather than the descriptor.
        this.name = descriptor.getName();
        panels[0] = new DomainTab(context, descriptor);
        panels[1] = new DomainNodePanel(context, descriptor);
        panels[2] = new GroupsPanel(context, name);
        panels[3] = new DomainPanel(context, descriptor);
        panels[4] = new DomainNode(context, descriptor);
        panels[5] = new DatastoreDomain(context, descriptor);
        panels[6] = new PasswordPanel2(context, descriptor);
        panels[7] = new SecurityPanel(context, descriptor);
        panels[8] = new DomainResourcesPanel(context, descriptor);
        panels[9] = new MonitorManagerPanel(context, descriptor);
        panels[10] = new TriggerController(context, descriptor);
        panels[11] = new DropZoneController(context, descriptor).getView();
        panels[12] = new TradingPartnerController(context, descriptor).getPartnerStore();
        panels[13] = new WebThemeEditor(context, descriptor).getThemePanel();
        panels[14] = new AddressBookHandler(descriptor).getAddressBook();
        // Besides returning the tab, this sets the log field.
        panels[15] = logs(descriptor);
        SessionsPanel sessionsPanel = new SessionsPanel();
        JFrame frame = Registry.getFrame();
        // The statistics and close tasks each get their own progress and error dialogs over the
        // main frame, differing only in the dialog flag.
        sessions = new ConnectionSessionsPresenter(sessionsPanel, new SessionDisconnectDialog(frame),
                new DomainStatisticsTask(new IndeterminateProgressDialog(frame, false), new ManagerErrorDialog(frame)),
                new CloseDomainConnectionTask(new IndeterminateProgressDialog(frame, true), new ManagerErrorDialog(frame)));
        // Opens with an empty list, so the sessions screen starts with no connections.
        sessions.open(context, name, new ArrayList<ConnectionStatistics>());
        // The component is taken from the panel; the presenter is kept in a field so destroy can
        // unbind it.
        panels[16] = sessionsPanel.getComponent();
        panels[17] = dataLossPrevention(descriptor);
        panels[18] = directoryMonitorService(descriptor);
        // Each report operation gets its own progress dialog. The formatter, its environment and
        // the metrics are read from the Registry now, so values put there later are not seen by
        // this view.
        panels[19] = new ReportsPanel(new VisualReportsPresenter(
                new VisualReportPresenter(new ReportDialog(frame),
                        new VisualReportSaver(new ProgressBarDialog(frame), context, name)),
                new VisualReportDataPresenter(new ReportDataDialog(frame),
                        new VisualReportFormatter(new ProgressBarDialog(frame),
                                Registry.get(reportFormatterKey), Registry.get(formatterEnvironmentKey)),
                        new CommonPrinter()),
                new VisualReportDeleter(new ProgressBarDialog(frame), context, name),
                new VisualReportsReloader(new ProgressBarDialog(frame), context, name),
                Registry.get(metricsKey), descriptor)).asJComponent();
        panels[20] = new TimeAccessPanel(new TimeAccessPresenter(context, descriptor), name);
        BannedFilesPanel bannedFiles = new BannedFilesPanel();
        // The controller is not kept here; it is attached to the panel before the panel's
        // component is stored.
        new BannedFilesController(context, descriptor).attach(bannedFiles);
        panels[21] = bannedFiles.asJComponent();
    }

    public String getName() {
        return name;
    }

    /**
     * statistics must not be null, since its log is read. The event is dispatched first; the log
     * coordinator is renamed only when the statistics carry a log.
     */
    public void setStatistics(DomainStatistics statistics) {
        new DomainStatisticsEvent(context, name, statistics).dispatch();
        if (statistics.getLog() != null) {
            log.applyName(statistics.getLog());
        }
    }

    /**
     * The sessions presenter is unbound first. Then every slot holding a Destroyable is destroyed;
     * null slots fail the instanceof test and are skipped.
     */
    public void destroy() {
        sessions.unbind();
        for (JComponent panel : panels) {
            if (panel instanceof Destroyable) {
                ((Destroyable) panel).destroy();
            }
        }
    }

    /** The domain's logs: its live log, log searches, log services, syslog and log settings. */
    JComponent logs(DomainDescriptor descriptor) {
        Component frame = Registry.getFrame();
        LogSettingsPanel logView = new LogSettingsPanel();
        LogSearchPanel searchPanel = new LogSearchPanel();
        LogSearchPanel2 searchesPanel = new LogSearchPanel2();
        LogFilePanel filePanel = new LogFilePanel();
        LogPanel servicesPanel = new LogPanel(filePanel);
        LogSettingsPanel2 syslogPanel = new LogSettingsPanel2();
        LogSettingsPanel3 settingsPanel = new LogSettingsPanel3();
        LoggingTab tab = new LoggingTab(logView, searchPanel, searchesPanel, servicesPanel, syslogPanel, settingsPanel);
        // The coordinator owns the five log controllers. Calling logs() again replaces the field,
        // and the earlier coordinator is no longer reachable from this view.
        log = new DomainLogCoordinator(new LogController(logView), LogSearchController2.create(frame, searchPanel, searchesPanel, tab),
                new DomainLogRegistrar(FileLogController.create(frame, filePanel, servicesPanel)),
                SyslogPanelController.create(frame, syslogPanel), LogController2.create(frame, settingsPanel));
        // The domain is bound before the tab's component is handed out.
        log.bindDomain(descriptor);
        return tab.asJComponent();
    }

    /** The domain's data loss prevention rules. */
    static JComponent dataLossPrevention(DomainDescriptor descriptor) {
        DlpRulesPanel rulesPanel = new DlpRulesPanel();
        DlpTab tab = new DlpTab(rulesPanel);
        // The presenter is not kept; it is created and pointed at the domain in one step.
        DlpDomainPresenter.create(Registry.getFrame(), rulesPanel).setDomain(descriptor);
        return tab.asJComponent();
    }

    /** The settings of the domain's directory monitor service. */
    static JComponent directoryMonitorService(DomainDescriptor descriptor) {
        DirectoryMonitorPanel panel = new DirectoryMonitorPanel();
        DirectoryMonitorTab tab = new DirectoryMonitorTab(panel);
        // As with the rules presenter, the monitor controller is created and loaded without being
        // kept.
        DirectoryMonitorDomain.create(Registry.getFrame(), panel).load(descriptor);
        return tab.asJComponent();
    }

    /**
     * B is the domain's own node (slot 0); each following letter is the next slot.
     */
    public JComponent getPanelB() { return panels[0]; }
    public JComponent getPanelC() { return panels[1]; }
    public JComponent getPanelD() { return panels[2]; }
    public JComponent getPanelE() { return panels[3]; }
    public JComponent getPanelF() { return panels[4]; }
    public JComponent getPanelG() { return panels[5]; }
    public JComponent getPanelH() { return panels[6]; }
    public JComponent getPanelI() { return panels[7]; }
    public JComponent getPanelJ() { return panels[8]; }
    public JComponent getPanelK() { return panels[9]; }
    public JComponent getPanelL() { return panels[10]; }
    public JComponent getPanelM() { return panels[11]; }
    public JComponent getPanelN() { return panels[12]; }
    public JComponent getPanelO() { return panels[13]; }
    public JComponent getPanelP() { return panels[14]; }
    public JComponent getPanelQ() { return panels[15]; }
    public JComponent getPanelR() { return panels[16]; }
    public JComponent getPanelS() { return panels[17]; }
    public JComponent getPanelT() { return panels[18]; }
    public JComponent getPanelU() { return panels[19]; }
    public JComponent getPanelV() { return panels[20]; }
    public JComponent getPanelW() { return panels[21]; }
    public JComponent getPanelX() { return panels[22]; }
}
