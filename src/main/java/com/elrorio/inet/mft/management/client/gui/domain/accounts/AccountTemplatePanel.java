/*
 * Lists one domain's account templates in a sortable, single-selection table with three action
 * buttons. DomainNodePanel passes in the template model and shares it with AccountListPanel, so
 * both panels work on the same templates. The constructor builds the actions, configures the table
 * and lays out the panel. Its last step dispatches an AccountTemplateEvent carrying the current
 * templates into the context.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.management.client.gui.events.AccountTemplateEvent;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

final class AccountTemplatePanel extends ContextPanel
{
	/**
	 * Static texts for the title and the layout constraints, read at fixed indexes.
	 */
	private static final String labels[] = {
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),xorDecode(toXorChars(""))
	};
	  
	private final String domainName;
	/**
	 * Package-private, like table, deleteAction and copyAction, so classes in the same package,
	 * such as TemplateSelectionListener2, can reach them.
	 */
	final AccountTemplateTableModel templateModel;
	private final SortableTableModel sortableModel;
	final JTable table;
	private final Action editAction;
	final Action deleteAction;
	final Action copyAction;

	public AccountTemplatePanel(EventContext eventcontext, String name, AccountTemplateTableModel templateModel)
	{
		super(eventcontext);
		// The name must not be null; it scopes every action and the dispatched event to this
		// domain.
		Assert.notNull(name);
		domainName = name;
		this.templateModel = templateModel;
		table = new JTable(this.templateModel);
		sortableModel = new SortableTableModel(this.templateModel, table.getTableHeader());
		editAction = new NewAccountAction(context, domainName, this.templateModel);
		// deleteAction holds an EditAccountAction2 and copyAction holds a DeleteTemplateAction;
		// both start disabled because no template is selected yet.
		deleteAction = new EditAccountAction2(context, domainName, table, this.templateModel);
		deleteAction.setEnabled(false);
		copyAction = new DeleteTemplateAction(context, domainName, table, this.templateModel);
		copyAction.setEnabled(false);
		configureTable();
		layoutComponents();
		(new AccountTemplateEvent(context, domainName, this.templateModel.getTemplates())).dispatch();
	}

	public String getTitle()
	{
		return toString();
	}

	public AccountTemplate getSelectedTemplate()
	{
		// Maps the view row back to the base model row, because sorting reorders the view. For
		// example, if base row 2 sorts to the top, selecting view row 0 returns template 2.
		int selectedIndex = table.getSelectedRow();
		int baseIndex = sortableModel.getBaseIndex(selectedIndex);
		return templateModel.getTemplate(baseIndex);
	}

	public String toString()
	{
		return labels[0];
	}

	private void configureTable()
	{
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.getTableHeader().setReorderingAllowed(false);
		// The listener is added after setModel; JTable keeps the same selection model across
		// setModel, so the listener still receives selections.
		table.setModel(sortableModel);
		table.getSelectionModel().addListSelectionListener(new TemplateSelectionListener2(this));
	}

	private void layoutComponents()
	{
		setLayout(new BorderLayout());
		add(createTablePanel(), labels[4]);
		add(createButtonPanel(), labels[5]);
	}

	private JComponent createTablePanel()
	{
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(new JScrollPane(table), labels[4]);
		// 12-pixel empty margin on the top, left and right, and none at the bottom.
		tablePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
		return tablePanel;
	}

	private JPanel createButtonPanel()
	{
		JPanel buttonPanel = new JPanel(new MigLayout(labels[2], labels[3], ""));
		JButton editButton = new JButton(editAction);
		JButton deleteButton = new JButton(deleteAction);
		JButton copyButton = new JButton(copyAction);
		// The three buttons get matched widths, and only editButton gets an extra MigLayout
		// constraint.
		UITools.makeSameWidth(editButton, deleteButton, copyButton);
		buttonPanel.add(editButton, labels[1]);
		buttonPanel.add(deleteButton);
		buttonPanel.add(copyButton);
		buttonPanel.setBorder(UITools.createRecommendedBorder());
		return buttonPanel;
	}
	  
	/**
	 * Prepares characters for xorDecode; a one-character string first gets an extra XOR.
	 */
	private static char[] toXorChars(String s) { char x[] = s.toCharArray(); if(x.length == 1) x[0] ^= '\b'; return x; }
	/**
	 * XORs each character with a five-value key repeated by index, then interns the result.
	 */
	private static String xorDecode(char x[]) { for(int i = 0, j = x.length; i < j; i++) x[i] ^= new int[] {')',',','q','8','\b'}[i % 5]; return (new String(x)).intern(); }
}
