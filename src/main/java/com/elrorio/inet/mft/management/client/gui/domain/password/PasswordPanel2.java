/*
 * Shows a domain's password policy in a tab and checks candidate passwords against it. It takes
 * the PasswordServiceDescriptor from the DomainDescriptor, or a new one if there is none, and
 * shows it through a PasswordOptionsPanel with Save and Revert buttons and a matching popup menu.
 * The descriptor field holds the last saved state: SaveAction passes it, together with the form's
 * new descriptor, to a ServiceUpdateCommand and then calls updateDescriptor to replace it, while
 * RevertAction reloads the form from it. The panel binds itself to AccountPasswordEvent when it is
 * built, and destroy removes that binding.
 */
package com.elrorio.inet.mft.management.client.gui.domain.password;

import com.elrorio.inet.mft.management.client.gui.common.IdentifiedTabPanel;
import com.elrorio.inet.mft.management.client.gui.requests.AccountPasswordHandler;
import com.elrorio.inet.mft.management.client.gui.requests.AccountPasswordEvent;
import com.elrorio.inet.mft.management.client.gui.requests.AccountRequestException;
import com.elrorio.inet.mft.management.client.gui.requests.PasswordHistoryException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

public class PasswordPanel2 extends IdentifiedTabPanel implements AccountPasswordHandler {

	/**
	 * Loaded once per class from a classpath resource; getIcon returns this one instance for every
	 * panel.
	 */
	private static final Icon icon;

	static {
		icon = new ImageIcon(PasswordPanel2.class.getResource(xorDecode(toXorChars(""))), "");
	}

    /**
     * Not final, because updateDescriptor replaces it after a save. handle checks passwords
     * against this saved policy, not against unsaved edits in the form.
     */
    private PasswordServiceDescriptor descriptor;
    private final PasswordOptionsPanel optionsPanel;
    private final Action saveAction;
    private final Action revertAction;

    public static boolean toggle;

    /**
     * The indices give each entry its role: 0 and 1 are BorderLayout positions, 2 and 4 are
     * MigLayout constraints, 3 is the save button's cell constraint and 5 is the text that
     * toString returns.
     */
    private static final String[] strings = { xorDecode(toXorChars("")),
                                                    xorDecode(toXorChars("")),
                                                    xorDecode(toXorChars("")),
                                                    xorDecode(toXorChars("")),
                                                    xorDecode(toXorChars("")),
                                                    xorDecode(toXorChars(""))
                                                    };

    /**
     * The options panel reads this.descriptor, so findPasswordDescriptor must run first. Both
     * actions take this panel as their owner, and the tab title comes from the options panel.
     */
    public PasswordPanel2(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        this.descriptor = (PasswordServiceDescriptor) findPasswordDescriptor(descriptor);

        this.optionsPanel = new PasswordOptionsPanel(this.context, this.descriptor);
        this.saveAction = new SaveAction(this.context, this);
        this.revertAction = new RevertAction(this.context, this);

        tabs.addTab(optionsPanel.toString(), createContentPanel());

        // Bound last, once every field that handle uses is set.
        this.context.bind(AccountPasswordEvent.class, this);
    }

    private JComponent createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        optionsPanel.setBorder(UITools.createDataBorder());
        panel.add(optionsPanel, strings[0]);
        panel.add(createButtonPanel(), strings[1]);
        return panel;
    }

    @Override
	public void destroy() {
        context.unbind(AccountPasswordEvent.class, this);
    }

    /**
     * Ignores events for any other name. The checks run in order and stop at the first exception.
     * A broken rule reports a single AccountRequestException carrying the minimum length and the
     * four character-class flags. Reuse of a recent password is checked only for forced changes
     * and reports a PasswordHistoryException with the history length. A password that passes
     * leaves the event with no failure.
     */
    public void handle(AccountPasswordEvent event) {
        if (!event.getName().equals(name)) return;

        try {
            descriptor.assertLengthValid(event.getPassword());
            descriptor.assertUppercaseIncluded(event.getPassword());
            descriptor.assertLowercaseIncluded(event.getPassword());
            descriptor.assertNumericIncluded(event.getPassword());
            descriptor.assertNonAlphaNumericIncluded(event.getPassword());
            if (event.isForced()) descriptor.assertNotRepeated(event.getPassword(), event.getAccount());
        } catch(PasswordServiceDescriptor.BadPasswordException ex) {
            event.setFailure(new AccountRequestException(descriptor.getMinPasswordLength(), descriptor.isUppercaseRequired(), descriptor.isLowercaseRequired(), descriptor.isNumericRequired(), descriptor.isNonAlphaNumericRequired()));
        } catch(PasswordServiceDescriptor.PasswordRepeatedException ex) {
            event.setFailure(new PasswordHistoryException(descriptor.getEqualPasswordsHistoryLength().intValue()));
        }
    }

    public PasswordServiceDescriptor getPasswordDescriptor() {
        return descriptor;
    }

    /**
     * Builds a new descriptor from the form on each call, so it includes unsaved edits, unlike
     * getPasswordDescriptor.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return optionsPanel.buildDescriptor();
    }

    /**
     * Called by SaveAction once the update task has been started. It makes the form's current
     * state the new baseline for Revert and for the checks in handle.
     */
    public void updateDescriptor() {
        descriptor = (PasswordServiceDescriptor) optionsPanel.buildDescriptor();
    }

    /**
     * Drops unsaved edits by refilling the form from the last saved descriptor.
     */
    public void reloadFromDescriptor() {
        optionsPanel.loadDescriptor(descriptor);
    }

    /**
     * The menu items wrap the same Action objects as the buttons, so both show the same text and
     * enabled state. Only the font is changed, to plain.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem save = new JMenuItem(saveAction);
        save.setFont(save.getFont().deriveFont(Font.PLAIN));
        menu.add(save);
        JMenuItem revert = new JMenuItem(revertAction);
        revert.setFont(revert.getFont().deriveFont(Font.PLAIN));
        menu.add(revert);
        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return strings[5];
    }

    /**
     * Falls back to a new descriptor, so the panel always has one to edit. The cast in the
     * constructor relies on the lookup returning an instance of the class it was asked for.
     */
    private ServiceDescriptor findPasswordDescriptor(DomainDescriptor descriptor) {
        ServiceDescriptor found = descriptor.findServiceDescriptor(PasswordServiceDescriptor.class);
        return found != null ? found : new PasswordServiceDescriptor();
    }

	/**
	 * Both buttons are sized to the same width and use the same actions as the popup menu.
	 */
	private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[4],strings[2], ""));
        JButton save = new JButton(saveAction);
        JButton reset = new JButton(revertAction);

        UITools.makeSameWidth(save, reset);
        panel.add(save, strings[3]);
        panel.add(reset);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
	}

	/**
	 * Only a one-character string has its character XORed with 0x21 here; other lengths pass
	 * through unchanged before xorDecode.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x21;
		}
		return chars;
	}

	// Decodes an embedded string constant with a repeating five-value XOR key.
	private static String xorDecode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 87;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 32;
					break;
				case 3:
					key = 104;
					break;
				default:
					key = 33;
					break;
			}
			chars[i] ^= (char) key;
		}
		return new String(chars).intern();
	}
}
