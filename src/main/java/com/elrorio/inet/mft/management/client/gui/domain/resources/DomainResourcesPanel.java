/*
 * Shows the resources of one domain as a tab holding a sortable, single-selection table, a row of
 * action buttons and a popup menu that uses the same four actions. The constructor creates the
 * actions around the shared JTable and ResourceTableModel, builds the table and the tab, registers
 * itself for ResourcesEvent, and finally loads the domain's descriptors into the model. When a
 * ResourcesEvent names this panel, handle fills in the model's current descriptors. destroy
 * removes the registration again.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.management.client.gui.common.IdentifiedTabPanel;
import com.elrorio.inet.mft.management.client.gui.requests.ResourcesEvent;
import com.elrorio.inet.mft.management.client.gui.requests.ResourcesHandler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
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

public final class DomainResourcesPanel extends IdentifiedTabPanel implements ResourcesHandler {

    // constants ------------------------------------------------------------------------------------------------------

    private static final Icon icon;
    /**
     * By index: 0 and 1 are BorderLayout constraints in createPanel, 2 is the tab text returned by
     * toString, 3 is the constraint for the view button, and 4 and 5 are the MigLayout layout and
     * column constraints.
     */
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    static {
        icon = new ImageIcon(DomainResourcesPanel.class.getResource(xorDecode(toXorChars(""))), "");
    }

    // components -----------------------------------------------------------------------------------------------------

    private final ResourceTableModel resourceModel = new ResourceTableModel(this.context);
    final JTable resourceTable = new JTable();
    /**
     * Created from the table and model alone. The other three actions also need the domain name,
     * so they are created in the constructor.
     */
    final Action addAction = new BrowseResourceAction(this.context, resourceTable, resourceModel);
    private final Action viewAction;
    final Action editAction;
    final Action deleteAction;

    // Constructors ---------------------------------------------------------------------------------------------------

    public DomainResourcesPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        viewAction = new AddResourceAction(this.context, descriptor.getName(), resourceModel);
        editAction = new EditResourceAction(this.context, descriptor.getName(), resourceTable, resourceModel);
        deleteAction = new DeleteResourceAction(this.context, descriptor.getName(), resourceTable, resourceModel);
        initTable();
        initTab();
        // Registration happens before the descriptors are loaded, so requests arriving afterwards
        // see this panel's model.
        this.context.bind(ResourcesEvent.class, this);
        // A domain without a resource service yields an empty array, so the table starts with no
        // rows instead of failing.
        resourceModel.setDescriptors(findDescriptors(descriptor));
    }


    /*
       hand the resources of this domain over to the request
    */


    public void handle(ResourcesEvent event) {
        // Every bound panel receives each ResourcesEvent. Only the panel whose name equals the
        // event's name answers; the others leave the event untouched.
        if (!event.getName().equals(getPanelName())) {
            return;
        }

        // getDescriptors builds a new array, so the request gets a snapshot in the current row
        // order.
        event.setResources(resourceModel.getDescriptors());
    }

    public void showMenu(Component invoker, int x, int y) {
        // A new menu is built on every call. Because its items wrap the same Action objects as the
        // buttons, their enabled state follows the buttons.
        JPopupMenu menu = new JPopupMenu();

        JMenuItem view = new JMenuItem(viewAction);
        view.setFont(view.getFont().deriveFont(Font.PLAIN));
        menu.add(view);
        JMenuItem edit = new JMenuItem(editAction);
        edit.setFont(edit.getFont().deriveFont(Font.PLAIN));
        menu.add(edit);
        JMenuItem delete = new JMenuItem(deleteAction);
        delete.setFont(delete.getFont().deriveFont(Font.PLAIN));
        menu.add(delete);
        menu.addSeparator();
        JMenuItem add = new JMenuItem(addAction);
        add.setFont(add.getFont().deriveFont(Font.PLAIN));
        menu.add(add);
        menu.show(invoker, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public void destroy() {
        // Without this call the context keeps this panel bound and keeps sending it
        // ResourcesEvents.
        context.unbind(ResourcesEvent.class, this);
    }

    @Override
    public String toString() {
        return labels[2];
    }

    private void initTable() {
        // Single selection means the edit and delete actions only ever see one selected row.
        resourceTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        resourceTable.setIntercellSpacing(new Dimension(0, 0));
        resourceTable.getTableHeader().setReorderingAllowed(false);
        resourceTable.setModel(new SortableTableModel(resourceModel, resourceTable.getTableHeader()));
        // Columns 0 and 2 (name and port text in ResourceTableModel) get a minimum width of 10.
        // These column indexes exist only after setModel on the line above.
        resourceTable.getColumnModel().getColumn(0).setMinWidth(10);
        resourceTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        resourceTable.getColumnModel().getColumn(2).setMinWidth(10);
        resourceTable.getColumnModel().getColumn(2).setPreferredWidth(10);
        resourceTable.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));
    }

    private void initTab() {
        // Every action except viewAction starts disabled until something enables it again.
        addAction.setEnabled(false);
        editAction.setEnabled(false);
        deleteAction.setEnabled(false);
        // The tab title is labels[2], through toString.
        tabs.addTab(toString(), createPanel());
    }


    /*
       create UI
    */

    private JComponent createPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout(0, 12));
        mainPanel.add(new JScrollPane(resourceTable), labels[0]);
        mainPanel.add(createButtonPanel(), labels[1]);
        mainPanel.setBorder(UITools.createRecommendedBorder());
        return mainPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonsPanel = new JPanel(new MigLayout(labels[4], labels[5], ""));
        JButton add = new JButton(addAction);
        buttonsPanel.add(add);
        JButton view = new JButton(viewAction);
        JButton edit = new JButton(editAction);
        JButton delete = new JButton(deleteAction);
        // Only view, edit and delete are made the same width; the add button keeps its own size.
        UITools.makeSameWidth(view, edit, delete);
        buttonsPanel.add(view, labels[3]);
        buttonsPanel.add(edit);
        buttonsPanel.add(delete);
        return buttonsPanel;
    }


    /*
       Get the resource descriptors of the domain
    */

    private ResourceDescriptor[] findDescriptors(DomainDescriptor descriptor) {
        // findServiceDescriptor may return null, and that case is handled by the empty array on
        // the next line.
        ResourceServiceDescriptor service = (ResourceServiceDescriptor) descriptor.findServiceDescriptor(ResourceServiceDescriptor.class);
        return service != null ? service.getDescriptors() : new ResourceDescriptor[0];
    }
    
    // decoding of the obfuscated string constants

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
