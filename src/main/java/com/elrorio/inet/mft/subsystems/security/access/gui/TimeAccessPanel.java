/*
 * Swing view for a time-based access setting: a checkbox that turns access control on, and a
 * weekly rules panel below it, placed in a single tab above an apply/discard button bar. The
 * constructor loads localized resources, builds the widgets and calls init, which lays out the
 * panel, registers the apply and discard actions in the action map and then localizes them. Only
 * after that does the panel attach itself to the presenter. Apply checks the rules panel before
 * handing the view to the presenter, while discard hands it over directly. The popup menu reuses
 * the same actions from the action map, so it only works once init has run.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.inet.mft.subsystems.gui.ServiceController;
import com.elrorio.inet.mft.subsystems.security.access.TimeAccessRule;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class TimeAccessPanel extends JPanel implements TimeAccessView, Identifiable, TreeItem, PopupMenuOwner {

    /**
     * Receives apply and discard requests. It is assigned after attach returns, as the last field
     * set in the constructor.
     */
    private final TimeAccessPresenter presenter;
    private final String id;
    private final Resources resources;
    private final String title;
    private final Icon icon;
    private final JCheckBox enabledBox;
    private final WeeklyAccessRulesPanel rulesPanel;
    public static int mode;

    public TimeAccessPanel(TimeAccessPresenter presenter, String prefix) {
        super();
        int mode = TimeAccessPanel.mode;
        // The id combines the caller's prefix with the current time in milliseconds, so panels
        // built at different moments get different ids.
        this.id = String.format(strings[18], prefix, Long.valueOf(System.currentTimeMillis()));
        // The resource bundle name is derived from this class's fully qualified name plus a fixed
        // suffix, so the resources sit next to the class.
        this.resources = new Resources(TimeAccessPanel.class.getName() + strings[17]);
        this.title = resources.getString(strings[16]);
        this.icon = resources.getIcon(strings[15]);
        this.enabledBox = new JCheckBox();
        this.rulesPanel = new WeeklyAccessRulesPanel();
        init();
        // Attaching lets the presenter fill the view through setRules and setEnabled, which is why
        // the widgets must already exist here.
        presenter.attach(this);
        this.presenter = presenter;
        if (AbstractEvent.modeFlag) {
            mode++;
            TimeAccessPanel.mode = mode;
        }
    }

    public void show(ServiceController controller) {
        //do nothing
    }

    /**
     * This override reports the checkbox state, not whether the component is enabled, so any Swing
     * code asking this panel isEnabled gets the access-control flag.
     */
    @Override
    public boolean isEnabled() {
        return enabledBox.isSelected();
    }

    /**
     * This only ticks or clears the checkbox and leaves the component's own enabled state
     * untouched. The presenter uses it to load the stored flag.
     */
    @Override
    public void setEnabled(boolean enabled) {
        enabledBox.setSelected(enabled);
    }

    public List<TimeAccessRule> getRules() {
        return rulesPanel.getRules();
    }

    public void setRules(List<TimeAccessRule> rules) {
        rulesPanel.setRules(rules);
    }

    /**
     * The error is shown through ExceptionPresenter with a localized title, parented to this
     * panel.
     */
    public void displayError(Throwable error) {
        ExceptionPresenter.show(this, resources.getString(strings[19]), error);
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return title;
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * A fresh menu is built on each call. Its items wrap the same Action instances as the buttons,
     * so text, mnemonic and enabled state stay in step with the button bar. If an action is
     * missing from the map, the item is built from a null action.
     */
    @Override
    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();

        ActionMap actionMap = getActionMap();

        JMenuItem applyItem = new JMenuItem(actionMap.get(strings[8]));
        applyItem.setFont(applyItem.getFont().deriveFont(Font.PLAIN));
        menu.add(applyItem);

        JMenuItem discardItem = new JMenuItem(actionMap.get(strings[7]));
        discardItem.setFont(discardItem.getFont().deriveFont(Font.PLAIN));
        menu.add(discardItem);

        menu.show(component, x, y);
    }

    /**
     * The checkbox and rules panel share one bordered panel with a 12-pixel vertical gap. That
     * panel and the button bar go into a wrapper, which becomes the only tab, titled by getText.
     */
    private void init() {
        setLayout(new BorderLayout());

        JPanel wrapper = new JPanel(new BorderLayout());

        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(enabledBox, strings[0]);
        panel.add(rulesPanel, strings[2]);
        panel.setBorder(UITools.createDataBorder());

        // EnablingController ties the rules panel to the checkbox. The controller is not stored,
        // so it lives through the listeners it registers.
        new EnablingController(enabledBox, new JComponent[]{rulesPanel});

        wrapper.add(panel, strings[2]);
        wrapper.add(createButtonBar(), strings[1]);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab(getText(), null, wrapper);
        add(tabbedPane, strings[2]);
        // Localization must follow createButtonBar, because initI18n looks the actions up in the
        // action map. If it ran earlier, the null check would silently skip them.
        initI18n();
    }

    private void initI18n() {
        enabledBox.setText(resources.getString(strings[14]));

        ActionMap actionMap = getActionMap();
        initActionI18n(actionMap.get(strings[8]), strings[12]);
        initActionI18n(actionMap.get(strings[7]), strings[13]);
    }

    /**
     * A null action is skipped rather than failing. The character resource is widened to int so
     * that it is stored as an Integer value.
     */
    private void initActionI18n(Action action, String prefix) {
        if (action != null) {
            action.putValue(strings[6], resources.getString(prefix + strings[3]));
            action.putValue(strings[5], (int) resources.getChar(prefix + strings[4]));
        }
    }

    /**
     * The actions are kept in the component's action map so that showMenu and initActionI18n reach
     * the very instances the buttons use.
     */
    private JPanel createButtonBar() {
        AbstractAction applyAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                applyActionPerformed();
            }
        };

        AbstractAction discardAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                discardActionPerformed();
            }
        };

        ActionMap actionMap = getActionMap();
        actionMap.put(strings[8], applyAction);
        actionMap.put(strings[7], discardAction);

        JPanel panel = new JPanel(new MigLayout(strings[11]));
        panel.add(new JButton(applyAction), strings[10]);
        panel.add(new JButton(discardAction), strings[9]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Invalid input in any selected day stops the apply silently. The presenter is called only
     * when every selected day passes isCorrect.
     */
    private void applyActionPerformed() {
        if (rulesPanel.isCorrect()) {
            presenter.apply(this);
        }
    }

    /**
     * Discarding needs no validation and is passed straight to the presenter.
     */
    private void discardActionPerformed() {
        presenter.discard(this);
    }

    private static final String[] strings = new String[]{decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 6;
        return chars;
    }

    private static String decodeString(char[] text) {
        for (int i = 0, length = text.length; i < length; i++) {
            text[i] ^= new int[]{0x1E, 0x19, 0x65, 0x40, 6}[i % 5];
        }
        return new String(text).intern();
    }
}
