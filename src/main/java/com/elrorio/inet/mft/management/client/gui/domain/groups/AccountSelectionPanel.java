/*
 * Builds a two-column account picker: available accounts on the left, chosen accounts on the
 * right, and a column of four buttons between them. Each side keeps its accounts in a TreeSet
 * ordered by AccountLoginComparator, next to the JList that displays them. Each of the four
 * MoveItemAction instances is handed one set/list pair as source and the other as destination.
 * Callers fill both sides through setAvailableAccounts and setSelectedAccounts and read them back
 * through the getters, and the selection listeners on both lists receive this panel.
 */
package com.elrorio.inet.mft.management.client.gui.domain.groups;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountLoginComparator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The lists and actions are package-visible, so code in this package, including the listeners that
 * are passed this panel, can reach them.
 */
final class AccountSelectionPanel extends JPanel {

    /**
     * GridBag grid with the header labels in row 0 and the two lists plus the button column in row
     * 1; layoutPanel puts it in the centre of a BorderLayout.
     */
    private final JPanel contentPanel = new GridBagPanel();

    /**
     * Backing store for the left list; as a TreeSet with the login comparator, two accounts the
     * comparator rates equal are kept only once.
     */
    private final Set<Account> availableAccounts;
    final JList availableList;
    /**
     * Backing store for the right list, ordered and deduplicated the same way as
     * availableAccounts.
     */
    private final Set<Account> selectedAccounts;
    final JList selectedList;

    /**
     * Each action gets a source set and list, then a destination set and list; the remove actions
     * receive the same pairs as the add actions in reverse order.
     */
    final Action addSelectedAction;
    final Action addAllAction;
    final Action removeSelectedAction;
    final Action removeAllAction;

    public AccountSelectionPanel(EventContext eventContext) {
        super();
        boolean verbose = GroupFlags.verbose;
        // Each caption is the text of a StringResource built from eventContext and a key; cells
        // are added in grid order, header row first.
        contentPanel.add(new JLabel(new StringResource(eventContext, availableLabelKey).toString()),
                         availableLabelConstraints());
        // Empty label fills cell (1,0) above the buttons, so the header row has an entry in each
        // of the three columns.
        contentPanel.add(new JLabel(), buttonLabelConstraints());
        String selectedTitle = new StringResource(eventContext, selectedLabelKey).toString();
        contentPanel.add(new JLabel(selectedTitle), selectedLabelConstraints());
        availableAccounts = new TreeSet<Account>(new AccountLoginComparator());
        availableList = new JList();
        // Only the left list is limited to single selection; the right list keeps the JList
        // default, which allows multiple intervals.
        availableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(availableList);
        contentPanel.add(scrollPane, listConstraints());
        selectedAccounts = new TreeSet<Account>(new AccountLoginComparator());
        selectedList = new JList();
        JScrollPane selectedScrollPane = new JScrollPane(selectedList);
        contentPanel.add(selectedScrollPane, selectedListConstraints());
        GridBagPanel buttonPanel = new GridBagPanel();
        String addSingleText = new StringResource(eventContext, addSelectedKey).toString();
        addSelectedAction = new MoveItemAction(addSingleText,
                                               availableAccounts,
                                               availableList,
                                               selectedAccounts,
                                               selectedList,
                                               false
        );
        // Single-item actions start disabled because no list has a selection yet; the add-all
        // action is instead set by setAvailableAccounts.
        addSelectedAction.setEnabled(false);
        JButton addButton = new JButton(addSelectedAction);
        String addAllText = new StringResource(eventContext, addAllKey).toString();
        addAllAction = new MoveItemAction(addAllText, availableAccounts, availableList, selectedAccounts, selectedList, true);
        JButton addAllButton = new JButton(addAllAction);
        String removeSingleText = new StringResource(eventContext, removeSelectedKey).toString();
        removeSelectedAction = new MoveItemAction(removeSingleText,
                                                  selectedAccounts,
                                                  selectedList,
                                                  availableAccounts,
                                                  availableList,
                                                  false
        );
        // Starts disabled for the same reason; removeAllAction's state is set by
        // setSelectedAccounts.
        removeSelectedAction.setEnabled(false);
        JButton removeButton = new JButton(removeSelectedAction);
        String removeAllText = new StringResource(eventContext, removeAllKey).toString();
        removeAllAction = new MoveItemAction(removeAllText, selectedAccounts, selectedList, availableAccounts, availableList, true);
        JButton removeAllButton = new JButton(removeAllAction);
        // The four buttons get one common width before they are stacked one per line.
        UITools.makeSameWidth(addButton, addAllButton, removeButton, removeAllButton);
        buttonPanel.addLine(addButton);
        buttonPanel.addLine(addAllButton);
        buttonPanel.addLine(removeButton);
        buttonPanel.addLine(removeAllButton);
        contentPanel.add(buttonPanel, buttonConstraints());
        availableList.addListSelectionListener(new MembersListSelectionListener(this));
        selectedList.addListSelectionListener(new AvailableListSelectionListener(this));
        // Layout runs last, once contentPanel holds every child.
        layoutPanel();
        if (verbose) {
            AbstractEvent.debug = !AbstractEvent.debug;
        }
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        add(contentPanel);
    }

    /**
     * Left list at column 0, row 1; weights of 1.0 on both axes with fill BOTH give it a share of
     * spare space, while the button column has no weight and keeps its preferred size.
     */
    private GridBagConstraints listConstraints() {
        GridBagConstraints listConstraints = new GridBagConstraints();
        listConstraints.gridx = 0;
        listConstraints.gridy = 1;
        listConstraints.insets = new Insets(0, 0, 0, 0);
        listConstraints.weightx = 1.0D;
        listConstraints.weighty = 1.0D;
        listConstraints.anchor = GridBagConstraints.NORTHWEST;
        listConstraints.fill = GridBagConstraints.BOTH;
        return listConstraints;
    }

    /**
     * Right list at column 2, row 1, with a 12-pixel left inset separating it from the buttons.
     */
    private GridBagConstraints selectedListConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.insets = new Insets(0, 12, 0, 0);
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        return constraints;
    }

    /**
     * Button column at column 1, row 1, not stretched and anchored top-left, so it stays at the
     * top as the lists grow.
     */
    private GridBagConstraints buttonConstraints() {
        GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.gridx = 1;
        buttonConstraints.gridy = 1;
        buttonConstraints.insets = new Insets(0, 12, 0, 0);
        buttonConstraints.anchor = GridBagConstraints.NORTHWEST;
        buttonConstraints.fill = GridBagConstraints.NONE;
        return buttonConstraints;
    }

    /**
     * Header labels sit in row 0 above their own column, with no fill and no weight.
     */
    private GridBagConstraints availableLabelConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }

    private GridBagConstraints selectedLabelConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 12, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }

    private GridBagConstraints buttonLabelConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 12, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }

    /**
     * Replaces the left side: the set is cleared and refilled, and the JList gets the argument's
     * elements in the argument's order. Add-all is enabled only when at least one account is
     * passed. The argument must be non-null because size() and isEmpty() are called on it.
     */
    public void setAvailableAccounts(List<Account> accounts) {
        availableAccounts.clear();
        availableAccounts.addAll(accounts);
        availableList.setListData(accounts.toArray(new Account[accounts.size()]));
        addAllAction.setEnabled(!accounts.isEmpty());
    }

    /**
     * Returns the live set, not a copy; changing it does not update availableList, whose data
     * changes only through setListData.
     */
    public Collection<Account> getAvailableAccounts() {
        return availableAccounts;
    }

    public Collection<Account> getSelectedAccounts() {
        return selectedAccounts;
    }

    /**
     * Counterpart of setAvailableAccounts for the right side; removeAllAction is enabled only when
     * the list is non-empty.
     */
    public void setSelectedAccounts(List<Account> list) {
        selectedAccounts.clear();
        selectedAccounts.addAll(list);
        selectedList.setListData(list.toArray());
        removeAllAction.setEnabled(!list.isEmpty());
    }

    /**
     * The six resource keys are computed once at class load by passing each literal through
     * toXorChars and then xorToString.
     */
    private static final String availableLabelKey = xorToString(
            toXorChars("")
    );

    private static final String selectedLabelKey = xorToString(
            toXorChars("")
    );

    private static final String addSelectedKey = xorToString(
            toXorChars("")
    );

    private static final String removeSelectedKey = xorToString(
            toXorChars("")
    );

    private static final String addAllKey = xorToString(
            toXorChars("")
    );

    private static final String removeAllKey = xorToString(
            toXorChars("")
    );

    /**
     * Strings of any length other than one pass through unchanged; a single char is first XORed
     * with the same value xorToString uses at index 4.
     */
    private static char[] toXorChars(String message) {
        char[] chars = message.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xC;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5, so indices 0, 5 and 10 share the
     * first key and index 7 uses the third. The input array is modified, and the result is
     * interned.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key = switch (i % 5) {
                case 0 -> 0x4F;
                case 1 -> 0x20;
                case 2 -> 0x3B;
                case 3 -> 0x56;
                default -> 0xC;
            };
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
