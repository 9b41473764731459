/*
 * A wizard page that hosts a DomainFormPanel as the AbstractWizardPanel content and shows a
 * localized title and description in the banner. Every accessor casts contentPanel back to
 * DomainFormPanel and delegates, so this page holds no domain state of its own. The first
 * constructor makes a blank form with an editable name and adds the recommended border. The second
 * fills the form from a descriptor, which locks the name, and does not call initPanel.
 */
package com.elrorio.inet.mft.management.client.gui.domain.name;

import com.elrorio.inet.mft.management.client.gui.common.AbstractWizardPanel;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

public final class DomainPanel extends AbstractWizardPanel {
    private static final String nameTitleKey = decode(toChars(""));
    private static final String descriptionTitleKey = decode(toChars(""));

    public DomainPanel(EventContext context) {
        // true lets the user type the name of the new domain.
        super(context, new DomainFormPanel(context, true));
        banner.showMessage(new StringResource(this.context, nameTitleKey).toString(), new StringResource(this.context, descriptionTitleKey).toString());
        initPanel();
    }

    public DomainPanel(EventContext context, DomainDescriptor descriptor) {
        // The descriptor form keeps the name field locked.
        super(context, new DomainFormPanel(context, descriptor));
        banner.showMessage(new StringResource(this.context, nameTitleKey).toString(), new StringResource(this.context, descriptionTitleKey).toString());
    }

    private void initPanel() {
        applyBorder();
    }

    private void applyBorder() {
        contentPanel.setBorder(UITools.createRecommendedBorder());
    }

    public String getDomainName() {
        return ((DomainFormPanel) contentPanel).getDomainName();
    }

    /**
     * The cast holds because both constructors pass a DomainFormPanel to the superclass.
     */
    public void setDomainName(String name) {
        ((DomainFormPanel) contentPanel).setDomainName(name);
    }

    public String getDescription() {
        return ((DomainFormPanel) contentPanel).getDescription();
    }

    public void setDescription(String description) {
        ((DomainFormPanel) contentPanel).setDescription(description);
    }

    public DomainDescriptor getDescriptor() {
        return ((DomainFormPanel) contentPanel).getDescriptor();
    }

    /**
     * Delegates the whole check, including the notification and focus change on failure.
     */
    public boolean isCorrect() {
        return ((DomainFormPanel) contentPanel).isCorrect();
    }

    @Override
    public String toString() {
        // Gives the form's tab text.
        return contentPanel.toString();
    }

    /**
     * One-character strings get this file's mask; other lengths pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;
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
                    key = 38;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
