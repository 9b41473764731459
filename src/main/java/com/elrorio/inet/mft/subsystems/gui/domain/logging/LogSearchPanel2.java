/*
 * Builds a tab with a single-selection table of log searches and a row of five buttons whose
 * handlers pass the selected search to a SearchActions listener. setSearches sorts the given list
 * by date, keeps it as the row source and tells the table model that all data changed. Because the
 * selected table row index is used directly as the list index, row order must match the sorted
 * list. A selection change enables view, export and delete only for a completed search.
 * setListener must run before any handler fires, or the handler throws NullPointerException.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;

import net.miginfocom.swing.MigLayout;

public class LogSearchPanel2
    implements TabProvider
{

    /**
     * Package-visible; it can use the static strings table because the static initializer runs
     * before any instance field initializer.
     */
    final Resources resources = new Resources(strings[0]);
    private final JPanel panel = new JPanel();
    private final JTable table = new JTable(new LogSearchTableModel(this));
    private final JButton openButton = new JButton();
    private final JButton viewButton = new JButton();
    private final JButton exportButton = new JButton();
    private final JButton deleteButton = new JButton();
    private final JButton newButton = new JButton();
    private SearchActions listener;
    /**
     * List backing the table rows; it starts as an immutable empty list, and setSearches replaces
     * the reference with the caller's list.
     */
    List<LogSearch> searches;
    private static final String strings[];

    static 
    {
        // Index 0 names the bundle, 1 is the title key, 2 and 3 are BorderLayout positions, 4 to 6
        // are MigLayout constraints, and 7 to 16 are button text and mnemonic keys.
        strings = new String[] {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), 
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), 
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), 
        decodeString(decodeChars("")), decodeString(decodeChars(""))
        };
    }

    public LogSearchPanel2()
    {
        // Set before buildUi so updateButtons never indexes a null list.
        searches = Collections.emptyList();
        buildUi();
    }

    public String getTitle()
    {
        return resources.getString(strings[1]);
    }

    public JComponent build()
    {
        return panel;
    }

    public void setListener(SearchActions listener)
    {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public void setSearches(List<LogSearch> searches)
    {
        Assert.notNull(searches);
        // Sorts the caller's list in place, so it must be mutable; an unmodifiable list makes
        // Collections.sort throw UnsupportedOperationException.
        Collections.sort(searches, new com.elrorio.inet.mft.LogSearch.DateComparator());
        this.searches = searches;
        refreshTable();
        // The four selection-dependent buttons stay disabled until a row is selected again in the
        // refreshed table.
        viewButton.setEnabled(false);
        exportButton.setEnabled(false);
        deleteButton.setEnabled(false);
        newButton.setEnabled(false);
    }

    protected void updateButtons()
    {
        int row = table.getSelectedRow();
        // With no selected row (-1), the buttons keep their current state instead of being
        // disabled.
        if(row != -1)
        {
            LogSearch item = searches.get(row);
            // View, export and delete require a completed search; the new button only needs a
            // selection.
            viewButton.setEnabled(item.completed());
            exportButton.setEnabled(item.completed());
            deleteButton.setEnabled(item.completed());
            newButton.setEnabled(true);
        }
    }

    protected void onAddClicked()
    {
        listener.refresh();
    }

    /**
     * Each row-based handler does nothing when no row is selected.
     */
    protected void onOpenClicked()
    {
        int row = table.getSelectedRow();
        if(row != -1)
        {
            LogSearch item = searches.get(row);
            listener.edit(item);
        }
    }

    protected void onEditClicked()
    {
        int row = table.getSelectedRow();
        if(row != -1)
        {
            LogSearch item = searches.get(row);
            listener.remove(item);
        }
    }

    protected void onExportClicked()
    {
        int row = table.getSelectedRow();
        if(row != -1)
        {
            LogSearch item = searches.get(row);
            listener.rename(item.getName());
        }
    }

    protected void onDeleteClicked()
    {
        int row = table.getSelectedRow();
        if(row != -1)
        {
            LogSearch item = searches.get(row);
            listener.show(item);
        }
    }

    private void buildUi()
    {
        // disableActions runs last so the buttons start disabled; openButton is never disabled
        // anywhere in this class.
        configureTable();
        layoutPanel();
        configureButtons();
        addListeners();
        disableActions();
    }

    private void configureTable()
    {
        configureTableModel();
    }

    private void layoutPanel()
    {
        panel.setLayout(new BorderLayout(0, 12));
        // BorderLayout(0, 12) gives no horizontal gap and 12 pixels of vertical gap between the
        // table and the button row.
        panel.add(new JScrollPane(table), strings[3]);
        panel.add(createButtonPanel(), strings[2]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void configureButtons()
    {
        openButton.setText(resources.getString(strings[9]));
        openButton.setMnemonic(resources.getChar(strings[10]));
        viewButton.setText(resources.getString(strings[8]));
        viewButton.setMnemonic(resources.getChar(strings[13]));
        exportButton.setText(resources.getString(strings[12]));
        exportButton.setMnemonic(resources.getChar(strings[7]));
        deleteButton.setText(resources.getString(strings[14]));
        deleteButton.setMnemonic(resources.getChar(strings[16]));
        newButton.setText(resources.getString(strings[11]));
        newButton.setMnemonic(resources.getChar(strings[15]));
        // openButton is left out of the width matching.
        UITools.makeSameWidth(viewButton, exportButton, deleteButton, newButton);
    }

    private void addListeners()
    {
        // Each selection change re-runs updateButtons.
        table.getSelectionModel().addListSelectionListener(new SearchSelectionListener(this));
        openButton.addActionListener(new PanelButtonListener(this));
        viewButton.addActionListener(new PanelDeleteListener(this));
        exportButton.addActionListener(new PanelEditListener(this));
        deleteButton.addActionListener(new PanelRefreshListener(this));
        newButton.addActionListener(new PanelRunListener(this));
    }

    private void disableActions()
    {
        viewButton.setEnabled(false);
        exportButton.setEnabled(false);
        deleteButton.setEnabled(false);
        newButton.setEnabled(false);
    }

    private void configureTableModel()
    {
        // Single selection makes getSelectedRow identify exactly one search; column reordering is
        // turned off.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[6], strings[5], ""));
        buttonPanel.add(openButton);
        // Only the view button gets a component constraint.
        buttonPanel.add(viewButton, strings[4]);
        buttonPanel.add(exportButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(newButton);
        return buttonPanel;
    }

    private void refreshTable()
    {
        LogSearchTableModel model = (LogSearchTableModel)table.getModel();
        // Signals that all rows changed, so the table re-reads its row count and cell values from
        // the model.
        model.fireTableDataChanged();
    }

    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String name)
    {
        // Only a one-character input is changed here, in place; longer input passes through
        // unchanged to decodeString.
        char x[] = name.toCharArray();
        if(x.length == 1)
            x[0] ^= 110;
        return x;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char chars[])
    {
        // The key for each character is picked by its position modulo 5, and the array is
        // overwritten in place.
        int n = chars.length;
        for(int i = 0; n > i; i++)
        {
            char c = chars[i];
            int key;
            switch(i % 5)
            {
            case 0:
                key = 54;
                break;

            case 1:
                key = 75;
                break;

            case 2:
                key = 1;
                break;

            case 3:
                key = 9;
                break;

            default:
                key = 110;
                break;
            }
            chars[i] = (char)(c ^ key);
        }

        // Interned so that equal table entries share one String instance.
        return (new String(chars)).intern();
    }
}
