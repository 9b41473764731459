/*
 * Background task that runs a ServiceBatchCommand for one named service. The command gets the
 * descriptors to add or modify, the descriptors to remove and an empty Configuration array. The
 * task title is a StringResource whose key is computed once when the class loads. The execute
 * method starts the task and then asserts success, so callers see a failure as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui.domain.security;

import com.elrorio.inet.mft.management.client.gui.common.BackgroundTask2;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.ServiceBatchCommand;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class SecurityServicesTask extends BackgroundTask2 {

  private static final String resourceKey = decode(toCharArray(""));

  public SecurityServicesTask(EventContext context, String serviceName, 
                            ServiceDescriptor[] addOrModifyDescriptors,
                            ServiceDescriptor[] removeDescriptors) {
    super(context, new StringResource(context, resourceKey).toString(), 
          new ServiceBatchCommand(context, serviceName, addOrModifyDescriptors, removeDescriptors,
                                  new Configuration[0]));
  }
  
  public void execute() throws Throwable {
    // start runs before assertSuccess, so the success check sees the result of this run.
    start();
    assertSuccess();
  }

	// Decoding helpers for obfuscated string literals.
	private static char[] toCharArray(String s) {
		char[] chars = s.toCharArray();
		// Only one-char input gets the extra XOR with 2.
		if (chars.length == 1) {
			chars[0] ^= 2;
		}
		return chars;
	}

	
	private static String decode(char[] strScrambled) {
		char[] chrDecoded = strScrambled;
		// For example, index 8 gives 8 % 5 = 3 and key 86; the caller's array is overwritten.
		for (int i = 0, n = chrDecoded.length; i < n; i++) {
			int xor = 0;
			switch (i % 5) {
				case 0:
					xor = 36;
					break;
				case 1:
					xor = 11;
					break;
				case 2:
					xor = 24;
					break;
				case 3:
					xor = 86;
					break;
				default:
					xor = 2;
			}
			chrDecoded[i] = (char)(chrDecoded[i] ^ xor);
		}
		
		return new String(chrDecoded).intern();
	}
}
