/*
 * Runs a reverse-proxy connection test against the SFTP settings entered in a panel. When fired,
 * the action checks the panel and reads its descriptor. If that descriptor uses credentials, it
 * asks for a username and password and writes them into the descriptor. It then hands the
 * descriptor to a test task, with this action as the listener. A finished test shows an
 * information dialog, and a cancelled one does nothing.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources.panels;

import com.elrorio.inet.mft.management.client.gui.domain.resources.CredentialsDialog;
import com.elrorio.inet.mft.subsystems.gui.InfoDialog;
import com.elrorio.inet.mft.subsystems.gui.IndeterminateProgressDialog;
import com.elrorio.inet.mft.subsystems.gui.RemoteErrorDialog;
import com.elrorio.inet.mft.subsystems.gui.operation.TestReverseProxyListener;
import com.elrorio.inet.mft.subsystems.gui.operation.TestReverseProxyTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class KeyFileBrowseAction extends ContextAction implements TestReverseProxyListener
{
	/**
	 * Each constant is built once at class load by running the literal through prepareChars and
	 * then decodeChars; actionName and actionDescription are passed to the ContextAction
	 * constructor.
	 */
	private static final String actionName = decodeChars(prepareChars(""));
	private static final String iconPath = decodeChars(prepareChars(""));
	private static final String actionDescription = decodeChars(prepareChars(""));
	private static final String helpKey = decodeChars(prepareChars(""));

	private static final String label = decodeChars(prepareChars(""));
	private static final String tooltip = decodeChars(prepareChars(""));

	private final SftpResourcePanel2 panel;
	private final TestReverseProxyTask operation;
	private final InfoDialog helper;

	public KeyFileBrowseAction(EventContext context, SftpResourcePanel2 panel)
	{
		super(context, actionName, actionDescription);
		Assert.notNull(panel);

		this.panel = panel;

		// The progress and error dialogs are parented to the panel, and this single task instance
		// is reused for every run of the action.
		this.operation = new TestReverseProxyTask(new IndeterminateProgressDialog(this.panel, false), new RemoteErrorDialog(this.panel));
		this.helper = new InfoDialog(this.panel);
	}

 	public void actionPerformed(ActionEvent e)
 	{
		// An invalid panel stops the action before any descriptor is read or any dialog is shown.
		if(!panel.isCorrect())
		{
			return;
		}

		// The cast requires the panel's descriptor to be an SFTP descriptor; any other type throws
		// ClassCastException here.
		com.elrorio.inet.mft.resources.SftpResourceDescriptor descriptor = (com.elrorio.inet.mft.resources.SftpResourceDescriptor)panel.getDescriptor();

		if (descriptor.getUsingCredentials())
		{
			CredentialsDialog credentialsDialog = new CredentialsDialog(context);

			// Cancelling aborts without starting the test and leaves the descriptor's username and
			// password unchanged.
			if (promptCredentials(credentialsDialog))
			{
				return;
			}

			descriptor.setUsername(credentialsDialog.getUsername());
			descriptor.setPassword(credentialsDialog.getPassword());
		}

		operation.execute(this, descriptor);
 	}

	/**
	 * Returns true when the user cancelled. isCanceled is read after dispose, so the dialog must
	 * keep that flag once disposed.
	 */
	private boolean promptCredentials(CredentialsDialog dialog)
	{
		dialog.setVisible(true);
		dialog.dispose();

		return dialog.isCanceled();
	}

	public void onCompleted(TestReverseProxyTask task) {
		helper.showMessage();
	}

	public void onCancelled(TestReverseProxyTask task) {}

	// Masks the first character of very short values before decoding
	private static char[] prepareChars(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x47;
		}
		return chars;
	}

	// XORs each character with a repeating five-value key
	private static String decodeChars(char[] chars)
	{
		int length = chars.length;
		for (int index = 0; length > index; index++)
		{
			char current = chars[index];
			int key;
			// The key depends only on the position: index 7 gives 7 % 5 = 2 and so key 119, and
			// the pattern repeats every five characters.
			switch (index % 5)
			{
				case 0:
					key = 112;
					break;
				case 1:
					key = 126;
					break;
				case 2:
					key = 119;
					break;
				case 3:
					key = 51;
					break;
				default:
					key = 71;
					break;
			}
			// The array is changed in place, which is harmless here because prepareChars hands
			// over a fresh copy from toCharArray.
			chars[index] = (char) (current ^ key);
		}
		return new String(chars).intern();
	}
}
