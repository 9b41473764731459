/*
 * Catch-all item factory: it accepts any action and builds a CommonActionItem that shares the
 * property panel factory passed at construction.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItem;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItemFactory;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.Assert;

public class CommonItemFactory implements ActionItemFactory {
  private final PropertyPanelFactory panelFactory;

  public CommonItemFactory(PropertyPanelFactory panelFactory) {
    Assert.notNull(panelFactory);
    this.panelFactory = panelFactory;
  }

  /**
   * Unconditionally true, so this factory suits use as the last fallback.
   */
  public boolean supports(Action action) {
    return true;
  }

  public ActionItem create(Action action) {
    return new CommonActionItem(action, panelFactory);
  }
}
