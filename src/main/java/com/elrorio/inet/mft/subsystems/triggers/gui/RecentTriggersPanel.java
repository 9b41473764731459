/*
 * Shows trigger run states in a sortable single-selection table, with a reload button and a kill
 * button below it. Callers push data in with setStates, which replaces the rows of the inner
 * TriggerStateTableModel. The JTable displays them through a SortableTableModel wrapper, so every
 * index read from the table is mapped back with getBaseIndex before it touches the base model.
 * Button presses and selection changes go to the public on… handlers. Those handlers pass reload
 * requests and the selected row's id on to the Listener, and they enable kill only for a
 * cancelable row.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.TriggerState;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.time.Minutes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

public class RecentTriggersPanel {

    /**
     * PANEL_STRINGS is static, so it is filled in when the class is initialised, before any
     * instance field; reading it here therefore never sees null.
     */
    private final Resources resources = new Resources(RecentTriggersPanel.PANEL_STRINGS[2]);

    private final JPanel panel = new JPanel();
    /**
     * Holds the rows in the order they were given; sorting happens only in the wrapper below,
     * which is also tied to the table header.
     */
    private final TriggerStateTableModel baseModel = new TriggerStateTableModel();
    private final JTable table = new JTable();
    private final SortableTableModel sortableModel = new SortableTableModel(baseModel, table.getTableHeader());
    private final JButton reloadButton = new JButton();
    private final JButton killButton = new JButton();

    private Listener listener;

    /**
     * Entries are referenced by position (0 to 10) throughout the class, so inserting or
     * reordering entries changes which text each use receives.
     */
    private static final String[] PANEL_STRINGS = {decodePanelString(toPanelChars("")), decodePanelString(toPanelChars("")),
            decodePanelString(toPanelChars("")),
            decodePanelString(toPanelChars("")), decodePanelString(toPanelChars("")),
            decodePanelString(toPanelChars("")), decodePanelString(toPanelChars("")),
            decodePanelString(toPanelChars("")), decodePanelString(toPanelChars("")),
            decodePanelString(toPanelChars("")),
            decodePanelString(toPanelChars(""))};

    /**
     * The listener is stored as given and is called later from the reload and kill handlers.
     */
    public RecentTriggersPanel(Listener listener) {
        this.listener = listener;
        init();
    }

    public String getTitle() {
        return resources.getString(PANEL_STRINGS[3]);
    }

    public JComponent asComponent() {
        return panel;
    }

    /**
     * The array is stored as given rather than copied, and the full-data-changed event makes the
     * table re-read every cell.
     */
    public void setStates(TriggerState[] states) {
        baseModel.set(states);
    }

    /**
     * Runs on every selection change; kill stays disabled when nothing is selected (row -1) or
     * when the selected trigger reports it cannot be cancelled.
     */
    public void onRowSelected() {
        int row = getSelectedBaseRow();
        killButton.setEnabled(row != -1 && baseModel.isCancelable(row));
    }

    public void onReloadButtonActionPerformed() {
        listener.onReload(this);
    }

    /**
     * The id comes from the base model via the mapped index, so the correct trigger is reported
     * whatever sort order the table shows.
     */
    public void onKillButtonActionPerformed() {
        int row = getSelectedBaseRow();
        if (row == -1) {
            return;
        }
        long id = baseModel.getId(row);
        listener.onKill(this, id);
    }

    /**
     * Kill starts disabled because no row is selected yet. Listeners are attached last, after the
     * table, layout and texts are in place.
     */
    private void init() {
        initTable();
        killButton.setEnabled(false);
        panel.setLayout(new BorderLayout());
        panel.add(createDataPanel(), PANEL_STRINGS[0]);
        panel.add(createButtonBar(), PANEL_STRINGS[1]);
        initI18n();
        initListeners();
    }

    private void initTable() {
        table.setModel(sortableModel);
        // The custom renderer is set only on the first column, the trigger name.
        table.getColumnModel().getColumn(0).setCellRenderer(new TooltipTableCellRenderer());
        // Single selection guarantees that getSelectedRow names the one trigger that kill acts on.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With column reordering off, view column 0 is always model column 0, so the renderer set
        // above stays on the name column.
        table.getTableHeader().setReorderingAllowed(false);
    }

    private JComponent createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(new JScrollPane(table), PANEL_STRINGS[0]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JComponent createButtonBar() {
        // MigLayout arguments are layout, column and row constraints; the row constraints are left
        // empty.
        JPanel bar = new JPanel(new MigLayout(PANEL_STRINGS[9], PANEL_STRINGS[10], ""));
        bar.add(reloadButton, PANEL_STRINGS[8]);
        bar.add(killButton);
        bar.setBorder(UITools.createButtonsBorder());
        return bar;
    }

    private void initI18n() {
        reloadButton.setText(resources.getString(PANEL_STRINGS[5]));
        // Mnemonic characters come from the resource bundle alongside the labels, so each language
        // can pick its own key.
        reloadButton.setMnemonic(resources.getChar(PANEL_STRINGS[4]));
        killButton.setText(resources.getString(PANEL_STRINGS[6]));
        killButton.setMnemonic(resources.getChar(PANEL_STRINGS[7]));
        // Runs after both texts are set, so the equal width is based on the localised labels.
        UITools.makeSameWidth(reloadButton, killButton);
    }

    private void initListeners() {
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                RecentTriggersPanel.this.onRowSelected();
            }
        });
        reloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                RecentTriggersPanel.this.onReloadButtonActionPerformed();
            }
        });
        killButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                RecentTriggersPanel.this.onKillButtonActionPerformed();
            }
        });
    }

    private int getSelectedBaseRow() {
        int row = table.getSelectedRow();
        // Returns -1 when the table has no selection; otherwise it converts the view row to the
        // index in baseModel.
        return row >= 0 ? sortableModel.getBaseIndex(row) : -1;
    }

    // Prepares a masked string constant for decoding.
    private static char[] toPanelChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // Decodes a masked string constant with a repeating five-value key.
    private static String decodePanelString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Pairs a sortable number with its display text. The table shows the label through toString,
     * while sorting compares only the numeric value.
     */
    public static class LongValue implements Comparable<LongValue> {

        public final long value;

        public final String label;

        public LongValue(long value, String label) {
            this.value = value;
            this.label = label;
        }

        public int compareTo(LongValue other) {
            // Uses explicit comparisons instead of subtracting, which could overflow; for example,
            // Long.MIN_VALUE minus 1 would wrap to a positive number and invert the order.
            return value < other.value ? -1 : value == other.value ? 0 : 1;
        }

        public String toString() {
            return label;
        }

    }

    /**
     * The panel is passed back on each call, so one listener can serve several panels.
     */
    public interface Listener {
        void onReload(RecentTriggersPanel panel);
        void onKill(RecentTriggersPanel panel, long id);
    }

    /**
     * All row indexes taken by this model are base indexes, not table view indexes.
     */
    private class TriggerStateTableModel extends AbstractTableModel {

        private TriggerState[] rows = new TriggerState[0];

        private static final String[] MODEL_STRINGS = {decodeModelString(toModelChars("")), decodeModelString(toModelChars("")),
                decodeModelString(toModelChars("")), decodeModelString(toModelChars("")),
                decodeModelString(toModelChars("")),
                decodeModelString(toModelChars("")), decodeModelString(toModelChars("")), decodeModelString(toModelChars("")),
                decodeModelString(toModelChars("")), decodeModelString(toModelChars(""))};

        public int getRowCount() {
            return rows.length;
        }

        public int getColumnCount() {
            return 6;
        }

        /**
         * Column order here must match getColumnClass; any column outside 0 to 5 throws.
         */
        public Object getValueAt(int row, int col) {
            TriggerState state = rows[row];
            switch (col) {
                case 0:
                    return state.getTriggerName();
                case 1:
                    return getStartTime(state);
                case 2:
                    return getEndTime(state);
                case 3:
                    return getRuntime(state);
                case 4:
                    return getAction(state);
                case 5:
                    return getStatus(state);
                default:
                    throw new IllegalArgumentException(MODEL_STRINGS[0]);
            }
        }

        public boolean isCancelable(int row) {
            return rows[row].isCancelable();
        }

        public void set(TriggerState[] rows) {
            this.rows = rows;
            fireTableDataChanged();
        }

        public long getId(int row) {
            return rows[row].getId();
        }

        /**
         * Header keys are a shared prefix followed by the column number; column 3, for example,
         * looks up the prefix followed by "3".
         */
        public String getColumnName(int col) {
            return resources.getString(MODEL_STRINGS[7] + col);
        }

        /**
         * Time, runtime and status columns are LongValue so that sorting compares numbers, not
         * their formatted labels.
         */
        public Class<?> getColumnClass(int col) {
            switch (col) {
                case 0: return String.class;
                case 1: return LongValue.class;
                case 2: return LongValue.class;
                case 3: return LongValue.class;
                case 4: return String.class;
                case 5: return LongValue.class;

                default: return super.getColumnClass(col);
            }
        }

        private LongValue getStartTime(TriggerState state) {
            long startTime = state.getStartTime();
            String label = resources.getString(MODEL_STRINGS[6], new Date(startTime));
            return new LongValue(startTime, label);
        }

        private LongValue getEndTime(TriggerState state) {
            long endTime = state.getEndTime();
            // An end time of 0 gets an empty label, but its value 0 still sorts before every real
            // end time.
            String label = endTime != 0 ? resources.getString(MODEL_STRINGS[6], new Date(endTime)) : "";
            return new LongValue(endTime, label);
        }

        private LongValue getRuntime(TriggerState state) {
            long runtime = state.getRuntime();
            // Minutes splits the runtime into minutes, seconds and millis, which are passed to the
            // runtime format.
            Minutes m = new Minutes(runtime);
            String runtimeType = resources.getString(MODEL_STRINGS[8], m.getMinutes(), m.getSeconds(), m.getMillis());
            return new LongValue(runtime, runtimeType);
        }

        private String getAction(TriggerState state) {
            // Both replacements use regular expressions and run in sequence on the class name, so
            // the second one sees the output of the first.
            String type = state.getCurrentActionClassName()
                .replaceAll(MODEL_STRINGS[2], MODEL_STRINGS[1])
                .replaceAll(MODEL_STRINGS[4], MODEL_STRINGS[3]);
            // Combines the shortened action type with the current action number and the total
            // number of actions.
            return resources.getString(MODEL_STRINGS[5], type, state.getCurrentAction(), state.getTotalActions());
        }

        private LongValue getStatus(TriggerState state) {
            int status = state.getStatus();
            // The status label key is a prefix plus the status number, while the raw status
            // remains the sort value.
            String label = resources.getString(MODEL_STRINGS[9] + status);
            return new LongValue(status, label);
        }

        // Prepares a masked string constant for decoding.
        private static char[] toModelChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0xe;
            }
            return chars;
        }

        // Decodes a masked string constant with a repeating five-value key.
        private static String decodeModelString(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 109;
                        break;
                    case 2:
                        key = 107;
                        break;
                    case 3:
                        key = 120;
                        break;
                    default:
                        key = 14;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

    }

}
