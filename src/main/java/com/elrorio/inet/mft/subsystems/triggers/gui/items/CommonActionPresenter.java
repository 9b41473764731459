/*
 * Binds an action's parameters to a CommonActionPanel and turns the panel back into an
 * ActionContext. setParameters pushes every map entry into the panel. getActionContext walks the
 * configured parameter names, validating each through the panel before copying its value, and
 * stops at the first invalid one. showHelp looks up the registered Action whose class is exactly
 * actionClass in a list kept in Registry, and shows that action's name and description in a help
 * dialog created once at construction; onClose hides it.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionPresenter;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CommonActionPresenter implements ActionPresenter, HelpDialog.Listener {
  private final Class actionClass;
  private final CommonActionPanel panel;
  /**
   * Names read by getActionContext, validated and copied in this collection's iteration order.
   */
  private final Collection<String> parameters;
  private final ActionHelpDialog helpDialog;

  public CommonActionPresenter(Class actionClass, CommonActionPanel panel, Collection<String> parameters) {
    Assert.notNull(actionClass);
    this.actionClass = actionClass;

    Assert.notNull(panel);
    this.panel = panel;

    Assert.notNull(parameters);
    this.parameters = parameters;
    // Built once, parented on the panel's component, and reused by every showHelp call.
    this.helpDialog = new ActionHelpDialog(this.panel.asComponent());
  }

  public void setParameters(Map<String, String> parametersMap) {
    // No filtering against parameters: every key in the map, known or not, is passed to the panel.
    for (Map.Entry<String, String> entry : parametersMap.entrySet()) {
      panel.setParameter(entry.getKey(), entry.getValue());
    }
  }

  public void reset(String defaultUser) {
    panel.reset(defaultUser);
  }

  public void showHelp() {
    // findAction gives null when no registered action has exactly this class, and then help
    // silently does nothing.
    Action action = findAction(actionClass);
    if (action != null) {
      helpDialog.showHelp(new HelpProvider(action), this);
    }
  }

  public ActionContext getActionContext() throws ContextNotAvailableException {
    // A fresh context per call. With parameters [a, b] and b invalid, a is copied, then the
    // exception naming b is thrown and the partial context is dropped. An empty collection yields
    // a context holding only the action class.
    ActionContext context = new ActionContext();
    context.setActionClass(actionClass);
    for (String params : parameters) {
      validate(params);
      context.setParameter(params, panel.getParameter(params));
    }
    return context;
  }

  public void onClose(HelpDialog dialog) {
    dialog.hide();
  }

  private void validate(String param) throws ContextNotAvailableException {
    // The exception carries the name of the parameter that failed, so the caller can tell which
    // field is wrong.
    if (!panel.validateParameter(param))
      throw new ContextNotAvailableException(param);
  }

  private Action findAction(Class<? super Action> c) {
    // The list under registryActionsKey is cast unchecked. Matching uses == on classes, so
    // subclasses of c never match.
    for (Action action : (List<Action>) Registry.get(registryActionsKey))
      if (action.getClass() == c)
        return action;
    return null;
  }

  /**
   * Snapshots the action's display name and description when built, so later changes to the action
   * are not reflected.
   */
  private class HelpProvider implements ActionHelpDialog.HelpProvider {
    private final String actionName;
    private final String description;

    private HelpProvider(Action action) {
      // Two regex replacements applied in a fixed order: pattern 1 becomes 3 first, then pattern 0
      // becomes 2 on that result.
      this.actionName = action.getClass().getSimpleName()
              .replaceAll(helpTextKeys[1], helpTextKeys[3])
              .replaceAll(helpTextKeys[0], helpTextKeys[2]);
      this.description = action.getDescription();
    }

    public String getActionName() {
      return actionName;
    }

    public String getDescription() {
      return description;
    }

    /**
     * Filled once when the nested class initialises.
     */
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
      int key = 0x4e;
      char[] instr = str.toCharArray();
      int len = instr.length;
      if (len == 1)
        instr[0] = (char)(instr[0] ^ key);
      return instr;
    }
    /**
     * XORs each character in place with a key chosen by its position modulo 5 (for example
     * position 7 gives 7 % 5 = 2, key 13) and returns the interned result.
     */
    private static String decodeXorChars(char[] instr) {
      int key = 0x4e;
      int len = instr.length;
      for (int i = 0; len > i; i ++) {
        switch (i % 5) {
        case 0:
          key = 78;
          break;
        case 1:
          key = 94;
          break;
        case 2:
          key = 13;
          break;
        case 3:
          key = 7;
          break;
        default:
          key = 78;
        }
        instr[i] = (char)(instr[i] ^ key);
      }
      return new String(instr).intern();
    }
  }

  /**
   * Registry key for the list of Action instances searched by findAction, set once at class load.
   */
  private static final String registryActionsKey;

  static {
    registryActionsKey = decodeXorChars(toXorChars(""));
  }
  private static char[] toXorChars(String str) {
    int key = 0x74;
    char[] instr = str.toCharArray();
    int len = instr.length;
    if (len == 1)
      instr[0] = (char)(instr[0] ^ key);
    return instr;
  }
  /**
   * Same scheme as the nested decoder with its own keys per position modulo 5. The input array is
   * changed in place.
   */
  private static String decodeXorChars(char[] instr) {
    int key = 0x74;
    int len = instr.length;
    for (int i = 0; len > i; i ++) {
      switch (i % 5) {
      case 0:
        key = 49;
        break;
      case 1:
        key = 87;
        break;
      case 2:
        key = 63;
        break;
      case 3:
        key = 115;
        break;
      default:
        key = 116;
      }
      instr[i] = (char)(instr[i] ^ key);
    }
    return new String(instr).intern();
  }
}
