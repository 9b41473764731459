/*
 * Base for editors that each show one action property. It holds the descriptor, a per-panel
 * resource bundle, the JPanel that subclasses fill and a help icon label. A subclass calls this
 * constructor and then its own init, which must call super.init, so the help icon is hidden when
 * the action gives no description and opens an ActionPropertyHelpDialog when clicked. The nested
 * HelpProvider reads the label, description and example once, at construction, and the dialog gets
 * them from it. validate only compares the required flag with the length of getValue.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.items;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class PropertyPanel implements com.elrorio.inet.mft.subsystems.triggers.gui.items.HelpDialog.Listener {

	public static int instanceCount = 0;
	public static int flowCounter;

	/**
	 * The three values are read in the constructor, and the getters return those stored values
	 * rather than asking the action again.
	 */
	public static class HelpProvider implements ActionPropertyHelpDialog.HelpProvider {
		
		private final String signature  ;
		private final String description;
		private final String example	; 

		private HelpProvider(Action action, PropertyDescriptor descriptor) {
			this.signature     = descriptor.label;
			// The action is dereferenced here, so a null action fails during PropertyPanel
			// construction.
			this.description   = action.getPropertyDescription(descriptor.propertyName);
			this.example	   = action.getPropertyExample(descriptor.propertyName);
		}                                      

		public String getSignature() {
			return signature;
		}

		public String getDescription() {
			return description;
		}

		public String getExample() {
			return example;
		}
		
	}
	
	protected final PropertyDescriptor descriptor;
	protected final HelpProvider helpProvider;
	protected final Resources 		resources;
	protected final JPanel          panel;
	protected final JLabel			helpLabel;
	
	/**
	 * The icon is built once, in a static initializer, so a problem loading it appears when the
	 * class is first loaded rather than per panel.
	 */
	private static final Icon HELP_ICON = new ImageIcon(
			PropertyPanel.class.getResource(unscrambleToString(toScrambledChars(""))), //$NON-NLS-1$
			""); //$NON-NLS-1$

	protected PropertyPanel(PropertyDescriptor descriptor, Action action) {
		// A null descriptor is rejected before any field is assigned.
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
		this.helpProvider = new HelpProvider(action, descriptor);
		// Each panel builds its own Resources from the bundle name held in strings[1].
		this.resources  = new Resources(strings[1]);
		this.panel = new JPanel();
		// All panels share the one static Icon, but each gets its own JLabel, because a Swing
		// component can sit in only one container.
		helpLabel = new JLabel(HELP_ICON);
	}

	public JComponent asComponent() {
		return panel;
	}

	public boolean isAdvanced() {
		return descriptor.advanced;
	}

	public abstract String getValue();

	public abstract void setValue(String value);

	public abstract void reset(String value);

	public String getName() {
		return descriptor.propertyName;
	}

	public boolean validate() {
		// A required property with an empty value fails (false); an optional property passes even
		// when empty.
		return !descriptor.required || getValue().length() > 0;
	}

	public void onClose(com.elrorio.inet.mft.subsystems.triggers.gui.items.HelpDialog dialog) {
		// Listener callback from the help dialog, which hides the dialog instead of discarding it.
		dialog.hide();
	}
	
	protected void init() {
		// Only a null description hides the icon; an empty description still shows it.
		helpLabel.setVisible(helpProvider.getDescription() != null);
		helpLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				showHelpDialog();
			}
		});
	}

	protected void showHelpDialog() {
		ActionPropertyHelpDialog dialog = new ActionPropertyHelpDialog(panel);
		dialog.showHelp(helpProvider, this);
	}

	protected String getLabel() {
		// When postLabel is a valid string, label and postLabel are combined through the format
		// key strings[0]; otherwise the bare label is used.
		return StringTools.isValidString(descriptor.postLabel) ?
				resources.getString(strings[0], descriptor.label, descriptor.postLabel) : 
					descriptor.label;
	}
	 
	/* Scrambled string constants, decoded at class load */
	private static final String[] strings = {
			unscrambleToString(toScrambledChars("")), //$NON-NLS-1$
			unscrambleToString(toScrambledChars("")), //$NON-NLS-1$
	};
	
	private static char[] toScrambledChars(String src) {
		char[] chars = src.toCharArray();	
		// Only one-char inputs change; that char ends up XORed with 75 ^ 54 = 125 once index 0's
		// key is applied.
		if(chars.length == 1) chars[0] = (char) (chars[0] ^ 75);
		return chars;
	}

	/* XORs each char with a repeating five-value key */
	private static String unscrambleToString(char[] chars) {
		// Keys cycle 54, 27, 13, 117, 75 by index modulo 5; interning lets equal results share one
		// instance.
		for(int i=0, len=chars.length; i<len; i++) {
			switch(i % 5) {
			case 0 : chars[i] = (char) (chars[i] ^ 54); break;
			case 1 : chars[i] = (char) (chars[i] ^ 27); break;
			case 2 : chars[i] = (char) (chars[i] ^ 13); break;
			case 3 : chars[i] = (char) (chars[i] ^ 117); break;
			default : chars[i] = (char) (chars[i] ^ 75); break;
			}
		}
		return new String(chars).intern();
	}

}
