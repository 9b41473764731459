/*
 * Shows the groups of the domain identified by the panel's name in one tab: a single-selection
 * table over GroupTableModel plus add, edit, view, delete and details buttons whose actions share
 * the same model and table. The constructor builds the widgets, registers the panel on the
 * EventContext for GroupsEvent and GroupsUpdateEvent, and loads the groups at once. A GroupsEvent
 * is answered with a snapshot of the current rows, and a GroupsUpdateEvent reloads them from a
 * LoadGroupsTask. Both handlers ignore events carrying another name. destroy removes both bindings
 * made in the constructor.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.IdentifiedTabPanel;
import com.elrorio.inet.mft.management.client.gui.events.GroupsUpdateEvent;
import com.elrorio.inet.mft.management.client.gui.events.GroupsUpdateHandler;
import com.elrorio.inet.mft.management.client.gui.requests.GroupsEvent;
import com.elrorio.inet.mft.management.client.gui.requests.GroupsHandler;
import com.elrorio.inet.mft.subsystems.accounts.gui.AccountNameDialog;
import com.elrorio.inet.mft.subsystems.accounts.gui.GroupCreator;
import com.elrorio.inet.mft.subsystems.accounts.gui.GroupFactory;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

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

public final class GroupsPanel extends IdentifiedTabPanel implements GroupsHandler, GroupsUpdateHandler {

    private static final Icon icon;
    private final GroupTableModel model;
    final JTable table;
    private final JButton addButton;
    final JButton editButton;
    final JButton viewButton;
    final JButton deleteButton;
    final JButton createButton;
    private final GroupFactory accountDialog;

    static {
        // Runs before the strings array below is initialized, because static initializers run in
        // text order; it calls the decoding helpers directly and does not read strings.
        icon = new ImageIcon(GroupsPanel.class.getResource(xorDecode(toXorChars(""))), "");
    }

    public GroupsPanel(EventContext context, String name) {
        super(context, name);
        model = new GroupTableModel(this.context);
        table = new JTable();
        addButton = new JButton(new AddGroupAction(this.context, name, model));
        editButton = new JButton(new EditGroupAction(this.context, name, table, model));
        // Edit, view, delete and details start disabled, so only the add button is usable straight
        // after construction.
        editButton.setEnabled(false);
        viewButton = new JButton();
        viewButton.setEnabled(false);
        deleteButton = new JButton(new DeleteGroupAction(this.context, name, table, model));
        deleteButton.setEnabled(false);
        createButton = new JButton(new GroupDetailsAction(this.context, table, name, model));
        createButton.setEnabled(false);
        // The dialog is owned by the application frame from Registry and is reused by every
        // editGroup call.
        accountDialog = new GroupCreator(new AccountNameDialog(Registry.getFrame()));
        // initTable runs before createContentPanel so the table already has its sorting model and
        // selection listener when it is placed in the scroll pane.
        initTable();
        tabs.addTab(this.toString(), createContentPanel());
        configureButtons();
        this.context.bind(GroupsEvent.class, this);
        this.context.bind(GroupsUpdateEvent.class, this);
        // A locally built event carrying this panel's own name passes the name check in
        // reloadGroups; nothing is fired on the context.
        reloadGroups(new GroupsUpdateEvent(this.context, this.name));
    }

    /**
     * Menu items are built from the buttons' Action objects, so their text and enabled state
     * follow the buttons. The view button has only a listener and no Action, so it has no menu
     * entry.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem addItem = new JMenuItem(addButton.getAction());
        addItem.setFont(addItem.getFont().deriveFont(Font.PLAIN));
        menu.add(addItem);
        JMenuItem editItem = new JMenuItem(editButton.getAction());
        editItem.setFont(editItem.getFont().deriveFont(Font.PLAIN));
        menu.add(editItem);
        JMenuItem deleteItem = new JMenuItem(deleteButton.getAction());
        deleteItem.setFont(deleteItem.getFont().deriveFont(Font.PLAIN));
        menu.add(deleteItem);
        menu.addSeparator();
        JMenuItem createItem = new JMenuItem(createButton.getAction());
        createItem.setFont(createItem.getFont().deriveFont(Font.PLAIN));
        menu.add(createItem);
        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public void destroy() {
        context.unbind(GroupsEvent.class, this);
        context.unbind(GroupsUpdateEvent.class, this);
    }

    @Override
    public String toString() {
        // Used both as the tab title and by getText.
        return strings[7];
    }

    private void initTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // The JTable displays a SortableTableModel that wraps the group model and is tied to the
        // table header, while every add, replace and remove goes to the inner GroupTableModel.
        table.setModel(new SortableTableModel(model, table.getTableHeader()));
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
    }

    private JComponent createContentPanel() {
        // A 12-pixel vertical gap separates the scrolling table from the button row; the placement
        // constraints come from the strings array.
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), strings[8]);
        panel.add(createButtonPanel(), strings[9]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[6], strings[5], ""));
        panel.add(createButton);
        panel.add(addButton, strings[4]);
        panel.add(editButton);
        // The view button gets a plain listener instead of an Action, which is why
        // configureButtons sets its text and mnemonic by hand.
        viewButton.addActionListener(new TableAddListener(this));
        panel.add(viewButton);
        panel.add(deleteButton, strings[3]);
        return panel;
    }

    private void configureButtons() {
        Resources resources = new Resources(strings[1]);
        viewButton.setText(resources.getString(strings[2]));
        viewButton.setMnemonic(resources.getChar(strings[0]));
        // createButton is left out, so only the other four buttons share one width.
        UITools.makeSameWidth(addButton, editButton, viewButton, deleteButton);
    }

    /**
     * The dialog receives the selected group and all current groups and returns a group. That
     * group is saved by SaveGroupTask and only then appended to the model, so if saving throws,
     * the model is unchanged. A cancelled dialog leaves everything as it was, silently. Any other
     * failure, including an out-of-range row when nothing is selected (getSelectedRow gives -1),
     * is reported as an ErrorEvent.
     */
    final void editGroup() {
        try {
            Group group = accountDialog.createGroup(model.getGroup(table.getSelectedRow()), model.getGroups());
            SaveGroupTask task = new SaveGroupTask(context, name, group);
            task.execute();
            model.addGroup(group);
        } catch (CancellationException cancellation) {
        } catch (Throwable error) {
            new ErrorEvent(context, error, true).fire();
        }
    }

    public void handle(GroupsEvent event) {
        if (!event.getName().equals(name)) {
            return;
        }
        // Answers the request in place with a fresh array copy of the rows.
        event.setGroups(model.getGroups());
    }

    public void reloadGroups(GroupsUpdateEvent event) {
        if (!event.getName().equals(name)) {
            return;
        }
        try {
            LoadGroupsTask task = new LoadGroupsTask(context, name);
            // execute returns the loaded result directly, so the model is filled inside this call.
            // On any error the previous rows stay and an ErrorEvent is fired instead.
            Group[] groups = task.execute().getGroups();
            model.setGroups(groups);
        } catch (Throwable error) {
            new ErrorEvent(context, error, true).fire();
        }
    }

    /**
     * Alters only a one-char string; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 46;
        }
        return c;
    }

    /**
     * XORs each char with a key chosen by position modulo 5 and interns the result.
     */
    private static String xorDecode(final char... chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 56 : i % 5 == 1 ? 32 : i % 5 == 2 ? 13 : i % 5 == 3 ? 26 : 46;
        }
        return new String(chars).intern();
    }

    /**
     * Indexes 0 to 9 are used by position in the methods above, so reordering entries changes
     * which label, layout constraint or resource key each one supplies.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
}
