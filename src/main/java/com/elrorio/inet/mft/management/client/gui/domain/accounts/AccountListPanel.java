/*
 * Shows one domain's accounts in a sortable, single-selection table with buttons around it. The
 * constructor builds the model, table and buttons, lays them out, and registers listeners and
 * context bindings. It then loads the first data by calling onAccountsChanged with an event for
 * its own domain. A later DataStoreChangedEvent for this domain reloads the list through an
 * AccountListTask, and an AccountsEvent for the same domain is answered from the loaded model.
 * unbindContext must run when the panel is discarded, as DomainNodePanel.destroy does, so the
 * context stops delivering events to it.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.AccountTask;
import com.elrorio.inet.mft.management.client.gui.events.DataStoreChangedEvent;
import com.elrorio.inet.mft.management.client.gui.events.DataStoreChangedHandler;
import com.elrorio.inet.mft.management.client.gui.requests.AccountsEvent;
import com.elrorio.inet.mft.management.client.gui.requests.AccountsHandler;
import com.elrorio.inet.mft.subsystems.accounts.gui.AccountSelectionDialog;
import com.elrorio.inet.mft.subsystems.accounts.gui.AccountSelector;
import com.elrorio.inet.mft.subsystems.accounts.gui.DialogAccountSelector;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.CommonPrinter;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.SortableTableModel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

final class AccountListPanel extends ContextPanel
	implements AccountsHandler, DataStoreChangedHandler, AccountPrintCallback
{

	/**
	 * Static texts used as layout constraints, resource keys and the title; each method reads them
	 * at fixed indexes.
	 */
	private static final String labels[] = {
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
	};
	private final String domainName;
	/**
	 * Underlying model holding accounts and quotas. The table shows it through sortableModel, so
	 * view rows must be mapped back before indexing it.
	 */
	private final AccountTableModel accountModel;
	private final SortableTableModel sortableModel;
	/**
	 * Package-private, like removeButton, previewButton, propertiesButton and copyButton, so
	 * classes in the same package can reach the table and toggle those buttons.
	 */
	final JTable table;
	private final JButton createButton;
	final JButton removeButton;
	final JButton previewButton;
	final JButton propertiesButton;
	private final JButton exportButton;
	final JButton copyButton;
	private final JButton actionButton;
	private final AccountSelector accountSelector;
	private final AccountPrintController accountDialog;

	public AccountListPanel(EventContext eventcontext, String name, AccountTemplateTableModel templateModel)
	{
		super(eventcontext);
		domainName = name;
		accountModel = new AccountTableModel(context);
		table = new JTable(accountModel);
		// Wraps accountModel and is given the table header; configureTable later installs this
		// wrapper as the table's model in place of accountModel.
		sortableModel = new SortableTableModel(accountModel, table.getTableHeader());
		createButton = new JButton(new AddAccountAction(context, domainName, accountModel, templateModel));
		removeButton = new JButton(new EditAccountAction(context, domainName, table, accountModel));
		// The buttons whose actions receive the table, plus previewButton, start disabled because
		// no row is selected yet.
		removeButton.setEnabled(false);
		// previewButton and actionButton get no Action: applyResources gives them their text and
		// mnemonic, and registerListeners gives them their click handling.
		previewButton = new JButton();
		previewButton.setEnabled(false);
		propertiesButton = new JButton(new DeleteAccountAction(context, domainName, table, accountModel));
		propertiesButton.setEnabled(false);
		exportButton = new JButton(new AccountDetailsAction(context, domainName, accountModel));
		copyButton = new JButton(new DeleteAccountAction2(context, domainName, table, accountModel));
		copyButton.setEnabled(false);
		actionButton = new JButton();
		JFrame jframe = Registry.getFrame();
		accountSelector = new DialogAccountSelector(new AccountSelectionDialog(jframe));
		// The print controller gets a confirm dialog, a details dialog and a printer, with both
		// dialogs parented on the application frame; openAccountDialog starts it.
		accountDialog = new AccountPrintController(new ConfirmDialog(jframe), new AccountDetailsDialog(jframe), new CommonPrinter());
		initialize();
		// The first load runs after initialize, so the table, buttons and bindings exist before
		// the model is filled. The event carries this panel's own domain name, so the filter in
		// onAccountsChanged lets it through.
		onAccountsChanged(new DataStoreChangedEvent(context, domainName));
	}

	private void initialize()
	{
		setupTable();
		layoutComponents();
		registerListeners();
		applyResources();
	}

	private void setupTable()
	{
		configureTable();
	}

	private void layoutComponents()
	{
		setLayout(new BorderLayout(0, 0));
		add(createTablePanel(), labels[3]);
		add(createButtonPanel(), labels[4]);
	}

	private JComponent createTablePanel()
	{
		// Vertical gap of 12 pixels between the scrolled table and its row of buttons.
		JPanel tablePanel = new JPanel(new BorderLayout(0, 12));
		tablePanel.add(new JScrollPane(table), labels[3]);
		tablePanel.add(createTableButtonPanel(), labels[4]);
		tablePanel.setBorder(UITools.createDataBorder());
		return tablePanel;
	}

	private JPanel createButtonPanel()
	{
		JPanel buttonPanel = new JPanel(new MigLayout(labels[2], labels[0], ""));
		buttonPanel.add(exportButton, "");
		buttonPanel.add(actionButton, labels[1]);
		buttonPanel.setBorder(UITools.createRecommendedBorder());
		return buttonPanel;
	}

	private JPanel createTableButtonPanel()
	{
		JPanel buttonPanel = new JPanel(new MigLayout(labels[2], labels[0], ""));
		buttonPanel.add(copyButton);
		buttonPanel.add(createButton, labels[6]);
		buttonPanel.add(removeButton);
		buttonPanel.add(previewButton);
		buttonPanel.add(propertiesButton);
		return buttonPanel;
	}

	private void registerListeners()
	{
		// The listener is given this panel, so it can reach the package-private table and buttons
		// when the selection changes.
		table.getSelectionModel().addListSelectionListener(new SelectionChangeListener(this));
		previewButton.addActionListener(new RefreshActionListener(this));
		actionButton.addActionListener(new DelegatingActionListener(this));
		registerInformer();
		bindContextEvents();
	}

	/**
	 * Asks accountSelector to choose an account, passing the current selection and the full list.
	 * It then runs an AccountTask for that account in this domain and adds the account to the
	 * model. A CancellationException ends the method quietly with no change. Any other failure
	 * fires an ErrorEvent, and because addAccount comes after perform, a failed task leaves the
	 * model untouched.
	 */
	protected void editSelectedAccount()
	{
		try
		{
			Account account = accountSelector.select(getSelectedAccount(), accountModel.getAccounts());
			(new AccountTask(context, domainName, account)).perform();
			accountModel.addAccount(account);
		}
		catch(CancellationException _ex) { }
		catch(Throwable e)
		{
			(new ErrorEvent(context, e, true)).fire();
		}
	}

	protected void openAccountDialog()
	{
		// Passes the current accounts and quotas; this panel goes in as the AccountPrintCallback.
		accountDialog.start(this, accountModel.getAccounts(), accountModel.getQuotas());
	}

	private void applyResources()
	{
		// Only previewButton and actionButton take their text here; the other buttons take theirs
		// from their Action. Widths are then matched in two groups: exportButton with copyButton,
		// and createButton, removeButton, previewButton and propertiesButton together.
		Resources resources = new Resources(labels[11]);
		previewButton.setText(resources.getString(labels[10]));
		previewButton.setMnemonic(resources.getChar(labels[12]));
		actionButton.setText(resources.getString(labels[8]));
		actionButton.setMnemonic(resources.getChar(labels[9]));
		UITools.makeSameWidth(exportButton, copyButton);
		UITools.makeSameWidth(createButton, removeButton, previewButton, propertiesButton);
	}

	private void registerInformer()
	{
		(new Informer(this)).registerComponent(table);
	}

	/**
	 * Both bindings are removed again in unbindContext; until then this panel answers account
	 * queries and reloads on data changes for its domain.
	 */
	private void bindContextEvents()
	{
		context.bind(AccountsEvent.class, this);
		context.bind(DataStoreChangedEvent.class, this);
	}

	private void configureTable()
	{
		// From here on, the table shows the sortable wrapper, so selected rows are view rows that
		// getSelectedAccount maps back. Single selection means each selection maps to one account.
		table.setModel(sortableModel);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.getTableHeader().setReorderingAllowed(false);
		// Column 2 is kept narrow, with a 10-pixel minimum and preferred width. This must come
		// after setModel, because JTable rebuilds its columns when the model changes.
		table.getColumnModel().getColumn(2).setMinWidth(10);
		table.getColumnModel().getColumn(2).setPreferredWidth(10);
	}

	public String getInfo()
	{
		// An empty table gives null, meaning no info text. Otherwise the row count is formatted
		// into a resource string; for example, 3 rows gives the resource with argument 3.
		int count = accountModel.getRowCount();
		return count == 0 ? null : (new StringResource(context, labels[5], Integer.valueOf(count))).toString();
	}

	public void handle(AccountsEvent event)
	{
		// Events for other domains are ignored, so several panels on one context each answer only
		// for their own domain. AccountUtils.getAccountLogins dispatches this event to gather
		// accounts.
		if(!event.getName().equals(domainName))
			return;
		event.setAccounts(accountModel.getAccounts());
	}

	public void onAccountsChanged(DataStoreChangedEvent event)
	{
		// Same domain filter as handle. The task then runs synchronously, and the accounts and
		// quotas both come from its one result. If the task fails, an ErrorEvent fires and the
		// model keeps its earlier content.
		if(!event.getDomainName().equals(domainName))
			return;
		try
		{
			AccountListTask accounts = (new AccountListTask(context, domainName)).perform();
			accountModel.setAccounts(accounts.getAccounts());
			accountModel.setQuotas(accounts.getAccountMap());
		}
		catch(Throwable e)
		{
			(new ErrorEvent(context, e, true)).fire();
		}
	}

	/**
	 * Returns createButton's AddAccountAction, which DomainNodePanel places in its popup menu.
	 */
	public Action getEditAction()
	{
		return createButton.getAction();
	}

	/**
	 * Returns exportButton's AccountDetailsAction, which also goes into that popup.
	 */
	public Action getExportAction()
	{
		return exportButton.getAction();
	}

	public String getTitle()
	{
		return toString();
	}

	public String toString()
	{
		return labels[7];
	}

	public void unbindContext()
	{
		context.unbind(AccountsEvent.class, this);
		context.unbind(DataStoreChangedEvent.class, this);
	}

	public void onPrintComplete(AccountPrintController accountprintcontroller)
	{
	}

	private Account getSelectedAccount()
	{
		// Maps the view row to the base model row, because sorting reorders the view. For example,
		// if base row 4 sorts to the top, selecting view row 0 yields account 4.
		int selectedIndex = table.getSelectedRow();
		int baseIndex = sortableModel.getBaseIndex(selectedIndex);
		return accountModel.getAccount(baseIndex);
	}
  
	/**
	 * Prepares characters for xorDecode; a one-character string first gets an extra XOR with a
	 * fixed value.
	 */
	private static char[] toXorChars(String s) { char x[] = s.toCharArray(); if(x.length == 1) x[0] ^= 'Z'; return x; }
	/**
	 * XORs each character in place with a five-value key repeated by index, then interns the
	 * result so equal texts share one String.
	 */
	private static String xorDecode(char x[]) { for(int i = 0, j = x.length; i < j; i++) x[i] ^= new int[] {'"','K','\032','T','Z'}[i % 5]; return (new String(x)).intern(); }
}
