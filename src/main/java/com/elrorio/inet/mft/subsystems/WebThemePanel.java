/*
 * Swing panel that lists web themes in a single-selection table under one tab. Its add, remove,
 * edit and copy buttons pass the selected theme, or its name, to a ThemeSupport listener. The
 * themes are kept in a list sorted by name, and the table model is refreshed after each change.
 * While registered with the event context, the panel answers WebThemeRequests addressed to its id
 * with a snapshot of the current themes, and dispose detaches it. setListener must be called
 * before any button is used, because the handlers dereference the listener.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class WebThemePanel extends JPanel implements TreeItem, Identifiable, com.elrorio.inet.mft.management.client.gui.requests.WebThemeRequestHandler {

    private static final Icon icon;
    private final EventContext eventContext;
    private final String panelId;
    final Resources resources;
    private final JTabbedPane tabbedPane;
    private final JTable themeTable;
    private final JButton addButton;
    private final JButton removeButton;
    private final JButton editButton;
    private final JButton copyButton;
    /**
     * Set only through setListener, which rejects null.
     */
    ThemeSupport listener;
    /**
     * getSelectedTheme indexes this list with the table's selected row, so its order has to match
     * the row order; setThemes and addTheme re-sort it by name each time.
     */
    List<WebTheme> themes;

    public WebThemePanel(EventContext eventContext, String panelId) {
        this.eventContext = eventContext;
        this.panelId = panelId;
        resources = new Resources(encodedStrings[14]);
        tabbedPane = new JTabbedPane();
        themeTable = new JTable(new ThemeTableModel(this, null));
        addButton = new JButton();
        removeButton = new JButton();
        editButton = new JButton();
        copyButton = new JButton();
        themes = CollectionTools.newList();
        // Called only after every final field and the theme list are assigned, because the setup
        // steps read them.
        init();
    }

    /**
     * applyText has to follow buildLayout, since setTitleAt(0, ...) needs the tab added there.
     * register comes last, so requests are answered only once the panel is fully built.
     */
    private void init() {
        buildLayout();
        attachListeners();
        applyText();
        register();
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        tabbedPane.addTab("", createTablePanel());
        add(tabbedPane, encodedStrings[1]);
    }

    private JPanel createTablePanel() {
        // The second argument is the vertical gap between the table and the button row.
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        configureTable();
        panel.add(new JScrollPane(themeTable), encodedStrings[1]);
        panel.add(createButtonPanel(), encodedStrings[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void configureTable() {
        // Single selection keeps getSelectedRow pointing at the one theme that the buttons act on.
        themeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        themeTable.setIntercellSpacing(new Dimension(0, 0));
        themeTable.getTableHeader().setReorderingAllowed(false);
    }

    private JComponent createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(encodedStrings[11], encodedStrings[13], ""));
        panel.add(copyButton);
        panel.add(addButton, encodedStrings[12]);
        panel.add(removeButton);
        panel.add(editButton);
        return panel;
    }

    private void attachListeners() {
        themeTable.getSelectionModel().addListSelectionListener(new ItemSelectionListener(this));
        addButton.addActionListener(new ButtonListener(this));
        // Remove, edit and copy start disabled because nothing is selected yet; updateButtonStates
        // enables or disables all three together.
        removeButton.setEnabled(false);
        removeButton.addActionListener(new RefreshActionListener3(this));
        editButton.setEnabled(false);
        editButton.addActionListener(new FirstActionListener(this));
        copyButton.setEnabled(false);
        copyButton.addActionListener(new SecondActionListener(this));
    }

    protected void updateButtonStates() {
        // getSelectedRow returns -1 when no row is selected, so any selected row enables all three
        // buttons.
        boolean hasSelection = themeTable.getSelectedRow() != -1;
        removeButton.setEnabled(hasSelection);
        editButton.setEnabled(hasSelection);
        copyButton.setEnabled(hasSelection);
    }

    protected void onAdd() {
        listener.applyDefault(this);
    }

    protected void onEdit() {
        listener.applyTheme(this, getSelectedTheme());
    }

    /**
     * With no selection the row is -1 and the lookup fails, so callers rely on the buttons being
     * disabled in that state.
     */
    public WebTheme getSelectedTheme() {
        int selectedRow = themeTable.getSelectedRow();
        return themes.get(selectedRow);
    }

    protected void onSelectByName() {
        // Only the theme's name is passed on, not the theme object.
        listener.applyNamedTheme(this, getSelectedTheme().getName());
    }

    protected void onRemove() {
        listener.updateTheme(this, getSelectedTheme());
    }

    private void applyText() {
        tabbedPane.setTitleAt(0, resources.getString(encodedStrings[2]));
        addButton.setText(resources.getString(encodedStrings[5]));
        addButton.setMnemonic(resources.getChar(encodedStrings[7]));
        removeButton.setText(resources.getString(encodedStrings[8]));
        removeButton.setMnemonic(resources.getChar(encodedStrings[4]));
        editButton.setText(resources.getString(encodedStrings[3]));
        editButton.setMnemonic(resources.getChar(encodedStrings[6]));
        // Only add, remove and edit are made the same width; the copy button keeps its own width.
        UITools.makeSameWidth(addButton, removeButton, editButton);
        copyButton.setText(resources.getString(encodedStrings[10]));
        copyButton.setMnemonic(resources.getChar(encodedStrings[9]));
    }

    public String getText() {
        return resources.getString(encodedStrings[2]);
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Appends the localized tab title, via toString and getText, to the panel id.
     */
    public String getId() {
        return panelId + toString();
    }

    public void setListener(ThemeSupport listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    public boolean handle(com.elrorio.inet.mft.management.client.gui.requests.WebThemeRequest request, EventContext context) {
        // A request for any other name gets false and is left untouched. For a match, toArray
        // gives a new array, so later changes to the list do not alter what the request holds.
        if (request.getName().equals(panelId)) {
            request.setThemes(themes.toArray(new WebTheme[themes.size()]));
            return true;
        } else {
            return false;
        }
    }

    public void setThemes(WebTheme[] themes) {
        // Replaces the whole list, then sorts it by name before refreshing so the rows follow name
        // order.
        this.themes = CollectionTools.list(themes);
        Collections.sort(this.themes, new WebThemeNameComparator());
        refreshTable();
    }

    private void refreshTable() {
        getTableModel().fireTableDataChanged();
    }

    private ThemeTableModel getTableModel() {
        return (ThemeTableModel) themeTable.getModel();
    }

    public boolean hasTheme(String name) {
        return Algorithms.find(themes, new WebThemeNamePredicate(name)) != null;
    }

    public void addTheme(WebTheme theme) {
        // Removing by name first keeps at most one theme per name, so adding a name that already
        // exists replaces that theme. The table is refreshed twice, once inside removeTheme and
        // once below.
        removeTheme(theme.getName());
        themes.add(theme);
        Collections.sort(themes, new WebThemeNameComparator());
        refreshTable();
    }

    public void removeTheme(String name) {
        // find returns null for an unknown name; the list then stays as it is, but the table is
        // still refreshed.
        WebTheme theme = Algorithms.find(themes, new WebThemeNamePredicate(name));
        if (theme != null) {
            themes.remove(theme);
        }
        refreshTable();
    }

    public String toString() {
        return getText();
    }

    public void dispose() {
        // Stops answering WebThemeRequests; nothing else about the panel is torn down.
        unregister();
    }

    private void register() {
        eventContext.attach(this, com.elrorio.inet.mft.management.client.gui.requests.WebThemeRequest.class);
    }

    private void unregister() {
        eventContext.detach(this, com.elrorio.inet.mft.management.client.gui.requests.WebThemeRequest.class);
    }

    static {
        // Calls the string helpers directly, because static initializers run in textual order and
        // encodedStrings, declared further down, is still null at this point.
        icon = new ImageIcon(WebThemePanel.class.getResource(unscrambleString(scrambleChars(""))), "");
    }

    public static int counter;

    private static final char[] scrambleChars(String strValue) {
        char value[] = strValue.toCharArray();
        if (value.length == 1) value[0] ^= 18;
        return value;
    }

    private static final String unscrambleString(char[] value) {
        int len = value.length;
        // XORs each char with a key that cycles through five values by index modulo 5 and interns
        // the result; scrambleChars XORs once more only when the input is a single character.
        for (int i = 0; len > i; i++) value[i] ^= (char) (i % 5 == 0 ? 98 : i % 5 == 1 ? 108 : i % 5 == 2 ? 125 : i % 5 == 3 ? 9 : 18);
        return new String(value).intern();
    }

    private static final String[] encodedStrings = {unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars(""))};

}
