/*
 * Deletes the entry currently selected in the key manager panel once the user confirms. It reads
 * the selection from the panel and asks the panel to remove that item.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.client;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

final class DeleteKeyAction extends ContextAction {

  private static final String name;
  private static final String description;
  private static final String confirmTitle;
  private static final String confirmMessage;

  private final KeyManagerPanel manager;

  public DeleteKeyAction(EventContext context, KeyManagerPanel manager) {
    super(context, name, description);
    Assert.notNull(manager);
    this.manager = manager;
  }

  public void actionPerformed(ActionEvent e) {
    KeyTreeItem entry = manager.getSelectedEntry();
    // Nothing is selected, so there is nothing to confirm or delete.
    if (entry == null) {
      return;
    }
    if (confirmDelete(entry.getAlias())) {
      // Removal happens only when the confirmation returns true; declining leaves the panel
      // unchanged.
      manager.removeEntry(entry);
    }
  }

  private boolean confirmDelete(String alias) {
    // The entry's alias is passed to the confirmation's show call.
    return new Confirmation(context, confirmTitle, confirmMessage).show(alias);
  }

  /**
   * Gives decode its own char array. For a one-character input, that char is first XORed with a
   * fixed value.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 43);
    }
    return chars;
  }

  // XOR-decodes an encoded string constant with a repeating five-value key
  private static String decode(char[] chars) {
    // Modifies the array in place and interns the result.
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 8 : i % 5 == 1 ? 53 : i % 5 == 2 ? 86 : i % 5 == 3 ? 108 : 43));
    }
    return new String(chars).intern();
  }

  static {
    name = decode(toChars(""));
    description = decode(toChars(""));
    confirmTitle = decode(toChars(""));
    confirmMessage = decode(toChars(""));
  }

}
