/*
 * Editor and presenter for DisableAccountAction. A pair of radio buttons chooses between a user
 * picked from a combo box and the current user, and two reusable panels hold the trigger error
 * message and the log flag. setParameters and reset first reload the user list from Registry.
 * getActionContext writes the chosen user, or null for the current user, with the other two
 * values. Help comes from an action help dialog and from a property help dialog opened by clicking
 * the help label. The static Factory accepts only the exact DisableAccountAction class.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItem;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItemFactory;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionPresenter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.actions.DisableAccountAction;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class DisableAccountItem implements ActionItem, ActionPresenter, HelpDialog.Listener {
  private final Resources resources;

  private final JPanel panel;
  private final JRadioButton usersButton;
  private final JLabel userHelpLabel;
  private final JRadioButton currentUserButton;
  private final JComboBox usersBox;

  private final StringPanel triggerErrorPanel;
  private final BooleanPanel logPanel;
  /**
   * Both providers are built once in the constructor and capture the action's texts at that
   * moment.
   */
  private final ActionHelpProvider actionHelpProvider;
  private final ActionPropertyHelpProvider propertyHelpProvider;

  /**
   * These constants are assigned in static blocks at class load, before any instance is created.
   */
  private static final Icon HELP_ICON;
  private static final String USER_PROPERTY;
  private static final String TRIGGER_ERROR_PROPERTY;
  private static final String LOG_PROPERTY;

  public DisableAccountItem(Action action) {
    this.resources = new Resources(resourceKeys[0]);
    this.panel = new JPanel();
    this.usersButton = new JRadioButton();
    this.currentUserButton = new JRadioButton();
    this.usersBox = new JComboBox();
    this.userHelpLabel = new JLabel(HELP_ICON);
    this.triggerErrorPanel = new StringPanel(AbstractAction.TRIGGER_ERROR_MESSAGE_DESCRIPTOR, action);
    this.logPanel = new BooleanPanel(AbstractAction.LOG_ACTION_DESCRIPTOR, action);
    this.actionHelpProvider = new ActionHelpProvider(action);
    this.propertyHelpProvider = new ActionPropertyHelpProvider(action, USER_PROPERTY);
    // init runs last because it lays out and wires all the components assigned above.
    init();
  }

  public JComponent getComponent() {
    return panel;
  }

  public ActionPresenter getPresenter() {
    return this;
  }

  public boolean supports(Class actionClass) {
    return DisableAccountAction.class == actionClass;
  }

  public void setParameters(Map<String, String> parametersMap) {
    // The list is reloaded before selecting, because setSelectedUser checks usersButton's enabled
    // state, which setUsers sets.
    setUsers((String[]) Registry.get(resourceKeys[12]));
    setSelectedUser(parametersMap.get(USER_PROPERTY));
    triggerErrorPanel.setValue(parametersMap.get(TRIGGER_ERROR_PROPERTY));
    logPanel.setValue(parametersMap.get(LOG_PROPERTY));
  }

  public void reset(String defaultUser) {
    setUsers((String[]) Registry.get(resourceKeys[12]));
    // Reset always returns the choice to the current user, whatever the list holds.
    currentUserButton.setSelected(true);
    triggerErrorPanel.reset(defaultUser);
    logPanel.reset(defaultUser);
  }

  public ActionContext getActionContext() throws ContextNotAvailableException {
    ActionContext context = new ActionContext();
    context.setActionClass(DisableAccountAction.class);
    // Null in USER_PROPERTY stands for the current user. Otherwise the combo box's selected item
    // is stored as text.
    context.setParameter(USER_PROPERTY, usersButton.isSelected() ? usersBox.getSelectedItem().toString() : null);
    context.setParameter(TRIGGER_ERROR_PROPERTY, triggerErrorPanel.getValue());
    context.setParameter(LOG_PROPERTY, logPanel.getValue());
    return context;
  }

  public void showHelp() {
    // A new dialog is created on each call rather than reused.
    new ActionHelpDialog(panel).showHelp(actionHelpProvider, this);
  }

  public void onClose(HelpDialog dialog) {
    dialog.hide();
  }

  public String toString() {
    // Fixed text from resource entry 11, whatever the item's state.
    return resourceKeys[11];
  }

  private void init() {
    usersBox.setEditable(false);
    initButtons();

    panel.setLayout(new BorderLayout(0, 0));
    // Everything sits in one MigLayout panel wrapped in a scroll pane, and the scroll pane fills
    // the outer BorderLayout under constraint entry 2.
    JPanel componentPanel = new JPanel(new MigLayout(resourceKeys[8], resourceKeys[1], resourceKeys[5]));
    componentPanel.add(usersButton, resourceKeys[4]);
    componentPanel.add(usersBox);
    componentPanel.add(userHelpLabel, resourceKeys[7]);
    componentPanel.add(currentUserButton, resourceKeys[6]);
    componentPanel.add(triggerErrorPanel.asComponent(), resourceKeys[3]);
    componentPanel.add(logPanel.asComponent(), resourceKeys[3]);
    componentPanel.setBorder(UITools.createRecommendedBorder());
    panel.add(new JScrollPane(componentPanel), resourceKeys[2]);

    initI18n();
    initListeners();
  }

  private void initButtons() {
    // The group makes the two radio buttons mutually exclusive.
    ButtonGroup group = new ButtonGroup();
    group.add(usersButton);
    group.add(currentUserButton);
    Enabler.bind(usersButton, usersBox);
  }

  private void initI18n() {
    usersButton.setText(resources.getString(resourceKeys[10]));
    currentUserButton.setText(resources.getString(resourceKeys[9]));
  }

  private void initListeners() {
    userHelpLabel.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent event) {
        showPropertyHelp();
      }
    });
  }

  private void setUsers(final String[] users) {
    // Always clears the box first. A null or empty array leaves it empty and deselects and
    // disables usersButton. Otherwise users are added in array order and the button is enabled.
    usersBox.removeAllItems();
    if (users == null || users.length == 0) {
      usersButton.setSelected(false);
      usersButton.setEnabled(false);
      return;
    }

    for (String user : users) {
      usersBox.addItem(user);
    }

    usersButton.setEnabled(true);
  }

  private void setSelectedUser(final String user) {
    // A null user selects the current-user option.
    if (user == null) {
      currentUserButton.setSelected(true);
      return;
    }

    if (usersButton.isEnabled()) {
      usersButton.setSelected(true);
      // Because the box is not editable, a user missing from the list leaves the combo selection
      // as it was, while usersButton is still selected.
      usersBox.setSelectedItem(user);
    }
  }

  private void showPropertyHelp() {
    new ActionPropertyHelpDialog(panel).showHelp(propertyHelpProvider, this);
  }

  /**
   * Same as CommonActionPresenter's help provider, but the two regex replacements run in the order
   * 2→3, then 0→1.
   */
  private class ActionHelpProvider implements ActionHelpDialog.HelpProvider {
    private final String actionName;
    private final String description;

    private ActionHelpProvider(Action action) {
      this.actionName = action.getClass().getSimpleName()
              .replaceAll(helpTextKeys[2], helpTextKeys[3])
              .replaceAll(helpTextKeys[0], helpTextKeys[1]);
      this.description = action.getDescription();
    }

    public String getActionName() {
      return actionName;
    }

    public String getDescription() {
      return description;
    }

    private static final String[] helpTextKeys;
    static {
      helpTextKeys = new String[] {
              decodeXorChars(toXorChars("")),
              decodeXorChars(toXorChars("")),
              decodeXorChars(toXorChars("")),
              decodeXorChars(toXorChars(""))
      };
    }
    private static char[] toXorChars(String str) {
      int key = 0x0f;
      char[] instr = str.toCharArray();
      int len = instr.length;
      if (len == 1)
        instr[0] = (char)(instr[0] ^ key);
      return instr;
    }
    /**
     * Position modulo 5 picks the key; for example position 3 uses key 102.
     */
    private static String decodeXorChars(char[] instr) {
      int key = 0x0f;
      int len = instr.length;
      for (int i = 0; len > i; i ++) {
        switch (i % 5) {
        case 0:
          key = 74;
          break;
        case 1:
          key = 47;
          break;
        case 2:
          key = 78;
          break;
        case 3:
          key = 102;
          break;
        default:
          key = 15;
        }
        instr[i] = (char)(instr[i] ^ key);
      }
      return new String(instr).intern();
    }
  }

  /**
   * Help for USER_PROPERTY only; the property name itself serves as the signature.
   */
  private class ActionPropertyHelpProvider implements ActionPropertyHelpDialog.HelpProvider {
    private final String signature;
    private final String description;
    private final String example;

    private ActionPropertyHelpProvider(Action action, String property) {
      this.signature = property;
      this.description = action.getPropertyDescription(property);
      this.example = action.getPropertyExample(property);
    }

    public String getSignature() {
      return signature;
    }

    public String getDescription() {
      return description;
    }

    public String getExample() {
      return example;
    }
  }

  public static class Factory implements ActionItemFactory {
    public boolean supports(Action action) {
      // Exact class match, so subclasses of DisableAccountAction are not accepted.
      return DisableAccountAction.class == action.getClass();
    }

    public ActionItem create(Action action) {
      // Guards against create being called without a prior supports check.
      Assert.isTrue(supports(action), assertMessage);
      return new DisableAccountItem(action);
    }

    private static final String assertMessage;
    static {
      assertMessage = decodeXorChars(toXorChars(""));
    }
    private static char[] toXorChars(String str) {
      int key = 0x22;
      char[] instr = str.toCharArray();
      int len = instr.length;
      if (len == 1)
        instr[0] = (char)(instr[0] ^ key);
      return instr;
    }
    private static String decodeXorChars(char[] instr) {
      int key = 0x22;
      int len = instr.length;
      for (int i = 0; len > i; i ++) {
        switch (i % 5) {
        case 0:
          key = 127;
          break;
        case 1:
          key = 95;
          break;
        case 2:
          key = 90;
          break;
        case 3:
          key = 102;
          break;
        default:
          key = 34;
        }
        instr[i] = (char)(instr[i] ^ key);
      }
      return new String(instr).intern();
    }
  }

  private static final String[] resourceKeys;

  static {
    // The property names are decoded before resourceKeys because static blocks run in textual
    // order. The constructor reads both, so all must be set before the first instance exists.
    USER_PROPERTY = decodeXorChars(toXorChars(""));
    LOG_PROPERTY = decodeXorChars(toXorChars(""));
    TRIGGER_ERROR_PROPERTY = decodeXorChars(toXorChars(""));
    resourceKeys = new String[] {
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
    };
  }
  private static char[] toXorChars(String str) {
    int key = 0x7f;
    char[] instr = str.toCharArray();
    int len = instr.length;
    if (len == 1)
      instr[0] = (char)(instr[0] ^ key);
    return instr;
  }
  /**
   * XORs each character in place with a key chosen by position modulo 5 (position 4 uses key 127)
   * and returns the interned string.
   */
  private static String decodeXorChars(char[] instr) {
    int key = 0x7f;
    int len = instr.length;
    for (int i = 0; len > i; i ++) {
      switch (i % 5) {
      case 0:
        key = 72;
        break;
      case 1:
        key = 64;
        break;
      case 2:
        key = 102;
        break;
      case 3:
        key = 33;
        break;
      default:
        key = 127;
      }
      instr[i] = (char)(instr[i] ^ key);
    }
    return new String(instr).intern();
  }

  static {
    ImageIcon tempIcon;
    // The help icon is loaded once from a class-relative resource and shared by all instances.
    tempIcon = new ImageIcon(DisableAccountItem.class.getResource(decodeXorChars(toXorChars(""))), "");
    HELP_ICON = tempIcon;
  }
}
