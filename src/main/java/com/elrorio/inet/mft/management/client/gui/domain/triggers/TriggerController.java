/*
 * Builds the tabbed panel that manages one domain's triggers. The constructor loads the triggers
 * from the domain's event service, puts them in a table model shown in a single-selection JTable,
 * and creates the run, reorder, add, copy and remove actions. initialize then adds five tabs: the
 * trigger table, recent runs, settings, actions and functions. The triggers field holds a
 * snapshot: backupTriggers stores the model's current array in it and restoreTriggers gives it
 * back to the model. Labels, layout constraints and the resource bundle name come from a static
 * string table that is filled when the class loads, before any constructor reads it.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.management.client.gui.common.IdentifiedTabPanel;
import com.elrorio.inet.mft.management.client.gui.common.MoveUpAction;
import com.elrorio.inet.mft.management.client.gui.common.RowDownAction;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.ManagerErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.operation.ServiceConfigurationTask;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionsPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.FunctionsPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.KillTriggerOperation;
import com.elrorio.inet.mft.subsystems.triggers.gui.RecentTriggersController;
import com.elrorio.inet.mft.subsystems.triggers.gui.RecentTriggersPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.ReloadTriggerStatesOperation;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.ProgressBarDialog;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public final class TriggerController extends IdentifiedTabPanel
    implements TriggerRunListener
{

    // attributes

    final TriggerTableModel triggerModel;
    final JTable table;
    final Action copyAction;
    final AddTriggerAction addDialogAction;
    final Action removeAction;
    final JButton runButton;

    private final Resources resources;
    private final Action runAction;
    private final Action runControllerAction;
    private final Action moveUpAction;
    private final Action rowDownAction;
    private final AddTriggerAction2 addWizardAction;
    /**
     * Not final, because backupTriggers replaces it.
     */
    private Trigger[] triggers;
    private final RecentTriggersPanel recentPanel;
    private final TriggerSettingsPanel settingsPanel;
	private final TriggerPresenter presenter;
    private final ActionsPanel actionsPanel;
    private final FunctionsPanel functionsPanel;
    
    // constants

    private static final String iconPath;
    /**
     * Fourteen entries, filled in the static block, used for resource keys, registry keys and
     * layout constraints.
     */
    private static final String[] strings;

    // constructors

    public TriggerController(EventContext context, DomainDescriptor descriptor) {
        // The context and name fields used below are inherited from the superclass.
        super(context, descriptor.getName());
        resources = new Resources(strings[4]);
        // loadTriggers returns an empty array when the domain has no event service, so the model
        // never starts from a missing array for that reason.
        triggers = loadTriggers(descriptor);
        triggerModel = new TriggerTableModel(this.context, triggers);
        table = new JTable(triggerModel);
        runAction = new RunTriggersAction(this.context, this);
        runControllerAction = new RunControllerAction(this.context, this);
        moveUpAction = new MoveUpAction(this.context, table, true);
        rowDownAction = new RowDownAction(this.context, table, true);
        addWizardAction = new AddTriggerAction2(this.context, table, name);
        copyAction = new CopyTriggerAction(this.context, table);
        // Copy, dialog-add, remove and the run button all start disabled; the other actions keep
        // their default enabled state.
        copyAction.setEnabled(false);
        addDialogAction = new AddTriggerAction(this.context, table, name);
        addDialogAction.setEnabled(false);
        removeAction = new RemoveTriggerAction(this.context, table);
        removeAction.setEnabled(false);
        runButton = new JButton();
        runButton.setEnabled(false);
        recentPanel = createRecentPanel(descriptor);
		JFrame frame = Registry.getFrame();
		settingsPanel = new TriggerSettingsPanel();
		// The presenter's settings panel and all of its dialogs share the application frame as
		// parent.
		presenter = new TriggerPresenter(
			settingsPanel,
			new TriggerDialog(frame),
			new TextInputDialog(frame),
			new ActionDialogs(frame),
			ServiceConfigurationTask.create(frame)
		);
        // This runs before initialize adds the settings panel as a tab, so the panel already holds
        // this domain's settings when it first shows.
        presenter.onDomainSelected(descriptor);
        // The actions and functions panels are given the raw lists stored in the registry under
        // these keys.
        actionsPanel = new ActionsPanel((List)Registry.get(strings[5]));
        functionsPanel = new FunctionsPanel((List)Registry.get(strings[6]));
        // The table and the three panel components are all registered with one Informer bound to
        // this panel.
        Informer informer = new Informer(this);
        informer.registerComponent(table);
		informer.registerComponent(recentPanel.asComponent());
        informer.registerComponent(actionsPanel.asComponent());
        informer.registerComponent(functionsPanel.asComponent());
        // Must run last, because initialize reads the table, runButton, resources and all four
        // panels assigned above.
        initialize();
        if(TriggerSettingsPanel.quickMode)
			AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    /**
     * Builds the recent-runs panel; the reload and kill operations share one progress dialog and
     * one error dialog, both parented to the application frame.
     */
    private RecentTriggersPanel createRecentPanel(DomainDescriptor descriptor) {
        JFrame frame = Registry.getFrame();
        IndeterminateProgressDialog progressDialog = new IndeterminateProgressDialog(frame, false);
        ManagerErrorDialog errorDialog = new ManagerErrorDialog(frame);
		ReloadTriggerStatesOperation reloadStates = new ReloadTriggerStatesOperation(progressDialog, errorDialog);
		KillTriggerOperation kill = new KillTriggerOperation(progressDialog, errorDialog);
		return new RecentTriggersPanel(
            new RecentTriggersController(descriptor.getName(), reloadStates, kill)
        );
    }

    // public methods

    @Override
    public String getInfo() {
        // Returns null for an empty table; otherwise it formats the row count, for example 3 rows
        // gives the resource text filled with the Integer 3.
        int count = triggerModel.getRowCount();
        return count == 0 ? null :
        	new StringResource(context, strings[0], new Integer(count)).toString();
    }

    /**
     * Reads the live model, not the stored snapshot.
     */
    public Trigger[] getTriggers() {
        return triggerModel.getTriggers();
    }

    /**
     * Together with restoreTriggers, lets callers return the model to the array stored at the last
     * backup, or to the array loaded at construction if no backup was made.
     */
    public void backupTriggers() {
        triggers = triggerModel.getTriggers();
    }

    
    public void restoreTriggers() {
        triggerModel.setTriggers(triggers);
    }

    /**
     * A new popup is built on every call; both items use a plain font and share their actions with
     * the buttons in the run panel.
     */
    public void showMenu(Component target, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem runItem = new JMenuItem(runAction);
        runItem.setFont(runItem.getFont().deriveFont(Font.PLAIN));
        menu.add(runItem);
        JMenuItem runAll = new JMenuItem(runControllerAction);
        runAll.setFont(runAll.getFont().deriveFont(Font.PLAIN));
        menu.add(runAll);
        menu.show(target, x, y);
    }

    public String getText() {
        // Same text as the first tab's title.
        return toString();
    }

    public Icon getIcon() {
        // Loaded once, in the static block.
        return icon;
    }

    // TriggerRunListener implementation

    public void onCompleted(TriggerRunner runner) {
    }

    /**
     * Both run callbacks are empty, so finished or failed runs cause no change in this panel.
     */
    public void onFailed(TriggerRunner runner, Exception exception) {
    }

    // actions

    boolean isRowEditable(int row) {
        // A row counts as editable only while its trigger is enabled.
        return triggerModel.getTrigger(row).isEnabled();
    }

    public void runSelected() {
        // Single selection means at most one row; getSelectedRow returns -1 when no row is
        // selected, and that index is passed to the model as it is.
        Trigger trigger = triggerModel.getTrigger(table.getSelectedRow());
        TriggerRunTask task = new TriggerRunTask(new ProgressBarDialog(this), context);
        // The task gets this panel, the inherited name and the trigger's name, with a progress bar
        // dialog parented to this panel.
        task.execute(this, name, trigger.getName());
    }

    // Object override

    @Override
    public String toString() {
        return strings[1];
    }

    // private methods

    private Trigger[] loadTriggers(DomainDescriptor descriptor) {
        // Finds the domain's event service by its descriptor class; a domain without one yields no
        // triggers.
        EventServiceDescriptor eventService = (EventServiceDescriptor)descriptor.findServiceDescriptor(EventServiceDescriptor.class);
        return eventService == null ? new Trigger[0] : eventService.getTriggers();
    }

    private void initialize() {
        configureRunButton();
        configureTable();
        // The first tab is titled with toString, which is also the text getText returns.
        tabs.addTab(toString(), createTriggersPanel());
        tabs.addTab(recentPanel.getTitle(), recentPanel.asComponent());
		tabs.addTab(settingsPanel.getTitle(), settingsPanel.getComponent());
        tabs.addTab(actionsPanel.getName(), actionsPanel.asComponent());
        tabs.addTab(functionsPanel.getName(), functionsPanel.asComponent());
        // Done after the tabs are built; the listener receives this panel.
        bindRunButton();
    }

    private void configureTable() {
        // Single selection is what lets runSelected and the row actions treat getSelectedRow as
        // the one chosen trigger.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Disabling column reordering keeps the view columns fixed, so the renderers set on
        // columns 1 and 4 stay on the same data.
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(1).setCellRenderer(new TriggerClassNameCellRenderer());
        table.getColumnModel().getColumn(4).setCellRenderer(new DefaultClassNameCellRenderer());
        table.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));
        table.addMouseListener(new TriggerTableMouseListener(this));
        table.addKeyListener(new TriggerTableKeyListener(this));
    }

    private void bindRunButton() {
        runButton.addActionListener(new PanelActionListener(this));
    }

    private void configureRunButton() {
        runButton.setText(resources.getString(strings[7]));
        runButton.setMnemonic(resources.getChar(strings[8]));
    }

    private JComponent createTriggersPanel() {
        JPanel innerPanel = new JPanel(new BorderLayout());
        // strings[2] and strings[3] are BorderLayout positions, used the same way in the inner and
        // the outer panel.
        innerPanel.add(new JScrollPane(table), strings[2]);
        innerPanel.add(createTableButtonPanel(), strings[3]);
        innerPanel.setBorder(UITools.createDataBorder());
        // The 12-pixel vertical gap separates the bordered table area from the run buttons.
        JPanel outerPanel = new JPanel(new BorderLayout(0, 12));
        outerPanel.add(innerPanel, strings[2]);
        outerPanel.add(createRunButtonPanel(), strings[3]);
        return outerPanel;
    }

    private JPanel createTableButtonPanel() {
        // The layout and column constraints come from the string table; strings[13] and
        // strings[12] go on the first button of each button group.
        JPanel tableButtonPanel = new JPanel(new MigLayout(strings[10], strings[9], ""));
        JButton moveUp = new JButton(moveUpAction);
        JButton moveDown = new JButton(rowDownAction);
        // Each group is given one width: the two move buttons together, and the four edit buttons
        // together.
        UITools.makeSameWidth(moveUp, moveDown);
        tableButtonPanel.add(moveUp, strings[13]);
        tableButtonPanel.add(moveDown);
        JButton addWizard = new JButton(addWizardAction);
        JButton copy = new JButton(copyAction);
        JButton addDialog = new JButton(addDialogAction);
        JButton remove = new JButton(removeAction);
        UITools.makeSameWidth(addWizard, copy, addDialog, remove);
        tableButtonPanel.add(addWizard, strings[12]);
        tableButtonPanel.add(copy);
        tableButtonPanel.add(addDialog);
        tableButtonPanel.add(remove);
        // A 12-pixel top gap keeps the buttons clear of the table.
        tableButtonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return tableButtonPanel;
    }

    private JPanel createRunButtonPanel() {
        // Uses the same layout and column constraints as the table button panel; the bare
        // runButton comes first, ahead of the two action buttons.
        JPanel out = new JPanel(new MigLayout(strings[10], strings[9], ""));
        out.add(runButton);
        JButton run = new JButton(runAction);
        JButton runController = new JButton(runControllerAction);
        UITools.makeSameWidth(run, runController);
        out.add(run, strings[11]);
        out.add(runController);
        out.setBorder(UITools.createButtonsBorder());
        return out;
    }

    private boolean isCurrentTimeTrigger(int index) {
        // Compares the trigger's event class with CurrentTimeEvent by identity, so a subclass does
        // not match.
        return triggerModel.getTrigger(index).getEventClass() == CurrentTimeEvent.class;
    }

    // string decoding

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x6b;
        return chars;
    }

    /**
     * Overwrites the array in place, XOR-ing each char with a key that repeats every five
     * positions, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        for(int index = 0; index < chars.length; index++) {
            int key;
            switch(index % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    // static
    static {
        // Every constant must be assigned here, because the constructor's first statements already
        // read strings[4].
        strings = new String[14];
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        strings[8] = xorDecode(toXorChars(""));
        strings[9] = xorDecode(toXorChars(""));
        strings[10] = xorDecode(toXorChars(""));
        strings[11] = xorDecode(toXorChars(""));
        strings[12] = xorDecode(toXorChars(""));
        strings[13] = xorDecode(toXorChars(""));
        iconPath = xorDecode(toXorChars(""));
        // ClassLoader.getResource resolves iconPath from the classpath root, not relative to this
        // package.
        icon = new ImageIcon(TriggerController.class.getClassLoader().getResource(iconPath), "");
    }

    // attributes 

    private static final Icon icon; 

}
