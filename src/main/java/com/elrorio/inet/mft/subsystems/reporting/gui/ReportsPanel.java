/*
 * A Swing panel that lists reports in a table with reload, add, view and delete buttons and a
 * popup menu, and hands each button action to a ReportsView.Listener, which decides what happens.
 * The constructor builds every component and only then calls listener.init(this), so the listener
 * can fill the table through setReports on a fully built panel. View and delete act on the single
 * selected row, and those two buttons are enabled only while a row is selected. The component
 * handed out by asJComponent is an inner TreePanel that forwards id, text, icon and menu requests
 * back to this object.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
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

import net.miginfocom.swing.MigLayout;

public class ReportsPanel implements ReportsView, Identifiable, PopupMenuOwner, TreeItem {

	/**
	 * Receives every button action and the initial init call. It is set once in the constructor
	 * and checked for null there.
	 */
	private final ReportsView.Listener listener;
	/**
	 * Instance initializers run after class initialization, so messages is already filled here
	 * even though it is declared further down.
	 */
	private final Resources resources = new Resources(messages[0]);
	private final JTabbedPane tabbedPane = new JTabbedPane();
	/**
	 * A TreePanel rather than a plain JPanel, so the component placed in the UI also answers id,
	 * text, icon and menu requests.
	 */
	private final JPanel panel = new TreePanel();
	private final ReportsTableModel model = new ReportsTableModel();
	/**
	 * The table shows the model directly. The column indices used in initTable are the model's
	 * column numbers.
	 */
	private final JTable table = new JTable(model);
	private final JButton reloadButton = new JButton();
	private final JButton addButton = new JButton();
	private final JButton viewButton = new JButton();
	private final JButton deleteButton = new JButton();
	private final JPopupMenu menu = new JPopupMenu();
	private final JMenuItem reloadItem = new JMenuItem();
	private final JMenuItem addItem = new JMenuItem();
	/**
	 * Built as a fixed prefix plus the running idCount, so the first panel gets the prefix
	 * followed by 0 and the next one the prefix followed by 1.
	 */
	private final String id;

	/**
	 * Resource keys and layout constraints, built once at class load by decodeString. Each use
	 * picks an entry by its index, so the order of the entries matters.
	 */
	private static final String[] messages = new String[] {

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars("")),

		decodeString(stringToXorChars(""))};

	private static final Icon ICON = new ImageIcon(ReportsPanel.class.getResource(decodeString(stringToXorChars(""))), "");
	/**
	 * Shared by all instances and incremented without synchronization, so ids stay distinct when
	 * panels are created on one thread.
	 */
	private static int idCount;

	public ReportsPanel(ReportsView.Listener listener) {
		boolean flipped = ReportsPanel.flipped;
		Assert.notNull(listener);
		this.listener = listener;
		this.id = ReportsPanel.messages[1] + idCount++;
		// init must come before listener.init so that the table, buttons and texts exist when the
		// listener first touches the view.
		this.init();
		this.listener.init(this);
		if (AbstractEvent.flipped) {
			ReportsPanel.flipped = !flipped;
		}
	}

	public Report[] getReports() {
		return this.model.get();
	}

	/**
	 * This replaces every row. The model fires a full data change, which also clears the table
	 * selection.
	 */
	public void setReports(Report[] reports) {
		this.model.set(reports);
	}

	public void showDeletionError(Exception exception) {
		ExceptionPresenter.show(this.panel, this.resources.getString(messages[18]), exception);
	}

	public void showReloadingError(Exception exception) {
		ExceptionPresenter.show(this.panel, this.resources.getString(messages[23]), exception);
	}

	/**
	 * The delete flow never removes a row by itself, so the listener calls this after a successful
	 * deletion. If nothing is selected, the method does nothing.
	 */
	public void removeSelectedRow() {
		final int rowIdx = this.table.getSelectedRow();
		if (rowIdx == -1)
			return;
		this.model.remove(rowIdx);
	}

	public void addReport(Report report) {
		this.model.add(report);
	}

	public String getId() {
		return this.id;
	}

	public void showMenu(Component invoker, int x, int y) {
		this.menu.show(invoker, x, y);
	}

	/**
	 * This localized label serves as the tree text and also as toString.
	 */
	public String getText() {
		return this.resources.getString(messages[2]);
	}

	public Icon getIcon() {
		return ICON;
	}

	public String toString() {
		return this.getText();
	}

	public JComponent asJComponent() {
		return this.panel;
	}

	/**
	 * The table area goes in first, then the menu, then the texts. initI18n has to run last
	 * because it sets the title of tab 0, which exists only after createTablePanel has added it.
	 */
	private void init() {
		this.panel.setLayout(new BorderLayout(0, 0));
		this.panel.add(this.createTablePanel(), messages[3]);
		this.initMenu();
		this.initI18n();
	}

	/**
	 * Returns the tabbed pane, not the inner panel. The table and button bar form the pane's only
	 * tab.
	 */
	private JComponent createTablePanel() {
		final JPanel panel = new JPanel(new BorderLayout(0, 12));
		this.initTable();
		panel.add(new JScrollPane(this.table), messages[3]);
		panel.add(this.createButtonBar(), messages[6]);
		panel.setBorder(UITools.createRecommendedBorder());
		// The empty title is replaced by setTitleAt(0, …) in initI18n.
		this.tabbedPane.add("", panel);
		return this.tabbedPane;
	}

	private void initTable() {
		this.table.setIntercellSpacing(new Dimension(0, 0));
		this.table.getTableHeader().setReorderingAllowed(false);
		// Column 2 is the description column of ReportsTableModel. It gets a small minimum and
		// preferred width of 15.
		this.table.getColumnModel().getColumn(2).setMinWidth(15);
		this.table.getColumnModel().getColumn(2).setPreferredWidth(15);
		// Single selection means getSelectedRow identifies the one report that view and delete act
		// on.
		this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent paramListSelectionEvent) {
				// Every selection change, including a cleared selection, refreshes the button
				// states.
				ReportsPanel.this.rowSelected();
			}
		});
	}

	/**
	 * Every model change fires a full data change, and JTable then clears its selection. That
	 * arrives here as -1 and disables both buttons until the user picks a row again.
	 */
	private void rowSelected() {
		final int rowIdx = this.table.getSelectedRow();
		final boolean selected = rowIdx != -1;
		this.viewButton.setEnabled(selected);
		this.deleteButton.setEnabled(selected);
	}

	/**
	 * The MigLayout constraints come from messages. Reload and add get extra cell constraints,
	 * while view and delete are added with none.
	 */
	private JPanel createButtonBar() {
		final JPanel panel = new JPanel(new MigLayout(messages[21], messages[20], ""));
		this.reloadButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent paramActionEvent) {
				ReportsPanel.this.reloadButtonActionPerformed();
			}
		});
		panel.add(this.reloadButton, messages[19]);
		this.addButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent paramActionEvent) {
				ReportsPanel.this.addButtonActionPerformed();
			}
		});
		panel.add(this.addButton, messages[22]);
		// View and delete start disabled because no row is selected yet. rowSelected enables them
		// later.
		this.viewButton.setEnabled(false);
		this.viewButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent paramActionEvent) {
				ReportsPanel.this.viewButtonActionPerformed();
			}
		});
		panel.add(this.viewButton);
		this.deleteButton.setEnabled(false);
		this.deleteButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent paramActionEvent) {
				ReportsPanel.this.deleteButtonActionPerformed();
			}
		});
		panel.add(this.deleteButton);
		return panel;
	}

	private void reloadButtonActionPerformed() {
		this.listener.onReload(this);
	}

	private void addButtonActionPerformed() {
		this.listener.onAddReport(this);
	}

	/**
	 * The -1 guard covers an empty selection. Otherwise the listener receives the Report object at
	 * that row, not the index.
	 */
	private void viewButtonActionPerformed() {
		final int rowIdx = this.table.getSelectedRow();
		if (rowIdx == -1)
			return;
		this.listener.onViewReport(this, this.model.get(rowIdx));
	}

	/**
	 * The listener is called only if confirmYesNoQuestion returns normally. If it throws, the
	 * catch ends the method, so nothing is deleted and the row stays.
	 */
	private void deleteButtonActionPerformed() {
		final int rowIdx = this.table.getSelectedRow();
		if (rowIdx == -1)
			return;
		try {
			// The question text is filled in with the selected report's name.
			ConfirmationDialog.confirmYesNoQuestion(this.panel, this.resources.getString(messages[4]),
					this.resources.getString(messages[5], this.model.get(rowIdx).getName()));
			// Selection is single, so this reads the same row that the confirmation named.
			this.listener.onDeleteReport(this, this.model.get(rowIdx));
		} catch (Exception e) {
		}

	}

	/**
	 * Both items are switched to a plain font and added to the popup shown by showMenu.
	 */
	private void initMenu() {
		this.reloadItem.setFont(this.reloadItem.getFont().deriveFont(Font.PLAIN));
		this.menu.add(this.reloadItem);
		this.addItem.setFont(this.addItem.getFont().deriveFont(Font.PLAIN));
		this.menu.add(this.addItem);
	}

	/**
	 * Texts and keyboard mnemonics all come from the resource bundle. Each button's mnemonic is
	 * read as a single character through getChar.
	 */
	private void initI18n() {
		this.tabbedPane.setTitleAt(0, this.resources.getString(messages[15]));
		this.reloadButton.setText(this.resources.getString(messages[10]));
		this.reloadButton.setMnemonic(this.resources.getChar(messages[9]));
		this.addButton.setText(this.resources.getString(messages[13]));
		this.addButton.setMnemonic(this.resources.getChar(messages[11]));
		this.viewButton.setText(this.resources.getString(messages[14]));
		this.viewButton.setMnemonic(this.resources.getChar(messages[7]));
		this.deleteButton.setText(this.resources.getString(messages[8]));
		this.deleteButton.setMnemonic(this.resources.getChar(messages[17]));
		// Only add, view and delete are given a common width, and reload keeps its own.
		UITools.makeSameWidth(this.addButton, this.viewButton, this.deleteButton);
		this.reloadItem.setText(this.resources.getString(messages[16]));
		this.addItem.setText(this.resources.getString(messages[12]));
	}

	public static boolean flipped;
	public static boolean breakLoops;

	/**
	 * This is the component actually placed in the UI. Code that inspects it for an id, text, icon
	 * or menu reaches the outer panel through these delegating methods.
	 */
	private class TreePanel extends JPanel implements Identifiable, PopupMenuOwner, TreeItem {

		public String getId() {
			return ReportsPanel.this.getId();
		}

		public void showMenu(Component invoker, int x, int y) {
			ReportsPanel.this.showMenu(invoker, x, y);
		}

		public String getText() {
			return ReportsPanel.this.getText();
		}

		public Icon getIcon() {
			return ReportsPanel.this.getIcon();
		}

	}

	/**
	 * Turns the text into a char array. A one-character text has its character XORed with 111
	 * first, and decodeString then XORs it again with its key for position 0.
	 */
	private static char[] stringToXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 111;
		}

		return chars;
	}

	/**
	 * XORs each character in place with a key picked by its position modulo 5, so positions 0, 5
	 * and 10 share one key. The passed array is overwritten, and the interned result lets equal
	 * texts share one String instance.
	 */
	private static String decodeString(char[] keys) {
		char[] chars = keys;

		for(int i = 0; i < chars.length; ++i) {
			char key;
			switch(i % 5) {
			case 0:
				key = 59;
				break;
			case 1:
				key = 14;
				break;
			case 2:
				key = 71;
				break;
			case 3:
				key = 102;
				break;
			default:
				key = 111;
			}

			chars[i] = (char)(chars[i] ^ key);
		}

		return (new String(chars)).intern();
	}

}
