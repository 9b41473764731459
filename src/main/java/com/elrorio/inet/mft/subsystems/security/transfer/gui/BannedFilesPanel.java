/*
 * Swing panel for editing file operation rules, shown as a two-column table of pattern and scopes
 * below an enable checkbox, with add/delete buttons beside the table and apply/discard buttons at
 * the bottom. Each button is built from an Action stored in the content pane's ActionMap, and each
 * Action forwards to the Listener passed to show, so show must be called before any button is
 * pressed. updateButtons recomputes the add/delete enabled state whenever the table selection or a
 * watched table property changes. Rules live in the inner RulesTableModel, and getRules hands out
 * its backing list.
 */
package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.FileOperationRule;
import com.elrorio.inet.mft.RegularExpressionFileOperationRule;
import com.elrorio.inet.mft.subsystems.gui.BaseView;
import com.elrorio.inet.mft.subsystems.gui.ServiceController;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ApplicationAction;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

public class BannedFilesPanel
    implements BaseView<BannedFilesPanel.Listener>
{

    /**
     * Random UUID created once per instance and returned by ContentPane.getId.
     */
    private final String id;
    private final Resources resources;
    /**
     * Root component returned by asJComponent; its ActionMap is the single registry the buttons,
     * updateButtons and the popup menu all read actions from.
     */
    private final ContentPane contentPane;
    private final JCheckBox enabledBox;
    private final JTable table;
    private final RulesTableModel tableModel;
    /**
     * Stays null until show is called; every action handler dereferences it.
     */
    private Listener listener;
    public static boolean guardFlag = false;
    public static boolean singlePass;
    /**
     * Constants read only by index, used as resource keys, ActionMap keys and MigLayout
     * constraints.
     */
    private static final String[] strings = {toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars("")),
            toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars("")),
            toScrambledString(toScrambledChars("")),
            toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars("")),
            toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars("")),
            toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars("")),
            toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars("")),
            toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars("")),
            toScrambledString(toScrambledChars("")),
            toScrambledString(toScrambledChars(""))};

    public BannedFilesPanel()
    {
        boolean flag = guardFlag;
        id = UUID.randomUUID().toString();
        resources = new Resources(strings[19]);
        contentPane = new ContentPane();
        tableModel = new RulesTableModel();
        table = new JTable(tableModel);
        table.setDefaultRenderer(Object.class, new TableCellRenderer());
        enabledBox = new JCheckBox();
        // Runs after every final field is assigned, because the init steps use table, enabledBox,
        // resources and contentPane.
        init();
        if(flag)
            AbstractEvent.guardFlag = !AbstractEvent.guardFlag;
    }

    public void show(Listener listener)
    {
        // A null listener is rejected here rather than failing later when a button is pressed.
        Assert.notNull(listener);
        this.listener = listener;
    }

    public JComponent asJComponent()
    {
        return contentPane;
    }

    /**
     * Also gates the add and delete actions in updateButtons.
     */
    public boolean isEnabled()
    {
        return enabledBox.isSelected();
    }

    public void setEnabled(boolean enabled)
    {
        enabledBox.setSelected(enabled);
    }

    public void addRule(FileOperationRule rule)
    {
        tableModel.add(rule);
    }

    /**
     * Returns the model's own list, not a copy, so a caller that modifies it changes the table's
     * data without any table event being fired.
     */
    public Collection<FileOperationRule> getRules()
    {
        return tableModel.getItems();
    }

    public void setRules(Collection<FileOperationRule> rules)
    {
        // Copies into a new ArrayList so later changes to the caller's collection do not reach the
        // table; a null collection throws NullPointerException from the ArrayList constructor.
        tableModel.setItems(new ArrayList<FileOperationRule>(rules));
    }

    public Collection<FileOperationRule> getSelection()
    {
        // Selected view row indices are used directly as model indices, which holds because no row
        // sorter is installed; an empty selection gives an empty list.
        return tableModel.filter(table.getSelectedRows());
    }

    public void displayError(Throwable throwable)
    {
        ExceptionPresenter.show(asJComponent(), resources.getString(strings[18]), throwable);
    }

    private void init()
    {
        // Order matters: the actions must be in the ActionMap before initContentPane builds
        // buttons from it, and initState comes last so the first updateButtons call sees the
        // finished table and checkbox.
        initActions();
        initTable();
        initContentPane();
        initI18n();
        initListeners();
        initState();
    }

    private void initActions()
    {
        // Each anonymous ApplicationAction only forwards to a private handler, which in turn calls
        // the listener.
        ApplicationAction applicationaction = new ApplicationAction(resources, strings[15]) {

            public void actionPerformed(ActionEvent actionevent)
            {
                addRuleActionPerformed();
            }

        };
        ApplicationAction applicationaction1 = new ApplicationAction(resources, strings[14]) {

            public void actionPerformed(ActionEvent actionevent)
            {
                deleteRuleActionPerformed();
            }

        };
        ApplicationAction applicationaction2 = new ApplicationAction(resources, strings[16]) {

            public void actionPerformed(ActionEvent actionevent)
            {
                applyChangesActionPerformed();
            }

        };
        ApplicationAction applicationaction3 = new ApplicationAction(resources, strings[12]) {

            public void actionPerformed(ActionEvent actionevent)
            {
                discardChangesActionPerformed();
            }

        };
        ActionMap actionmap = contentPane.getActionMap();
        actionmap.put(strings[3], applicationaction);
        actionmap.put(strings[0], applicationaction1);
        actionmap.put(strings[17], applicationaction2);
        actionmap.put(strings[13], applicationaction3);
    }

    private void initTable()
    {
        // Multiple intervals let one delete act on several non-adjacent rules.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
    }

    private void initContentPane()
    {
        // Inner grid holds the checkbox, the scrolled table and the add/delete bar. It is wrapped
        // in a BorderLayout panel together with the apply/discard bar, then placed as the single
        // tab titled by contentPane.getText().
        JPanel jpanel = new JPanel(new MigLayout(strings[9], strings[10], strings[7]));
        jpanel.add(enabledBox);
        jpanel.add(new JScrollPane(table), strings[8]);
        jpanel.add(createTableButtonBar());
        jpanel.setBorder(UITools.createDataBorder());
        JPanel jpanel1 = new JPanel(new BorderLayout(0, 0));
        jpanel1.add(jpanel, strings[5]);
        jpanel1.add(createButtonBar(), strings[6]);
        JTabbedPane jtabbedpane = new JTabbedPane();
        jtabbedpane.addTab(contentPane.getText(), null, jpanel1);
        contentPane.setLayout(new BorderLayout(0, 12));
        contentPane.add(jtabbedpane, strings[5]);
    }

    private void initI18n()
    {
        enabledBox.setText(resources.getString(strings[11]));
    }

    private void initListeners()
    {
        // Ties the table to the checkbox through Enabler.
        Enabler.bind(enabledBox, table);
        // Re-evaluates delete whenever the selection changes, so delete is enabled only while at
        // least one row is selected.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent listselectionevent)
            {
                updateButtons();
            }

        });
        table.addPropertyChangeListener(new PropertyChangeListener() {

            private static final String propertyName = toScrambledString(toScrambledChars(""));

            public void propertyChange(PropertyChangeEvent propertychangeevent)
            {
                // Only the one watched property name triggers a refresh; other table property
                // changes are ignored.
                if(propertyName.equals(propertychangeevent.getPropertyName()))
                    updateButtons();
            }

            private static char[] toScrambledChars(String s)
            {
                char ac[] = s.toCharArray();
                // Arrays of any length other than one pass through unchanged.
                if(ac.length == 1)
                    ac[0] ^= 73;
                return ac;
            }

            // Reverses the XOR encoding of the string constants
            private static String toScrambledString(char ac[])
            {
                for(int j = 0; j < ac.length; j++)
                {
                    int key;
                    switch(j % 5)
                    {
                    case 0:
                        key = 17;
                        break;

                    case 1:
                        key = 18;
                        break;

                    case 2:
                        key = 80;
                        break;

                    case 3:
                        key = 12;
                        break;

                    default:
                        key = 73;
                        break;
                    }
                    ac[j] = (char)(ac[j] ^ key);
                }
                return (new String(ac)).intern();
            }

        });
    }

    private void initState()
    {
        // Sets the initial add/delete state; with the checkbox unticked both actions start
        // disabled.
        updateButtons();
    }

    private JPanel createTableButtonBar()
    {
        JPanel jpanel = new JPanel(new MigLayout(strings[2], strings[4], ""));
        ActionMap actionmap = contentPane.getActionMap();
        // Buttons wrap the mapped Action objects, so enabling or disabling those actions in
        // updateButtons enables or disables these buttons directly.
        JButton jbutton = new JButton(actionmap.get(strings[3]));
        JButton jbutton1 = new JButton(actionmap.get(strings[0]));
        UITools.makeSameWidth(jbutton, jbutton1);
        jpanel.add(jbutton, strings[1]);
        jpanel.add(jbutton1);
        return jpanel;
    }

    private JPanel createButtonBar()
    {
        // updateButtons changes only the actions found under the add and delete keys, so the
        // apply/discard actions looked up here keep their default enabled state.
        JPanel jpanel = new JPanel(new MigLayout(strings[2], strings[4], ""));
        ActionMap actionmap = contentPane.getActionMap();
        JButton jbutton = new JButton(actionmap.get(strings[17]));
        JButton jbutton1 = new JButton(actionmap.get(strings[13]));
        UITools.makeSameWidth(jbutton, jbutton1);
        jpanel.add(jbutton, strings[1]);
        jpanel.add(jbutton1);
        jpanel.setBorder(UITools.createRecommendedBorder());
        return jpanel;
    }

    private void addRuleActionPerformed()
    {
        // Each handler passes this panel so the listener can call back into getSelection, addRule
        // or setRules.
        listener.onAddRule(this);
    }

    private void deleteRuleActionPerformed()
    {
        listener.onDeleteRule(this);
    }

    private void applyChangesActionPerformed()
    {
        listener.onApplyChanges(this);
    }

    private void discardChangesActionPerformed()
    {
        listener.onDiscardChanges(this);
    }

    /**
     * Add is enabled whenever the checkbox is ticked; delete also needs a selected row. For
     * example, ticked with 0 rows selected enables add and disables delete, and unticked disables
     * both regardless of the selection.
     */
    private void updateButtons()
    {
        ActionMap actionmap = contentPane.getActionMap();
        Action action = actionmap.get(strings[3]);
        Action action1 = actionmap.get(strings[0]);
        action.setEnabled(isEnabled());
        action1.setEnabled(isEnabled() && table.getSelectedRowCount() != 0);
    }

    private static char[] toScrambledChars(String s)
    {
        char ac[] = s.toCharArray();
        // Arrays of any length other than one pass through unchanged.
        if(ac.length == 1)
            ac[0] ^= 104;
        return ac;
    }

    // Reverses the XOR encoding of the string constants
    private static String toScrambledString(char ac[])
    {
        for(int j = 0; j < ac.length; j++)
        {
            int key;
            switch(j % 5)
            {
            case 0:
                key = 40;
                break;

            case 1:
                key = 40;
                break;

            case 2:
                key = 72;
                break;

            case 3:
                key = 71;
                break;

            default:
                key = 104;
                break;
            }
            ac[j] = (char)(ac[j] ^ key);
        }
        return (new String(ac)).intern();
    }


    /**
     * Copies the table's enabled state onto the renderer on every call so cells paint greyed while
     * the table is disabled; a null table counts as disabled.
     */
    private class TableCellRenderer extends DefaultTableCellRenderer
    {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            setEnabled(table != null && table.isEnabled());
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

    }


    private class RulesTableModel extends AbstractTableModel
    {

        public void add(FileOperationRule rule)
        {
            // Fires a full data change, so the table redraws every row and not just the appended
            // one.
            items.add(rule);
            fireTableDataChanged();
        }

        public List<FileOperationRule> getItems()
        {
            return items;
        }

        public void setItems(List<FileOperationRule> list)
        {
            Assert.notNull(list);
            // Keeps the given list itself as the backing store, so later edits to it show up in
            // the table.
            items = list;
            fireTableDataChanged();
        }

        public List<FileOperationRule> filter(int rows[])
        {
            boolean flag = guardFlag;
            // Returns the rules at the given indices in the same order; an index outside the list
            // throws IndexOutOfBoundsException from List.get.
            List<FileOperationRule> list = new ArrayList<FileOperationRule>(rows.length);
            int ai1[] = rows;
            int j = ai1.length;
            int k = 0;
            do
            {
                if(k >= j)
                    break;
                int l = ai1[k];
                list.add(items.get(l));
                k++;
                if(flag)
                    break;
            } while(true);
            return list;
        }

        public int getRowCount()
        {
            return items.size();
        }

        public int getColumnCount()
        {
            // Two fixed columns: 0 is the pattern and 1 is the scope text.
            return 2;
        }

        public String getColumnName(int column)
        {
            // The header key is a base key with the column index appended, so column 1 reads the
            // key base + "1".
            return resources.getString(resourceKeys[0] + column);
        }

        public Class<?> getColumnClass(int column)
        {
            return String.class;
        }

        public Object getValueAt(int row, int column)
        {
            // Every rule is cast to RegularExpressionFileOperationRule, so any other
            // FileOperationRule implementation in the list throws ClassCastException when its row
            // is painted.
            RegularExpressionFileOperationRule rule = (RegularExpressionFileOperationRule)items.get(row);
            switch(column)
            {
            case 0: // '\0'
                return rule.getPattern();

            case 1: // '\001'
                return getDisplayScopes(rule.getScopes());
            }
            // Any column other than 0 or 1 throws, with the column number appended to the message.
            throw new IndexOutOfBoundsException(resourceKeys[1] + column);
        }

        /**
         * Joins the localized scope names with a separator placed between entries but not after
         * the last; for example, [File, Directory] gives fileText + separator + directoryText, and
         * an empty array gives an empty string.
         */
        private String getDisplayScopes(FileOperationRule.Scope scopes[])
        {
            boolean flag = guardFlag;
            StringBuilder stringbuilder = new StringBuilder();
            int j = 0;
            do
            {
                if(j >= scopes.length)
                    break;
                stringbuilder.append(toString(scopes[j]));
                if(j != scopes.length - 1)
                    stringbuilder.append(resourceKeys[2]);
                j++;
                if(flag)
                    break;
            } while(true);
            return stringbuilder.toString();
        }

        private String toString(FileOperationRule.Scope scope)
        {
            // Only File and Directory have display text; any other scope value throws
            // IllegalArgumentException.
            switch (scope)
            {
                case File:
                    return resources.getString(resourceKeys[3]);
                case Directory:
                    return resources.getString(resourceKeys[4]);
                default:
                    throw new IllegalArgumentException();
            }
        }

        private static char[] toScrambledChars(String s)
        {
            char ac[] = s.toCharArray();
            // Arrays of any length other than one pass through unchanged.
            if(ac.length == 1)
                ac[0] ^= 56;
            return ac;
        }

        // Reverses the XOR encoding of the string constants
        private static String toScrambledString(char ac[])
        {
            for(int j = 0; j < ac.length; j++)
            {
                int key;
                switch(j % 5)
                {
                case 0:
                    key = 114;
                    break;

                case 1:
                    key = 64;
                    break;

                case 2:
                    key = 111;
                    break;

                case 3:
                    key = 21;
                    break;

                default:
                    key = 56;
                    break;
                }
                ac[j] = (char)(ac[j] ^ key);
            }
            return (new String(ac)).intern();
        }

        /**
         * The table's backing list; it is the same object returned by getItems and set by
         * setItems.
         */
        private List<FileOperationRule> items;
        private static final String resourceKeys[] = {toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars(""))};


    }


    /**
     * Root panel, which also gives the view its identity in a tree: the panel's id, a localized
     * title and icon, and a context menu.
     */
    private class ContentPane extends JPanel
        implements Identifiable, TreeItem, PopupMenuOwner
    {

        public String getId()
        {
            return id;
        }

        public String getText()
        {
            return resources.getString(resourceKeys[0]);
        }

        public Icon getIcon()
        {
            return resources.getIcon(resourceKeys[3]);
        }

        /**
         * Builds a new popup on every call from two ActionMap entries shown in a plain font, then
         * shows it at (i, j) relative to component. Because the items wrap the mapped Action
         * objects, they share those actions' enabled state and handlers.
         */
        public void showMenu(Component component, int i, int j)
        {
            boolean flag = guardFlag;
            JPopupMenu jpopupmenu = new JPopupMenu();
            ActionMap actionmap = getActionMap();
            JMenuItem jmenuitem = new JMenuItem(actionmap.get(resourceKeys[2]));
            jmenuitem.setFont(jmenuitem.getFont().deriveFont(Font.PLAIN));
            jpopupmenu.add(jmenuitem);
            JMenuItem jmenuitem1 = new JMenuItem(actionmap.get(resourceKeys[1]));
            jmenuitem1.setFont(jmenuitem1.getFont().deriveFont(Font.PLAIN));
            jpopupmenu.add(jmenuitem1);
            jpopupmenu.show(component, i, j);
            if(AbstractEvent.guardFlag)
                guardFlag = !flag;
        }

        private static char[] toScrambledChars(String s)
        {
            char ac[] = s.toCharArray();
            // Arrays of any length other than one pass through unchanged.
            if(ac.length == 1)
                ac[0] ^= 77;
            return ac;
        }

        // Reverses the XOR encoding of the string constants
        private static String toScrambledString(char ac[])
        {
            for(int j = 0; j < ac.length; j++)
            {
                int key;
                switch(j % 5)
                {
                case 0:
                    key = 1;
                    break;

                case 1:
                    key = 22;
                    break;

                case 2:
                    key = 46;
                    break;

                case 3:
                    key = 26;
                    break;

                default:
                    key = 77;
                    break;
                }
                ac[j] = (char)(ac[j] ^ key);
            }
            return (new String(ac)).intern();
        }

        private static final String resourceKeys[] = {toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars("")), toScrambledString(toScrambledChars(""))};

    }


    /**
     * Adds the add and delete callbacks to ServiceController; the panel passes itself as the
     * argument of every callback.
     */
    public static interface Listener
        extends ServiceController<BannedFilesPanel>
    {

        public abstract void onAddRule(BannedFilesPanel bannedfilespanel);

        public abstract void onDeleteRule(BannedFilesPanel bannedfilespanel);
    }


}
