/*
 * Applies the edited security service descriptors of a SecurityPanel when the action fires. It
 * first checks each descriptor the panel builds against the server parameters and, at the first
 * one not allowed, shows a notification and stops. Otherwise a ServiceStartupGuard decides whether
 * to go on, a SecurityServicesTask runs with the panel's stored and newly built descriptors, the
 * panel updates its descriptors and the guard relaunches. Any Throwable becomes an error event.
 */
package com.elrorio.inet.mft.management.client.gui.domain.security;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.client.gui.common.ServiceStartupGuard;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ApplyDescriptorsAction extends ContextAction {

  private final SecurityPanel target;

  /**
   * Entries 0 and 1 go to the ContextAction constructor; entries 2 and 3 are the title and message
   * of the license notification.
   */
  private static final String[] labels = {
    xorToString(toMaskedChars("")),
    xorToString(toMaskedChars("")),
    xorToString(toMaskedChars("")),
    xorToString(toMaskedChars("")),
  };

  public ApplyDescriptorsAction(EventContext context, SecurityPanel target) {
    super(context, labels[0], labels[1]);
    Assert.notNull(target);
    this.target = target;
  }

  public void actionPerformed(ActionEvent e) {
    try {
      if (!checkLicense()) {
        return;
      }

      ServiceStartupGuard guard = new ServiceStartupGuard(context, target.getPanelName());
      if (!guard.isAllowed()) {
        return;
      }

      ServiceDescriptor [] prev = target.getServiceDescriptors();
      ServiceDescriptor [] curr = target.buildServiceDescriptors();

      SecurityServicesTask dialog =
              new SecurityServicesTask(context, target.getPanelName(), prev, curr);
      dialog.execute();

      // SecurityServicesTask.execute calls assertSuccess, so a failed batch throws here and skips
      // both the panel update and the relaunch, reaching the catch instead.
      target.updateServiceDescriptors();
      guard.launchIfStarted();

    } catch (Throwable ex) {
      new ErrorEvent(context, ex, true).fire();
    }
  }

  private boolean checkLicense() throws Throwable {
    // The loop returns at the first class the server does not allow, so at most one notification
    // is shown per trigger.
    for (ServiceDescriptor disclosureDescriptor : target.buildServiceDescriptors()) {
      if (!Registry.getServerParameters().allowsDescriptor(disclosureDescriptor.getClass())) {
        showLicenseError(disclosureDescriptor.toString(), Registry.getServerParameters().getLicense().getType());
        return false;
      }
    }
    return true;
  }

  private void showLicenseError(String descriptorType, String licenseType) {
    String title = labels[2];
    String msg = labels[3];
    // The descriptor text and the license type go in as arguments for the message.
    new Notification(context, title, msg, 0).show(new Object[]{descriptorType, licenseType});
  }

	// Decoding helpers for obfuscated string literals.
	private static char[] toMaskedChars(String p) {
		// Only a one-character input gets XORed with 40 here; longer input passes through
		// unchanged.
		char[] chars = p.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 40;
		}
		return chars;
	}

	
	private static String xorToString(char[] p) {
		char[] chars = p;
		// Each char is XORed in place with a key picked by i % 5. For example, index 7 gives 7 % 5
		// = 2 and so key 74, and index 4 gives key 40.
		for (int i = 0, n = chars.length; i < n; i++) {
			int xor = 0;
			switch (i % 5) {
				case 0:
					xor = 69;
					break;
				case 1:
					xor = 124;
					break;
				case 2:
					xor = 74;
					break;
				case 3:
					xor = 49;
					break;
				default:
					xor = 40;
			}
			chars[i] = (char)(chars[i] ^ xor);
		}
		
		return new String(chars).intern();
	}
}
