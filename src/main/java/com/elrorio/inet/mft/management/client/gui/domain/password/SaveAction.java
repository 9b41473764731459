/*
 * Save button and menu action for a PasswordPanel2. Each trigger starts a TaskPerformer on the
 * main frame that runs one ServiceUpdateCommand, then makes the form's state the owner's new saved
 * descriptor. Any Throwable from these steps is fired as an ErrorEvent, so it never escapes the
 * Swing event handler.
 */
package com.elrorio.inet.mft.management.client.gui.domain.password;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.ServiceUpdateCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

class SaveAction extends ContextAction {

    private final PasswordPanel2 owner;
    
    /**
     * strings[0] and strings[1] go to ContextAction; strings[2] is resolved through StringResource
     * and passed to the TaskPerformer.
     */
    final static private String[] strings = { xorToString(toMaskedChars("")), xorToString(toMaskedChars("")), xorToString(toMaskedChars("")) };

	public SaveAction(EventContext context, PasswordPanel2 owner) {
		super(context, strings[0], strings[1]);
		Assert.notNull(owner);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		try {
            // The command receives the panel name, the last saved descriptor and a separately
            // built descriptor from the form, so it gets the old and the new policy as distinct
            // objects. If creating or starting the task throws, updateDescriptor is skipped and
            // the saved baseline stays as it was.
            new TaskPerformer(Registry.getFrame(), new StringResource(context, strings[2]).toString(), true, new AbstractTask[]{new ServiceUpdateCommand(context, owner.getPanelName(), owner.getPasswordDescriptor(), owner.getServiceDescriptor(), true)}).start();
			owner.updateDescriptor();
		} catch(Throwable ex) {
	        // Catching Throwable turns even errors during task setup into an ErrorEvent for the
	        // context to handle.
	        new ErrorEvent(context, ex, true).fire();
		}
	}

	private static char[] toMaskedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3b;
		}
		return chars;
	}

	// Decodes an embedded string constant with a repeating five-value XOR key.
	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 12;
					break;
				case 1:
					key = 35;
					break;
				case 2:
					key = 5;
					break;
				case 3:
					key = 102;
					break;
				default:
					key = 59;
					break;
			}
			chars[i] ^= (char) key;
		}
		return new String(chars).intern();
	}
}
