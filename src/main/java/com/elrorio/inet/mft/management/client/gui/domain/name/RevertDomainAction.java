/*
 * An action that drops unsaved description edits on a DomainTab by having it restore its last
 * saved description. Its two label strings go to the ContextAction constructor.
 */
package com.elrorio.inet.mft.management.client.gui.domain.name;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RevertDomainAction extends ContextAction {

  /**
   * The tab to revert; the constructor rejects null.
   */
  private final DomainTab domainPanel;
  private static final String[] labels = {decode(toChars("")),
      decode(toChars(""))};

  public RevertDomainAction(EventContext context, DomainTab domainPanel) {
    super(context, labels[0], labels[1]);
    Assert.notNull(domainPanel);
    this.domainPanel = domainPanel;
  }

  public void actionPerformed(ActionEvent event) {
    // Nothing is sent anywhere and nothing is confirmed; only the form text changes.
    domainPanel.restoreDescription();
  }

  /**
   * One-character strings get this file's mask; other lengths pass through unchanged.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x47;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant
  private static String decode(char[] chars) {
    // The key depends on position modulo 5; the result is interned.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 19;
          break;
        case 1:
          key = 29;
          break;
        case 2:
          key = 74;
          break;
        case 3:
          key = 50;
          break;
        default:
          key = 71;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
