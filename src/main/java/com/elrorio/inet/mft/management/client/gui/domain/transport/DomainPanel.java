/*
 * Builds the tab panel for one domain. It holds a services tab with a table of the domain's
 * transport services and add, edit and remove buttons, then FTP, SFTP, AFTP, HTTP and WebDAV
 * configuration tabs, plus deploy and reload buttons. Two copies of the service list exist:
 * serviceDescriptors holds the last applied state, while the table model holds pending edits.
 * applyChanges copies the table into the field and discardChanges loads the field back into the
 * table, and each also tells every configuration panel to store or reload. The panel registers
 * itself on the shared EventContext to answer value lookups and to veto conflicting services, and
 * destroy removes both bindings.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.inet.mft.AftpServiceDescriptor;
import com.elrorio.inet.mft.management.client.gui.common.IdentifiedTabPanel;
import com.elrorio.inet.mft.management.client.gui.common.ValueEvent;
import com.elrorio.inet.mft.management.client.gui.common.ValueEventHandler;
import com.elrorio.inet.mft.management.client.gui.requests.ServicePermissionEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ServicePermissionHandler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.subsystems.transport.http.gui.HttpConfigurationPanel;
import com.elrorio.inet.mft.subsystems.transport.http.gui.HttpConfigurationPresenter;
import com.elrorio.inet.mft.subsystems.transport.http.gui.LocaleDialog;
import com.elrorio.inet.mft.subsystems.transport.http.gui.LogoFileSelectionDialog;
import com.elrorio.inet.mft.subsystems.transport.http.gui.VisualLocalePresenter;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.ElementDialog;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.FormDialog;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.FormsDialog;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.VisualElementPresenter;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.VisualFormPresenter;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.VisualFormsPresenter;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.filechooser.VisualFileSelector;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public final class DomainPanel extends IdentifiedTabPanel implements ValueEventHandler, ServicePermissionHandler {
    /**
     * Resource path for the tab icon, restored at class load and resolved relative to this class.
     */
    private static final String iconPath = fromXorChars(toXorChars(""));
    private static final Icon icon = new ImageIcon(DomainPanel.class.getResource(iconPath), "");

    /**
     * The last applied service list. applyChanges replaces it, and discardChanges uses it to reset
     * the table.
     */
    private ServiceDescriptor[] serviceDescriptors;

    private final FtpConfigurationPanel ftpPanel;
    private final SftpConfigPanel sftpPanel;
    private final AftpTransportSettingsPanel aftpPanel;
    private final HttpConfigurationPanel httpPanel;
    private final WebDavConfigPanel webDavPanel;

    private final ServiceTableModel tableModel;
    /**
     * Package-visible so that classes in this package that are given this panel can reach the
     * table and the edit and remove actions.
     */
    final JTable serviceTable;

    private final Action deployAction;
    private final Action reloadAction;
    private final Action addAction;
    final Action editAction;
    final Action removeAction;

    /**
     * Indexes in use: 0 and 1 are placement constraints for the services tab, and 1 also places
     * the action buttons on this panel. 2 and 9 are cell constraints, 3 and 4 are MigLayout column
     * and layout constraints, and 5 is the panel text and services tab title. 6, 7 and 8 are the
     * denial messages for WebDAV, HTTP and duplicate FTP or SFTP bindings.
     */
    private static final String[] strings = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    /**
     * Order matters here. The descriptors must exist before the table model, the table before the
     * add, edit and remove actions that hold it, and the actions before configureTable and
     * layoutTabs build buttons from them. The handlers are bound only after every field they read
     * has been set.
     */
    public DomainPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        int flag = TransportEvent.guardFlag;

        // Only these five descriptor classes are loaded into the table, and the same array is the
        // initial applied state.
        serviceDescriptors = descriptor.findServiceDescriptors(FtpServiceDescriptor.class, SftpServiceDescriptor.class, HttpServiceDescriptor.class, WebDavServiceDescriptor.class, AftpServiceDescriptor.class);
        Configuration[] configurations = descriptor.getConfigurations();
        ftpPanel = new FtpConfigurationPanel(context, configurations);
        sftpPanel = new SftpConfigPanel(context, configurations);
        aftpPanel = new AftpTransportSettingsPanel(context, configurations);
        // The HTTP panel gets its presenters nested here, each wrapping its own dialog. The form
        // presenter also receives the inherited name field.
        httpPanel = new HttpConfigurationPanel(new HttpConfigurationPresenter(new VisualFileSelector(new LogoFileSelectionDialog(null)), new VisualLocalePresenter(new LocaleDialog()), new VisualFormsPresenter(new FormsDialog(), new VisualFormPresenter(new FormDialog(), new VisualElementPresenter(new ElementDialog()), context, this.name)), context, configurations));
        webDavPanel = new WebDavConfigPanel(context, configurations);

        tableModel = new ServiceTableModel(context, serviceDescriptors);
        serviceTable = new JTable(tableModel);

        addAction = new AddServiceAction(context, serviceTable);
        editAction = new EditServiceAction(context, serviceTable);
        // Edit and remove start disabled because the table starts with no selected row.
        editAction.setEnabled(false);
        removeAction = new RemoveServiceAction(context, serviceTable);
        removeAction.setEnabled(false);
        deployAction = new ServiceDeployAction(context, this);
        reloadAction = new ReloadAction(context, this);

        configureTable();
        layoutTabs();

        context.bind(ValueEvent.class, this);
        context.bind(ServicePermissionEvent.class, this);
        if (AbstractEvent.toggled) {
            flag++;
            TransportEvent.guardFlag = flag;
        }
    }

    /**
     * Sets the event's value to this panel's name when any table entry allows the event's name,
     * stopping at the first match. When TransportEvent.guardFlag is nonzero, only the first entry
     * is tested.
     */
    public void handleValue(ValueEvent event) {
        TransportInfo[] entries = tableModel.getEntries();
        for (TransportInfo info : entries) {
            if (info.isAllowed(event.getName())) {
                event.setValue(getPanelName());
                break;
            }

            if (TransportEvent.guardFlag != 0) break;
        }
    }

    /**
     * Vetoes adding a service that would clash with this domain's table. FTP and SFTP are refused
     * when the table already has a binding on the same host and port, whichever component raised
     * the event. HTTP and WebDAV are refused only when the event came from this panel's own table
     * and the table already contains the descriptor. With TransportEvent.guardFlag at zero the
     * method returns after the first denial; otherwise the later type checks still run.
     */
    public void handle(ServicePermissionEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof FtpServiceDescriptor) {
            if (tableModel.containsBinding(((FtpServiceDescriptor) descriptor).getHost(), ((FtpServiceDescriptor) descriptor).getPort())) {
                event.setDenied(new PermissionException(strings[8]));
                if (TransportEvent.guardFlag == 0) return;
            }

        }

        if (descriptor instanceof SftpServiceDescriptor) {
            if (tableModel.containsBinding(((SftpServiceDescriptor) descriptor).getHost(), ((SftpServiceDescriptor) descriptor).getPort())) {
                event.setDenied(new PermissionException(strings[8]));
                if (TransportEvent.guardFlag == 0) return;
            }

        }

        if (descriptor instanceof HttpServiceDescriptor) {
            if ((serviceTable == event.getComponent() && tableModel.containsDescriptor(descriptor))) {
                event.setDenied(new PermissionException(strings[7]));
                if (TransportEvent.guardFlag == 0) return;
            }
        }

        if (descriptor instanceof WebDavServiceDescriptor) {
            if ((serviceTable == event.getComponent() && tableModel.containsDescriptor(descriptor))) {
                event.setDenied(new PermissionException(strings[6]));
            }
        }
    }

    /**
     * Returns the applied list, not the pending table edits. The field itself is returned, so
     * callers share the same array.
     */
    public ServiceDescriptor[] getServiceDescriptors() {
        return serviceDescriptors;
    }

    /**
     * Returns the pending list as the table currently holds it, which may differ from
     * getServiceDescriptors until applyChanges runs.
     */
    public ServiceDescriptor[] getTableServices() {
        return tableModel.getDescriptors();
    }

    /**
     * Collects one configuration from each panel in the order FTP, SFTP, HTTP, WebDAV, AFTP, so
     * the returned array always has five elements.
     */
    public Configuration[] getConfigurations() {
        List config = CollectionTools.newLinkedList();
        config.add(ftpPanel.buildConfiguration());
        config.add(sftpPanel.buildConfiguration());
        config.add(httpPanel.getListener().getConfiguration());
        config.add(webDavPanel.buildConfiguration());
        config.add(aftpPanel.buildConfiguration());
        return (Configuration[]) config.toArray(new Configuration[config.size()]);
    }

    /**
     * Commits pending edits: the table's descriptors become the applied list, then each
     * configuration panel stores its fields.
     */
    public void applyChanges() {
        serviceDescriptors = tableModel.getDescriptors();
        ftpPanel.updateConfiguration();
        sftpPanel.updateConfiguration();
        aftpPanel.refreshConfiguration();
        httpPanel.getListener().applyChanges();
        webDavPanel.updateConfiguration();
    }

    /**
     * Reverts pending edits by reloading the table from the applied list, then having each
     * configuration panel reload its fields.
     */
    public void discardChanges() {
        tableModel.loadDescriptors(serviceDescriptors);
        ftpPanel.loadConfiguration();
        sftpPanel.loadConfiguration();
        aftpPanel.populateFields();
        httpPanel.getListener().discardChanges();
        webDavPanel.loadConfiguration();
    }

    /**
     * Only the FTP, SFTP and AFTP panels are checked, and evaluation stops at the first invalid
     * one.
     */
    public boolean isInputValid() {
        return ftpPanel.verifyInput() && sftpPanel.verifyInput() && aftpPanel.isInputValid();
    }

    /**
     * Builds a fresh popup on each call, holding the deploy and reload actions in plain font, and
     * shows it at x, y relative to invoker.
     */
    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem item = new JMenuItem(deployAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        item = new JMenuItem(reloadAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);

        menu.show(invoker, x, y);
    }

    /**
     * Same text as toString, which also titles the services tab.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Removes both bindings made in the constructor before the superclass cleanup, so the shared
     * context stops delivering events to this panel.
     */
    @Override
    public void destroy() {
        context.unbind(ValueEvent.class, this);
        context.unbind(ServicePermissionEvent.class, this);

        super.destroy();
    }

    @Override
    public String toString() {return strings[5];}


    /**
     * Single selection keeps edit and remove working on one row. The width settings read columns 0
     * and 1, so the model must have at least two columns or getColumn fails. The listener receives
     * this panel so it can reach the package-visible table and actions.
     */
    private void configureTable() {
        serviceTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        serviceTable.setIntercellSpacing(new Dimension(0, 0));
        serviceTable.getTableHeader().setReorderingAllowed(false);
        serviceTable.getColumnModel().getColumn(0).setMinWidth(10);
        serviceTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        serviceTable.getColumnModel().getColumn(1).setMinWidth(50);
        serviceTable.getColumnModel().getColumn(1).setPreferredWidth(50);
        serviceTable.getSelectionModel().addListSelectionListener(new ServicesSelectionListener(this));
    }

    /**
     * The order of these calls fixes the tab order users see: services, FTP, SFTP, AFTP, HTTP,
     * WebDAV. The HTTP tab uses its component view and getName rather than toString.
     */
    private void layoutTabs() {
        tabs.addTab(toString(), createServicesTab());
        tabs.addTab(ftpPanel.toString(), ftpPanel);
        tabs.addTab(sftpPanel.toString(), sftpPanel);
        tabs.addTab(aftpPanel.toString(), aftpPanel);
        tabs.addTab(httpPanel.getName(), httpPanel.asJComponent());
        tabs.addTab(webDavPanel.toString(), webDavPanel);
        add(createActionButtons(), strings[1]);
    }

    /**
     * Puts the table in a scroll pane and adds the service buttons, placing each with constraint
     * strings 0 and 1, inside the recommended border.
     */
    private JComponent createServicesTab() {
        JPanel panel = new JPanel(new BorderLayout());

        panel.add(new JScrollPane(serviceTable), strings[0]);
        panel.add(createServiceButtons(), strings[1]);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    /**
     * The add, edit and remove buttons share one width, and only the first gets a cell constraint.
     * A 12-pixel top gap separates the row from the content above.
     */
    private JPanel createServiceButtons() {
        JPanel panel = new JPanel(new MigLayout(strings[4], strings[3], ""));

        JButton addButton = new JButton(addAction);
        JButton editButton = new JButton(editAction);
        JButton removeButton = new JButton(removeAction);

        UITools.makeSameWidth(addButton, editButton, removeButton);

        panel.add(addButton, strings[9]);
        panel.add(editButton);
        panel.add(removeButton);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return panel;
    }

    /**
     * Gives the deploy and reload buttons one shared width, using the same layout constraints and
     * top gap as the service buttons.
     */
    private JPanel createActionButtons() {
        JPanel panel = new JPanel(new MigLayout(strings[4], strings[3], ""));

        JButton deployButton = new JButton(deployAction);
        JButton reloadButton = new JButton(reloadAction);
        UITools.makeSameWidth(deployButton, reloadButton);

        panel.add(deployButton, strings[2]);
        panel.add(reloadButton);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return panel;
    }

    /**
     * A one-character string has its character XORed with 104; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] ^= 104;
        return cs;
    }

    // Removes the XOR mask, cycling through five keys by character position.
    private static String fromXorChars(char[] cs) {
        // Changes the array in place and interns the result; position 6, for instance, takes key
        // 84 because 6 % 5 is 1.
        for (int i = 0; i < cs.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 104;
                    break;
            }
            cs[i] = (char) (((int) cs[i]) ^ key);
        }
        return new String(cs).intern();
    }

}
