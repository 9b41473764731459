package com.elrorio.inet.mft.management.client.gui.keymanager.server;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.client.gui.common.ValueEvent;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

/**
 * Removes a keystore entry.
 *
 */
final class RemoveKeyAction extends ContextAction {
  private final ServerKeyPanel keyList;

  private static final String actionName = xorToString(toMaskedChars(""));
  private static final String actionDescription = xorToString(toMaskedChars(""));
  private static final String httpsMessage = xorToString(toMaskedChars(""));
  private static final String confirmMessage = xorToString(toMaskedChars(""));
  private static final String warningTitle = xorToString(toMaskedChars(""));
  private static final String registryKey = xorToString(toMaskedChars(""));
  private static final String inUseMessage = xorToString(toMaskedChars(""));
  private static final String confirmTitle = xorToString(toMaskedChars(""));

  /**
   * Initializes a keystore entry deletion action.
   *
   * @param context  event context
   * @param keyList  key manager list to use as source of key records
   */
  public RemoveKeyAction(EventContext context, ServerKeyPanel keyList) {
    super(context, actionName, actionDescription);
    Assert.notNull(keyList);
    this.keyList = keyList;
  }

  /**
   * Checks that the selected keystore entry is not in use by a
   * service and is not the key used for HTTPS, then asks the user
   * to confirm and deletes the entry.
   *
   * @param event  action event
   */
  public void actionPerformed(ActionEvent event) {
    CertificateTreeItem item = keyList.getSelectedItem();

    if (item == null) {
      return;
    }

    String alias = item.getAlias();
    String service = new ValueEvent(context, alias).dispatch().getValue();

    if (service != null) {
      showInUseWarning(alias, service);
      return;
    }

    try {
      WebServiceDescriptor service1 = (WebServiceDescriptor) Registry.get(registryKey);
      WebConfiguration config = service1.getConfiguration();
      boolean httpsEnabled = config.getHttpsEnabled();

      if (httpsEnabled && alias.equals(config.getKeyAlias())) {
        showHttpsWarning(alias);
        return;
      }

      if (confirmDelete(alias)) {
          keyList.removeItem(item);
      }
    }
    catch (Throwable t) {
      new ErrorEvent(context, t, true).fire();
    }
  }

  /**
   * Displays a confirmation asking the user to confirm the deletion
   * of a keystore entry.
   *
   * @param alias  keystore entry alias
   * @return {@code true} if the user decides to confirm the deletion
   */
  private boolean confirmDelete(String alias) {
    return new Confirmation(context, confirmTitle, confirmMessage).show(alias);
  }

  /**
   * Shows a warning if the entry the user selected to delete is currently
   * in use by a service.
   *
   * @param alias    keystore entry alias
   * @param service  service name
   */
  private void showInUseWarning(String alias, String service) {
    new Notification(context, warningTitle, inUseMessage, 0).show(new Object[]{alias, service});
  }

  /**
   * Shows a warning when the user attempts to delete a keystore entry
   * that is currently used for HTTPS.
   *
   * @param alias  keystore entry alias
   */
  private void showHttpsWarning(String alias) {
    new Notification(context, warningTitle, httpsMessage, 0).show(alias);
  }

  private static char[] toMaskedChars(String s) {
    char[] chars = s.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 0x14;
    }
    return chars;
  }

  private static String xorToString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i++) {
      chars[i] ^= //noinspection MagicNumber
        switch (i % 5) {
          case 0: yield 100;
          case 1: yield 101;
          case 2: yield 75;
          case 3: yield 87;
          default: yield 20;
        };
    }

    return new String(chars).intern();
  }
}
