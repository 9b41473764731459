/*
 * Shows a Properties object as a two-column table with sorted keys, plus an edit button.
 * setProperties stores the object, rebuilds the key list and tells the model to refresh. The model
 * reads the package-visible properties and keys fields. Edit clicks go to the registered listener.
 * handleFocusChange makes a newly focused text component the target that insertValue writes into,
 * and it reopens the selected cell for editing.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

import com.elrorio.inet.mft.subsystems.gui.NoOpStringCallback;
import com.elrorio.inet.mft.subsystems.gui.StringCallback;
import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.inet.mft.subsystems.gui.TextComponentInserter;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class PropertiesTablePanel implements TabProvider {

    public static int flag;

    /**
     * The height in pixels of the table's visible area; the width comes from the table's preferred
     * size.
     */
    private static final int viewportHeight = 250;

    final Resources resources;
    private final JPanel panel;
    private final JTable table;
    private final JButton editButton;

    private PropertiesTableListener listener;
    @SuppressWarnings({"NonSerializableFieldInSerializableClass"})
    private StringCallback editor;

    /**
     * The table model reads these two fields directly. keys must match properties, which
     * setProperties ensures by calling loadKeys.
     */
    Properties properties;
    List<String> keys;

    public PropertiesTablePanel() {
        resources = new Resources(strings[0]);
        panel = new JPanel();
        // The model gets this panel, so it can read properties and keys.
        table = new JTable(new PropertiesTableModel(this, null));
        editButton = new JButton();
        editor = new NoOpStringCallback();

        properties = new Properties();
        // Stays empty until setProperties, so the table starts with no keys.
        keys = Collections.emptyList();
        initialize();
    }

    public void setListener(PropertiesTableListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public String getTitle() {
        return resources.getString(strings[3]);
    }

    public JComponent build() {
        return panel;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        // The object is stored by reference, not copied. Keys added to it later appear only after
        // another setProperties call.
        this.properties = properties;
        // Keys are rebuilt before the refresh, so the model never reads the new properties with
        // the old key list.
        loadKeys();
        refreshTable();
    }

    public void insertValue(String value) {
        // The value is wrapped by TextReplacements.wrapPattern before it reaches the editor, and
        // the editing client property is then set to true.
        editor.accept(TextReplacements.wrapPattern(value));
        setEditing(true);
    }

    protected void notifyEdit() {
        listener.onEditRequested(this);
    }

    protected void handleFocusChange(FocusEvent e) {
        // The other component in the focus change decides the new insertion target.
        Component c = e.getOppositeComponent();
        if (!(c instanceof JTextComponent)) {
            editor = null;
        } else {
            JTextComponent comp = (JTextComponent) c;
            editor = new TextComponentInserter(comp);
            // The caret offset is saved before editing restarts, because restarting may replace
            // the text component.
            int position = comp.getCaretPosition();
            setEditing(false);
            // With nothing selected, getSelectedRow returns -1, editCellAt returns false and no
            // editor exists, so the caret step below is skipped.
            table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
            c = table.getEditorComponent();
            // Places the cell editor's caret at the saved offset; for example, a caret at 4 goes
            // back to 4.
            if (c instanceof JTextComponent) {
                ((JTextComponent) c).setCaretPosition(position);
            }
        }
    }

    private void initialize() {
        // The table is configured before initPanel wraps it in a scroll pane, so the viewport size
        // is set when the pane is created.
        initTable();
        initPanel();
        initListeners();
        initButton();
    }

    private void initTable() {
        configureTable();
    }

    private void initPanel() {
        panel.setLayout(new BorderLayout(0, 12));
        panel.add(new JScrollPane(table), strings[1]);
        panel.add(createButtonPanel(), strings[2]);
        panel.setBorder(UITools.createRecommendedBorder());
    }

    private void initListeners() {
        editButton.addActionListener(new EditButtonListener(this));
        editButton.addFocusListener(new EmailFocusAdapter(this));
    }

    private void initButton() {
        editButton.setText(resources.getString(strings[8]));
        editButton.setMnemonic(resources.getChar(strings[7]));
    }

    private void configureTable() {
        // Single selection keeps getSelectedRow and getSelectedColumn pointing at one cell.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // Preferred widths of 5 and 15 set the column widths in a ratio of about one to three.
        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
        // Width comes from the table's preferred size; height is fixed at viewportHeight.
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, viewportHeight));
    }

    private JComponent createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(strings[5], strings[6], ""));
        buttonPanel.add(editButton);
        return buttonPanel;
    }

    private void loadKeys() {
        // A new list is built on each call, so keys from the previous Properties are dropped.
        keys = CollectionTools.newLinkedList();
        // propertyNames also includes keys from the Properties object's defaults list.
        for (Enumeration en = properties.propertyNames(); en.hasMoreElements();) {
            keys.add(en.nextElement().toString());
        }
        // Natural String order puts "Zeta" before "alpha", because upper-case letters sort first.
        Collections.sort(keys);
    }

    private void setEditing(boolean editing) {
        // Stores a Boolean on the table under a key from the string table.
        table.putClientProperty(strings[4], editing);
    }

    /**
     * Tells every table listener that all rows may have changed.
     */
    private void refreshTable() {
        ((PropertiesTableModel) table.getModel()).fireTableDataChanged();
    }

    private static char[] stringToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Changes only a one-char input, by XOR with a fixed constant.
            chars[0] ^= (char) 127;
        }
        return chars;
    }

    private static String charsToString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            // XORs each char in place with one of five constants picked by index modulo 5, then
            // interns the string.
            chars[i] ^= i % 5 == 0 ? (char) 39 : i % 5 == 1 ? (char) 13 : i % 5 == 2 ? (char) 92 : i % 5 == 3 ? (char) 42 : (char) 127;
        }
        return new String(chars).intern();
    }

    /**
     * Built once at class load; each entry is read by index, so order matters.
     */
    private static final String[] strings = new String[]{
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars(""))
    };
}
