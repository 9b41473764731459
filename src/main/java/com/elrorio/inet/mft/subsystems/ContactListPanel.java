/*
 * A Swing panel that shows a list of Contact objects in a sortable table inside a single tab, with
 * remove, add, edit and export buttons beneath it. The contacts list is the data behind a
 * ContactTableModel, which a SortableTableModel wraps, and each method that changes the list calls
 * refreshTable so the view re-reads it. Button actions and the selection listener call back into
 * the package-private notify methods and updateButtonStates, which forward the operation and the
 * selected contacts to the one ContactTarget registered through addEntry. The addEntryName,
 * removeEntryName, selectEntry and deselectEntry methods only show error dialogs over the
 * application frame.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class ContactListPanel extends JPanel implements ContactCollection<ContactTarget>, TreeItem, Identifiable {

    /**
     * Resource bundle named relative to this class's package; it supplies the tab text, icon,
     * dialog texts and the resources handed to every action.
     */
    final Resources resources = new Resources(ContactListPanel.class.getPackage().getName() + strings[6]);

    /**
     * Built in the constructor from the caller's id plus the creation time in milliseconds, so two
     * panels made from the same id at different milliseconds get different ids.
     */
    private final String uniqueId;
    private final String text;
    private final Icon icon;
    private final JTable contactTable;
    /**
     * Sorting wrapper around the ContactTableModel; a table row index must go through getBaseIndex
     * before it can index contacts.
     */
    private final SortableTableModel tableModel;
	private Action removeAction;
	private Action addAction;
	private Action editAction;
	private Action exportAction;

	/**
	 * Backing list in insertion order; the order shown on screen comes only from the sorting
	 * wrapper. Package-private, so other classes in this package can reach it.
	 */
	List<Contact> contacts;

    /**
     * The single receiver of notify calls; it stays null until addEntry runs, and each notify
     * method does nothing while it is null.
     */
    private ContactTarget listener;

    public static boolean allowDuplicates;

    public ContactListPanel(String uniqueId) {
        super();
		boolean allowDuplicates = ContactListPanel.allowDuplicates;

        this.uniqueId = String.format(strings[5], uniqueId, System.currentTimeMillis());
        text = resources.getString(strings[3]);
        icon = resources.getIcon(strings[4]);
        contactTable = new JTable();
        // The base model is given this panel, and the wrapper is given the header of the same
        // table the wrapper is later attached to in layoutComponents.
        tableModel = new SortableTableModel(new ContactTableModel(this), contactTable.getTableHeader());
        contacts = new ArrayList<Contact>();

        // initComponents must run first: updateButtonStates dereferences editAction and
        // exportAction, which createActions assigns. With no row selected yet, edit and export
        // start disabled.
        initComponents();
        updateButtonStates();
        if (AbstractEvent.flipped) {
            ContactListPanel.allowDuplicates = !allowDuplicates;
        }
    }

    public String getId() { return uniqueId; }
    public Icon getIcon() { return icon; }
    public String getText() { return text; }

    /**
     * indexOf uses equals, so a contact equal to one already listed replaces the first match in
     * place and its row keeps its position; otherwise it is appended. Example: [A, B] plus B2
     * equal to B gives [A, B2]. When allowDuplicates is set, a second copy is also appended.
     */
    public void addContact(Contact contact) {
        int index = contacts.indexOf(contact);
        if (index != -1) {
            contacts.set(index, contact);
            if (allowDuplicates) {
                contacts.add(contact);
            }
        } else {
            contacts.add(contact);
        }
        refreshTable();
    }

    /**
     * The table refreshes only when something was actually removed; List.remove drops just the
     * first equal element.
     */
    public void removeContact(Contact contact) {
        if (contacts.remove(contact)) {
            refreshTable();
        }
    }

    /**
     * Replaces the whole list with the given contacts in argument order rather than appending; a
     * call with no arguments empties the table.
     */
    public void addContacts(Contact... contacts) {
        this.contacts.clear();
        this.contacts.addAll( Arrays.asList(contacts) );
        refreshTable();
    }

    public boolean hasContact(Contact contact) {
        return contacts.contains(contact);
    }

    /**
     * Overwrites any earlier target; only the most recent one receives notifications.
     */
    public void addEntry(ContactTarget listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * Shows a modal error dialog whose message is formatted with entryName; no state changes.
     */
    public void addEntryName(String entryName) {
        JOptionPane.showMessageDialog(Registry.getFrame(),
                resources.getString(strings[22], entryName),
                resources.getString(strings[21]),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Unlike addEntryName, the message here is looked up without arguments, so entryName is not
     * used.
     */
    public void removeEntryName(String entryName) {
        JOptionPane.showMessageDialog(Registry.getFrame(),
                resources.getString(strings[9]),
                resources.getString(strings[10]),
                JOptionPane.ERROR_MESSAGE);
    }

    public void selectEntry(String entryName) {
        JOptionPane.showMessageDialog(Registry.getFrame(),
                resources.getString(strings[8], entryName),
                resources.getString(strings[7]),
                JOptionPane.ERROR_MESSAGE);
    }

    public void deselectEntry(String entryName) {
        JOptionPane.showMessageDialog(Registry.getFrame(),
                resources.getString(strings[19]),
                resources.getString(strings[20]),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Fires the change on the unwrapped ContactTableModel, the model built over this panel, rather
     * than on the sorting wrapper.
     */
    private void refreshTable() {
        ((ContactTableModel) tableModel.getBase()).fireTableDataChanged();
    }

    /* Initialization */
    private void initComponents() {
        createActions();
        layoutComponents();
    }

    private void layoutComponents() {
        // Attaching the wrapper rather than the base model means table rows are in sorted order
        // and can differ from indexes into contacts.
        contactTable.setModel(tableModel);
        // Multiple intervals can be selected, which lets export receive several contacts at once.
        contactTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        contactTable.setIntercellSpacing(new Dimension(0,0));
        contactTable.getTableHeader().setReorderingAllowed(false);
        // Sets an initial sorting status for column 0 before any data is shown.
        tableModel.setSortingStatus(0, 1);

        // BorderLayout with a 12-pixel vertical gap between the scrolled table and the button row.
        JPanel tablePanel = new JPanel( new BorderLayout(0, 12) );
        tablePanel.add( new JScrollPane(contactTable), strings[11] );
        tablePanel.add( createButtonPanel(), strings[13] );

        tablePanel.setBorder( UITools.createRecommendedBorder() );

        setLayout( new MigLayout(strings[12]) );
        JTabbedPane tabPanel = new JTabbedPane();
        tabPanel.addTab( text, tablePanel );
        add( tabPanel, strings[14] );
    }

    /**
     * Buttons are added in the order remove, add, edit, export; remove gets its own constraint and
     * the other three share one.
     */
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel( new MigLayout(strings[2]) );

        buttonPanel.add( new JButton(removeAction),strings[1] );
        buttonPanel.add( new JButton(addAction),  strings[0] );
        buttonPanel.add( new JButton(editAction),   strings[0] );
        buttonPanel.add( new JButton(exportAction), strings[0]);
        return buttonPanel;
    }

    /**
     * Each action receives this panel, the shared resources and its own key. createActions runs
     * before layoutComponents sets the model, but the listener sits on the table's selection
     * model, which setModel does not replace.
     */
    private void createActions() {
        removeAction = new GuiApplicationAction(this, resources, strings[15]);
        addAction    = new ActionDelegate(this, resources, strings[18]);
        editAction   = new ResourceAction(this, resources, strings[16]);
        exportAction = new ResourceActionDelegate(this, resources, strings[17]);

        contactTable.getSelectionModel().addListSelectionListener(new PanelSelectionListener(this));
    }

    /* Helper Methods */
    final void notifyRemove() {
        if (listener != null) {
            listener.removeFrom(this);
        }
    }

    final void notifyAdd() {
        if (listener != null) {
            listener.addTo(this);
        }
    }

    /**
     * Edit forwards just the first selected contact in view order, and nothing when the selection
     * is empty.
     */
    final void notifyEdit() {
        if (listener != null) {
            Contact[] selected = getSelectedContacts();
            if (selected.length != 0) {
                listener.addToWithContact(this,selected[0]);
            }
        }
    }

    /**
     * Export forwards the selected contacts as an array, which is empty when nothing is selected.
     */
    final void notifyExport() {
        if (listener != null) {
            listener.addAllTo(this, getSelectedContacts());
        }
    }

    /**
     * Edit is enabled for exactly one selected row, export for one or more; remove and add are
     * never changed here. Example: three rows selected gives edit off, export on.
     */
    final void updateButtonStates() {
        int selectedCount = contactTable.getSelectedRowCount();
        editAction.setEnabled(selectedCount == 1);
        exportAction.setEnabled(selectedCount != 0);
    }

    private Contact[] getSelectedContacts() {
		boolean allowDuplicates = ContactListPanel.allowDuplicates;
        // Selected rows are view indexes in the sorted table, so each is mapped through
        // getBaseIndex before indexing contacts.
        int[] selectedRows = contactTable.getSelectedRows();
        Contact[] selected = new Contact[selectedRows.length];
        for (int i = 0; i < selectedRows.length; i++) {
            int baseIndex = tableModel.getBaseIndex(selectedRows[i]);
            selected[i] = contacts.get(baseIndex);
            if (allowDuplicates) {
                break;
            }
        }

        return selected;
    }

	/* String decoding */
	private static char[] scrambleChars(String b_in) {
		char[] chars = b_in.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 126;
		}
		return chars;
	}

	/**
	 * XORs each character in place with one of five masks chosen by its position modulo 5, so
	 * positions 0, 5 and 10 share a mask, then returns the interned result.
	 */
	private static String unscrambleString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 0x28;
					break;
				case 1:
					mask = 0x27;
					break;
				case 2:
					mask = 0x46;
					break;
				case 3:
					mask = 0x61;
					break;
				default:
					mask = 0x7e;
			}
			chars[i] ^= mask;
		}
		return new String(chars).intern();
	}

	/* Encoded string resources */
	private final static String[] strings = {
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars("")),
			unscrambleString(scrambleChars(""))
    };
}
