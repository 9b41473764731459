/*
 * Builds a modal dialog with four tabs for server key pairs, client certificates and public keys,
 * PGP keys and printing, plus OK and Cancel buttons. The constructor creates every panel and then
 * wires the layout, shortcuts and texts. open() stores a KeyManagerListener and shows the dialog.
 * OK calls the listener's accept and Cancel calls its reject, so the listener decides when to call
 * close(). importKeys fills the tabs from a Keys object, and exportKeys gathers the edited state
 * back into a new Keys.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.management.client.gui.keymanager.pgp.PgpKeyManagerPanel;
import com.elrorio.inet.mft.management.client.gui.keymanager.server.ServerKeyPanel;
import com.elrorio.inet.mft.subsystems.keys.gui.KeyRingDialog;
import com.elrorio.inet.mft.subsystems.keys.gui.KeySigningPresenter;
import com.elrorio.inet.mft.subsystems.keys.gui.KeysModelAdapter;
import com.elrorio.inet.mft.subsystems.keys.gui.SignatureDialog;
import com.elrorio.pgp.BouncyCastlePgpFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.error.VisualErrorPresenter;
import com.elrorio.util.gui.error.VisualExceptionPresenter;
import com.elrorio.util.gui.tools.CommonPrinter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class KeyManagerDialog {

	/**
	 * Applied with setSize rather than pack, so the dialog opens at 580 by 455 whatever the
	 * panels' preferred sizes are.
	 */
	private static final Dimension DIALOG_SIZE = new Dimension(580, 455);

	private final Resources resources;
	private final JDialog dialog;
	private final JTabbedPane tabbedPane;

	private final ServerKeyPanel serverPanel;
	private final com.elrorio.inet.mft.management.client.gui.keymanager.client.KeyManagerPanel clientPanel;
	private final PgpKeyManagerPanel pgpPanel;
	/**
	 * Two classes named KeyManagerPanel are used, so both fields spell out the package; this one
	 * is the print tab's panel from the dialog's own package.
	 */
	private final com.elrorio.inet.mft.subsystems.gui.menu.keymanager.KeyManagerPanel printPanel;

	private final JButton okButton;
	private final JButton cancelButton;
	/**
	 * Stays null until open() is called, so accept() or reject() before that would throw a
	 * NullPointerException.
	 */
	private KeyManagerListener listener;

	public static boolean flag;

	public KeyManagerDialog(Component parent, EventContext context) {
		boolean invert = flag;
		resources = new Resources(strings[5]);
		dialog    = UITools.createDialog(parent);

		tabbedPane  = new JTabbedPane();
		serverPanel = new ServerKeyPanel(context);
		clientPanel = new com.elrorio.inet.mft.management.client.gui.keymanager.client.KeyManagerPanel(context);
		KeyRingDialog keyRingDialog = new KeyRingDialog(dialog);
		// One KeyRingDialog, parented to this dialog, backs the signing presenter and both its
		// error and exception views.
		pgpPanel = new PgpKeyManagerPanel(context, new KeysModelAdapter(new SignatureDialog(dialog)),
				new KeySigningPresenter(keyRingDialog, new VisualErrorPresenter(
						keyRingDialog.createErrorView()), new VisualExceptionPresenter(
						keyRingDialog.createExceptionView()), new BouncyCastlePgpFactory(0, 0)));
		// The simple name resolves to this package's KeyManagerPanel because only the client
		// panel's class is written fully qualified.
		printPanel  = new KeyManagerPanel(new PrintController(new CommonPrinter()));

		okButton     = new JButton();
		cancelButton = new JButton();

		// Must run after every panel and both buttons exist, because the setup steps read these
		// fields.
		setupComponents();
		if (invert) {
			AbstractEvent.inverted = !AbstractEvent.inverted;
		}
	}

	private void setupComponents() {
		setupDialog();
		setupShortcuts();
		setupTexts();
	}

	private void setupDialog() {
		dialog.setContentPane(buildContent());
        // With DO_NOTHING_ON_CLOSE, Swing does not hide the window when the user closes it; the
        // dialog stays up until code calls close().
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowCloseListener(this));
		dialog.setModal(true);
		dialog.setSize(DIALOG_SIZE);
	}

	private Container buildContent() {
		JPanel content = new JPanel(new BorderLayout(0, 0));

		tabbedPane.addTab(serverPanel.toString(), serverPanel);
		tabbedPane.addTab(clientPanel.toString(), clientPanel);
		tabbedPane.addTab(pgpPanel.toString(), pgpPanel);
		tabbedPane.addTab(printPanel.getTitle(), printPanel.getComponent());

		// The tabs sit in a bordered inner panel, and body wraps that panel next to the button
		// row, so the recommended border surrounds only the tabs.
		content.add(tabbedPane, strings[12]);
		content.setBorder(UITools.createRecommendedBorder());

		JPanel body = new JPanel(new BorderLayout(0, 0));
		body.add(content, strings[12]);

		body.add(buildButtonPanel(), strings[11]);

		return body;
	}

	private JPanel buildButtonPanel() {
		// The layout and column constraints come from the decoded string table.
		JPanel panel = new JPanel(new MigLayout(strings[7], strings[6], ""));

		okButton.addActionListener(new AcceptListener(this));
		panel.add(okButton, strings[8]);

		cancelButton.addActionListener(new RejectListener(this));
		panel.add(cancelButton);

		panel.setBorder(UITools.createButtonsBorder());

		return panel;
	}

	/**
	 * Reached from AcceptListener; passes this dialog so the listener can call exportKeys() and
	 * close() on it.
	 */
	protected void accept() {
		listener.accept(this);
	}

	protected void reject() {
		listener.reject(this);
	}

	/**
	 * Treats closing the window the same as pressing Cancel.
	 */
	protected void onClose() {
		reject();
	}

	private void setupShortcuts() {
		UITools.setupStroke(tabbedPane, KeyEvent.VK_ENTER,  strings[10], okButton.getAction());
		UITools.setupStroke(tabbedPane, KeyEvent.VK_ESCAPE, strings[9], cancelButton.getAction());
	}

	private void setupTexts() {
		dialog.setTitle(resources.getString(strings[0]));

		okButton.setText(resources.getString(strings[4]));
		okButton.setMnemonic(resources.getChar(strings[1]));

		cancelButton.setText(resources.getString(strings[3]));
		cancelButton.setMnemonic(resources.getChar(strings[2]));

		// Gives OK and Cancel equal widths whatever their localized labels are.
		UITools.makeSameWidth(okButton, cancelButton);
	}

	/**
	 * The listener must be non-null. It is stored before the dialog is shown because a modal
	 * setVisible(true) blocks until the dialog is hidden, and button clicks during that time
	 * already need it.
	 */
	public void open(KeyManagerListener listener) {
		Assert.notNull(listener);
		this.listener = listener;
		// Centers the dialog over its parent component, or on the screen when there is no parent.
		dialog.setLocationRelativeTo(dialog.getParent());
		dialog.setVisible(true);
	}

	public void close() {
		// Releases the window; the listener's accept or reject calls this to end the modal loop
		// begun in open().
		dialog.dispose();
	}

	/**
	 * The tabs load in this order, so an exception from one tab leaves the tabs after it
	 * unchanged.
	 */
	public void importKeys(Keys keys) {
		try {
			serverPanel.setKeyPairs(keys.getKeyPairs());
			clientPanel.load(keys.getCertificates(), keys.getPublicKeys());
			pgpPanel.loadKeystore(keys.getPgpKeys());
			printPanel.populate(keys);
		}
		catch (Exception e) {
			;
		}
	}

	/**
	 * Builds the result from the client certificates and public keys, the server key pairs and the
	 * PGP keystore; the print tab adds nothing. On any exception it returns a Keys made by the
	 * no-argument constructor.
	 */
	public Keys exportKeys() {
		try {
			return new Keys(clientPanel.toCertificateMap(), clientPanel.toPublicKeyMap(),
							serverPanel.getKeyPairs(), pgpPanel.toKeystore());
		}
		catch (Exception e) {
			return new Keys();
		}
	}

	/**
	 * Decoded once when the class is initialized; the entries are used as the resource bundle
	 * name, text and mnemonic keys, layout constraints and keystroke names.
	 */
	private static final String[] strings = {
		unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")),
		unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")),
		unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")),
		unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars("")),
		unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars(""))
	};

	/**
	 * Returns a fresh array from toCharArray, which unscrambleString then overwrites in place.
	 */
	private static char[] toScrambledChars(String source) {
		char[] chars = source.toCharArray();
		if (chars.length == 1) {
			// one-character strings are masked once more
			chars[0] ^= 	((byte) 'Q');
		}
		return chars;
	}
	
	// XORs every character with a repeating five-byte key
	private static String unscrambleString(char[] chars) {
		for (int i = 0, j = chars.length; i < j; i++) {
			final int offset   = i;
			final char current = chars[offset];
			final byte mask;
			// The key slot is the index modulo five: index 7 gives 7 % 5 = 2 and uses the third
			// mask, and index 4 falls to the default branch.
			switch (i % 5) {
				case 0:
					mask = (byte) '+';
					break;
				case 1:
					mask = (byte) '(';
					break;
				case 2:
					mask = (byte) 'B';
					break;
				case 3:
					mask = (byte) 'k';
					break;
				default:
	                mask = (byte) 'Q';
			}
			// XOR is its own inverse, so applying the same mask again gives back the input
			// character.
			chars[offset] = (char) (current ^ mask);
		}
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
	}
}
