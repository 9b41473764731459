/*
 * Lets the user pick a resource type from a combo box whose items are the ResourceEditor panels
 * that DefaultPanelHost supplies. Each panel is also added to a CardLayout under its toString
 * name, and a CardSwitchListener watches the combo box. getDescriptor and isCorrect go to the
 * selected editor, while accepts and setDescriptor look for the first editor that accepts the
 * descriptor. The name and description are resolved once and are read by DefaultResourcePanel for
 * its banner.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

final class ResourceTypePanel extends ContextPanel implements ResourceEditor, Verifiable {

    // constants ------------------------------------------------------------------------------------------------------

    private static final String displayName;
    private static final String helpText;
    private static final String labelText;
    private static final String[] layoutArgs;

    static {
        helpText = unmaskString(toMaskedChars(""));
        labelText = unmaskString(toMaskedChars(""));
        displayName = unmaskString(toMaskedChars(""));
        // Entries 0 to 2 are the MigLayout constraints of the label row; entries 3 and 4 are the
        // BorderLayout positions used in layoutPanel.
        layoutArgs = new String[] {
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars(""))
        };
    }

    // components -----------------------------------------------------------------------------------------------------

    final JPanel cardPanel = new JPanel(new CardLayout());
    private final JLabel label = new JLabel();
    private final JComboBox typeCombo = new JComboBox<>();

    // private state --------------------------------------------------------------------------------------------------

    private final String name;
    private final String description;

    // constructors ---------------------------------------------------------------------------------------------------

    public ResourceTypePanel(EventContext context, boolean typeChangeEnabled) {
        super(context);

        typeCombo.setEnabled(typeChangeEnabled);
        // The listener is attached before the items are added, so it also receives the selection
        // event Swing fires when the first item enters the empty combo box.
        typeCombo.addItemListener(new CardSwitchListener(this));
        ResourceEditor[] panels = new DefaultPanelHost(this.context).process().getPanels();
        for (ResourceEditor panel : panels) {
            typeCombo.addItem(panel);
            // The card name is the panel's toString, so two panels with the same text would share
            // one card name.
            cardPanel.add((JComponent) panel, panel.toString());
        }

        name = new StringResource(this.context, displayName).toString();
        description = new StringResource(this.context, helpText).toString();

        init();
    }

    private void init() {
        layoutPanel();
        updateLabel();
    }

    private void layoutPanel() {
        setLayout(new BorderLayout(0, 0));
        add(createLabelPanel(), layoutArgs[3]);
        add(cardPanel, layoutArgs[4]);
    }

    
    public boolean accepts(ResourceDescriptor descriptor) {
        return findPanel(descriptor) != null;
    }

    public ResourceDescriptor getDescriptor() {
        // Needs at least one editor: with an empty combo box the selected item is null and this
        // call fails.
        return ((ResourceEditor) typeCombo.getSelectedItem()).getDescriptor();
    }

    public void setDescriptor(ResourceDescriptor descriptor) {
        // Loads the descriptor into the first accepting editor without changing the combo
        // selection. A descriptor that no editor accepts is ignored.
        ResourceEditor panel = findPanel(descriptor);
        if (panel != null) {
            panel.setDescriptor(descriptor);
        }
    }


    /*
        Verifiable
     */

    public boolean isCorrect() {
        // The selected editor must also implement Verifiable, otherwise the cast throws
        // ClassCastException.
        return ((Verifiable) typeCombo.getSelectedItem()).isCorrect();
    }


    /*
        public methods
     */

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return name;
    }


    /*
        Utils
     */

    private ResourceEditor findPanel(ResourceDescriptor descriptor) {
        // Editors are checked in the order DefaultPanelHost supplied them, and the first match
        // wins.
        for (int i = 0;i < typeCombo.getItemCount(); i++) {
            ResourceEditor panel = (ResourceEditor) typeCombo.getItemAt(i);
            if (panel.accepts(descriptor)) {
                return panel;
            }
        }
        return null;
    }


    /*
        Construct UI
     */

    private void updateLabel() {
        label.setText(new StringResource(context, labelText).toString());
    }


    /*
        Construct UI
     */

    private JPanel createLabelPanel() {
        JPanel labelPanel = new JPanel(new MigLayout(layoutArgs[0], layoutArgs[1], layoutArgs[2]));
        labelPanel.add(label);
        labelPanel.add(typeCombo);
        // 12 pixels of padding on the top, left and right, none at the bottom, so the label row
        // sits directly on the card panel.
        labelPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        return labelPanel;
    }
    
    // decoding of the obfuscated string constants

    private static char[] toMaskedChars(String value) {
        // Only a one-character input gets its char XORed here; longer inputs go to unmaskString as
        // they are.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    private static String unmaskString(char[] chars) {
        // XORs each char in place with a key that repeats every five positions, then returns the
        // interned String.
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
