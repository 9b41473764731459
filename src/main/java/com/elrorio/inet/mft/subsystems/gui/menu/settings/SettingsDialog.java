/*
 * Wraps a modal JDialog that shows settings pages in a navigation tree above a row with two
 * buttons. The constructor creates the Swing parts, then initialize lays out the content, attaches
 * listeners and applies texts from a Resources bundle. addItem puts each page into the tree and
 * remembers it in order. show stores the listener, selects the first page and makes the dialog
 * visible. The first button and the window close box end in fireAccepted and fireCancelled
 * respectively, and the second button also ends in fireCancelled; both forward to that listener.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.containers.ComponentTree;
import com.elrorio.util.gui.containers.ComponentTreePanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;

import net.miginfocom.swing.MigLayout;

public class SettingsDialog
{
    /**
     * Applied in configureDialog: 800 by 600 pixels.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(800, 600);
    private final Resources resources;
    private final JDialog dialog;
    private final ComponentTreePanel treePanel;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Pages in the order they were added; selectFirstItem shows the first one.
     */
    private final List<ComponentTree.Item> items;
    /**
     * Set by show; fireAccepted and fireCancelled dereference it, so neither may run before show
     * has been called.
     */
    private SettingsDialogListener listener;
    public static boolean enabled;
    /**
     * Built once when the class loads. Index 7 names the resource bundle, and 0 to 4 are keys for
     * the title and the button texts and mnemonics. 5 and 6 are BorderLayout positions, 8 and 9
     * name the shortcut bindings, and 10 to 12 are MigLayout constraints.
     */
    private static final String[] strings = new String[]{decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars(""))};

    /**
     * All fields are assigned before initialize, which needs the dialog, tree panel, buttons and
     * resources to exist.
     */
    public SettingsDialog(Component parentComponent)
    {
        boolean flag = enabled;
        resources = new Resources(strings[7]);
        dialog = UITools.createDialog(parentComponent);
        treePanel = new ComponentTreePanel();
        okButton = new JButton();
        cancelButton = new JButton();
        items = new LinkedList<>();
        initialize();
        // If SettingsDialog.enabled was set on entry, AbstractEvent.enabled is inverted once the
        // dialog is built.
        if(flag)
            AbstractEvent.enabled = !AbstractEvent.enabled;
    }

    /**
     * The dialog is modal, so setVisible(true) blocks until it is hidden or disposed. The flag
     * update after it therefore runs only once the dialog has closed.
     */
    public void show(SettingsDialogListener settingsdialoglistener)
    {
        boolean flag = enabled;
        Assert.notNull(settingsdialoglistener);
        listener = settingsdialoglistener;
        // Selecting a page before showing avoids opening with an empty content area whenever pages
        // exist.
        selectFirstItem();
        dialog.setVisible(true);
        if(AbstractEvent.enabled)
            enabled = !flag;
    }

    /**
     * For a modal dialog, disposing also lets the blocked setVisible call inside show return.
     */
    public void close()
    {
        dialog.dispose();
    }

    public JDialog getDialog()
    {
        return dialog;
    }

    public void addItem(ComponentTree.Item item)
    {
        treePanel.addNode(item);
        items.add(item);
    }

    /**
     * Shows the page named by the selected tree node; the event's own data is not used.
     */
    protected void onSelectionChanged(TreeSelectionEvent treeselectionevent)
    {
        treePanel.showComponent(treePanel.getSelectedNodeName());
    }

    /**
     * Requires that show has already set the listener.
     */
    protected void fireAccepted()
    {
        listener.accepted(this);
    }

    protected void fireCancelled()
    {
        listener.cancelled(this);
    }

    private void initialize()
    {
        configureDialog();
        attachListeners();
        applyTexts();
    }

    /**
     * DO_NOTHING_ON_CLOSE leaves the close box to WindowCloseListener, which turns it into a
     * cancel instead of hiding the window.
     */
    private void configureDialog()
    {
        dialog.setContentPane(buildContentPane());
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setModal(true);
        dialog.setSize(DIALOG_SIZE);
        // The size is set before centering on the parent because centering uses the dialog's
        // current size.
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private void attachListeners()
    {
        // The close box, tree selection and both buttons are each routed through a small
        // package-private listener back into this dialog.
        dialog.addWindowListener(new WindowCloseListener(this));
        treePanel.addTreeSelectionListener(new SettingsTreeListener(this));
        okButton.addActionListener(new SettingsOkListener(this));
        cancelButton.addActionListener(new SettingsCancelListener(this));
        setupShortcuts();
    }

    private void applyTexts()
    {
        dialog.setTitle(resources.getString(strings[4]));
        okButton.setText(resources.getString(strings[3]));
        okButton.setMnemonic(resources.getChar(strings[0]));
        cancelButton.setText(resources.getString(strings[1]));
        cancelButton.setMnemonic(resources.getChar(strings[2]));
        // The widths are matched after the texts are set, since each button's preferred width
        // depends on its text.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    private JPanel buildContentPane()
    {
        JPanel jpanel = new JPanel(new BorderLayout(0, 0));
        jpanel.add(buildTreePanel(), strings[5]);
        jpanel.add(buildButtonPanel(), strings[6]);
        return jpanel;
    }

    private JPanel buildTreePanel()
    {
        JPanel jpanel = new JPanel(new BorderLayout(0, 0));
        jpanel.add(treePanel, strings[5]);
        jpanel.setBorder(UITools.createRecommendedBorder());
        return jpanel;
    }

    private JPanel buildButtonPanel()
    {
        // MigLayout takes layout, column and row constraints in that order; the first button gets
        // an extra component constraint and the second none.
        JPanel jpanel = new JPanel(new MigLayout(strings[10], strings[11], ""));
        jpanel.add(okButton, strings[12]);
        jpanel.add(cancelButton);
        jpanel.setBorder(UITools.createButtonsBorder());
        return jpanel;
    }

    private void setupShortcuts()
    {
        UITools.setupStroke(treePanel, KeyEvent.VK_ENTER, strings[9], okButton.getAction());
        UITools.setupStroke(treePanel, KeyEvent.VK_ESCAPE, strings[8], cancelButton.getAction());
    }

    /**
     * Does nothing when no pages were added. Otherwise it selects tree row 0 and shows the page
     * named by the first added item.
     */
    private void selectFirstItem()
    {
        if(!items.isEmpty())
        {
            treePanel.selectComponent(0);
            treePanel.showComponent(items.get(0).getName());
        }
    }

    /**
     * A one-character input has that character XORed with 60, the key decode uses at index 4.
     * Empty or longer input comes back unchanged.
     */
    private static char[] xorChars(final String in) {
        final char[] src = in.toCharArray();
        if (src.length == 1) src[0] ^= 60;
        return src;
    }
    
    // XOR-decodes the characters in place with a repeating five-value key
    private static String decode(final char[] in) {
        char[] c = in;
        int len = in.length;
        for (int i = 0; len > i; ++i) {
            final char c2 = c[i];
            // The key cycles on i % 5, so index 6 takes key 12 and index 13 takes key 49.
            final int n = i % 5;
            int n2 = 0;
            switch (n) {
                case 0: {
                    n2 = 29;
                    break;
                }
                case 1: {
                    n2 = 12;
                    break;
                }
                case 2: {
                    n2 = 46;
                    break;
                }
                case 3: {
                    n2 = 49;
                    break;
                }
                default: {
                    n2 = 60;
                    break;
                }
            }
            c[i] = (char)(c2 ^ n2);
        }
        return new String(c).intern();
    }
}
