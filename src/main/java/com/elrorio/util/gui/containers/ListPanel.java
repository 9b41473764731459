/*
 * Shows a column of strings in a scroll pane and, if asked, a pair of buttons that move the
 * selected row up or down. The constructor builds the SelectableList and the buttons first.
 * compose then lays them out and adds the buttons panel only when the buttons exist. Each button's
 * action reads the list's lowest selected index, asks the RowList model to move that row and
 * selects the index it returns, so the highlight follows the moved entry. With auto-enable on,
 * both actions listen to the selection model and disable themselves when their move is impossible.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListPanel extends JPanel {

    /**
     * Shared by the panel and both actions. The actions cast its model to RowList, so that cast
     * must hold for the actions to be built.
     */
    private final SelectableList<String> list;
    /**
     * These stay null when the panel is built without controls; compose tests upButton to decide
     * whether to add the buttons panel.
     */
    private JButton upButton;
    private JButton downButton;

    public ListPanel(EventContext context, String[] data) {
        // Defaults to showing the up and down buttons.
        this(context, data, true);
    }

    public ListPanel(EventContext context, String[] data, boolean controls) {
        list = new SelectableList<String>(data, true);
        if (controls) {
            // Both actions get auto-enable on, so they register as selection listeners on this
            // list and set their first enabled state at once.
            upButton = new JButton(new RowUpAction(context, list, true));
            downButton = new JButton(new RowDownAction(context, list, true));
        }
        // Must run after the buttons are made or skipped, since compose reads upButton to choose
        // the layout.
        compose();
    }

    /**
     * Returns the raw type, so callers get Object elements unless they cast.
     */
    public SelectableList getList() {
        return list;
    }

    public String[] getElements() {
        return list.get();
    }

    public void setElements(String[] elements) {
        list.set(elements, true);
    }

    /**
     * Copies the list's Object[] selection into a String[] by casting each entry, so a non-String
     * entry would throw ClassCastException. An empty selection gives an empty array.
     */
    public String[] getSelectedElements() {
        Object[] selection = list.getSelected();
        String[] elements = new String[selection.length];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = (String) selection[i];
        }
        return elements;
    }

    public void setSelectedElements(String[] elements) {
        list.setSelected(elements);
    }

    /**
     * Uses the same copy and cast as getSelectedElements, over the entries the list reports as not
     * selected.
     */
    public String[] getUnselectedElements() {
        Object[] unselection = list.getUnselected();
        String[] elements = new String[unselection.length];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = (String) unselection[i];
        }
        return elements;
    }

    public void setUnselectedElements(String[] elements) {
        list.setUnselected(elements);
    }

    private void compose() {
        // Gaps of 12 pixels separate the data panel from the buttons panel.
        setLayout(new BorderLayout(12, 12));
        // panelConstraints[0] and [1] are the BorderLayout positions for the data panel and the
        // buttons panel.
        add(createDataPanel(), panelConstraints[0]);
        if (upButton != null) {
            add(createButtonsPanel(), panelConstraints[1]);
        }
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createDataPanel() {
        JPanel dataPanel = new JPanel(new BorderLayout());
        // The inner BorderLayout panel lets the scroll pane fill all the space the outer layout
        // gives it.
        dataPanel.add(new JScrollPane(list));
        return dataPanel;
    }

    private JPanel createButtonsPanel() {
        // Equal widths let the two stacked buttons line up as one column.
        UITools.makeSameWidth(upButton, downButton);
        GridBagPanel buttonsPanel = new GridBagPanel();
        buttonsPanel.addLine(upButton);
        buttonsPanel.addLine(downButton);
        return buttonsPanel;
    }

    /**
     * Built once during class initialisation, before any instance's compose runs.
     */
    private static final String[] panelConstraints = new String[]{
        decode(toChars("")),
        decode(toChars(""))
    };

    /**
     * Turns the literal into a char array for decode. Only a one-character input is changed here,
     * by one XOR on its single char, before decode's own pass.
     */
    private static char[] toChars(String text) {
        char[] ans = text.toCharArray();
        if (ans.length == 1) {
            ans[0] ^= 0x39;
        }
        return ans;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(char[] chars) {
        // Each char is XORed in place with one of five keys, chosen by its position modulo 5, so
        // positions 0, 5 and 10 share a key; the passed array is overwritten. Interning makes
        // equal results the same String instance.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x70;
                    break;
                case 1:
                    chars[i] ^= 0x71;
                    break;
                case 2:
                    chars[i] ^= 0x2d;
                    break;
                case 3:
                    chars[i] ^= 0x35;
                    break;
                default:
                    chars[i] ^= 0x39;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Moves the selected row one place toward the end of the list and keeps it selected.
     */
    private final class RowDownAction extends ContextAction implements ListSelectionListener {

        /**
         * Without auto-enable no selection listener is added, so the enabled state is left as
         * ContextAction sets it.
         */
        public RowDownAction(EventContext context, JList list) {
            this(context, list, false);
        }

        public RowDownAction(EventContext context, JList list, boolean autoEnable) {
            super(context, ID, MNEMONIC);
            Assert.notNull(list);
            this.list = list;
            // Requires the list's model to be a RowList; otherwise ClassCastException is thrown
            // while the action is built.
            rows = (RowList) this.list.getModel();
            if (autoEnable) {
                this.list.getSelectionModel().addListSelectionListener(this);
                // Matches the enabled state to the selection that exists now, since no selection
                // event has fired yet.
                selectionChanged();
            }
        }

        public void actionPerformed(ActionEvent evt) {
            // getSelectedIndex gives the lowest selected index. With several rows selected only
            // that row moves, and the selection then shrinks to one row.
            int oldIndex = list.getSelectedIndex();
            int newIndex = rows.moveDown(oldIndex);
            // Selecting the returned index rather than oldIndex + 1 leaves the row's new position
            // to RowList.
            list.getSelectionModel().setSelectionInterval(newIndex, newIndex);
        }

        public void valueChanged(ListSelectionEvent evt) {
            selectionChanged();
        }

        private void selectionChanged() {
            int index = list.getSelectedIndex();
            // Enabled only when a row is selected and it is not the last. For a size-3 list,
            // indices 0 and 1 enable it and 2 disables it; an empty list gives -1 and disables it.
            setEnabled(index != -1 && index < list.getModel().getSize() - 1);
        }

        private final JList list;
        private final RowList rows;

        /**
         * Passed to ContextAction as the action's ID and mnemonic; decoded when this class
         * initialises.
         */
        private static final String ID = xorToString(toMaskedChars(""));
        private static final String MNEMONIC = xorToString(toMaskedChars(""));
        
        /**
         * Plays the same role as toChars in the outer class: only a one-character input is XORed
         * here.
         */
        private static char[] toMaskedChars(String string) {
            char[] ans = string.toCharArray();
            if (ans.length == 1) {
                ans[0] ^= 0x4e;
            }
            return ans;
        }

        // XOR-decodes an obfuscated string literal
        private static String xorToString(char[] chars) {
            // Uses the same per-position XOR as the outer decode, with its own set of five keys.
            for (int i = 0, len = chars.length; i < len; i++) {
                switch (i % 5) {
                    case 0:
                        chars[i] ^= 0x31;
                        break;
                    case 1:
                        chars[i] ^= 0x1b;
                        break;
                    case 2:
                        chars[i] ^= 0x37;
                        break;
                    case 3:
                        chars[i] ^= 0x5a;
                        break;
                    default:
                        chars[i] ^= 0x4e;
                }
            }
            return new String(chars).intern();
        }
    }

    /**
     * Mirror of RowDownAction that moves the selected row toward the start of the list.
     */
    private final class RowUpAction extends ContextAction implements ListSelectionListener {

        public RowUpAction(EventContext context, JList list) {
            this(context, list, false);
        }

        public RowUpAction(EventContext context, JList list, boolean autoEnable) {
            super(context, ID, MNEMONIC);
            Assert.notNull(list);
            this.list = list;
            rows = (RowList) this.list.getModel();
            if (autoEnable) {
                this.list.getSelectionModel().addListSelectionListener(this);
                selectionChanged();
            }
        }

        public void actionPerformed(ActionEvent evt) {
            int oldIndex = list.getSelectedIndex();
            // rows.moveUp returns where the row ended up, and that index becomes the only
            // selection.
            int newIndex = rows.moveUp(oldIndex);
            list.getSelectionModel().setSelectionInterval(newIndex, newIndex);
        }

        public void valueChanged(ListSelectionEvent evt) {
            selectionChanged();
        }

        private void selectionChanged() {
            int index = list.getSelectedIndex();
            // Enabled only when a row other than the first is selected; index 0 or no selection
            // (-1) disables it.
            setEnabled(index != -1 && index > 0);
        }

        private final JList list;
        private final RowList rows;

        /**
         * The up action's own ID and mnemonic, decoded when this class initialises.
         */
        private static final String ID = xorToString(toMaskedChars(""));
        private static final String MNEMONIC = xorToString(toMaskedChars(""));
        
        private static char[] toMaskedChars(String string) {
            char[] ans = string.toCharArray();
            if (ans.length == 1) {
                ans[0] ^= 0x4e;
            }
            return ans;
        }

        // XOR-decodes an obfuscated string literal
        private static String xorToString(char[] chars) {
            // Applies a per-position XOR with this class's own five keys, then interns the result.
            for (int i = 0, len = chars.length; i < len; i++) {
                switch (i % 5) {
                    case 0:
                        chars[i] ^= 0x3b;
                        break;
                    case 1:
                        chars[i] ^= 0x22;
                        break;
                    case 2:
                        chars[i] ^= 0x3f;
                        break;
                    case 3:
                        chars[i] ^= 0x3d;
                        break;
                    default:
                        chars[i] ^= 0x4e;
                }
            }
            return new String(chars).intern();
        }
    }
}
