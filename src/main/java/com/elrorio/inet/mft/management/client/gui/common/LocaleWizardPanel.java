/*
 * Wizard page that lets the user pick one of a given array of locales from a combo box. The title,
 * description and field label come from StringResource lookups on static keys, and they are
 * resolved once in the constructor. The banner shows the title and description, and toString
 * returns the title so the page can be listed by it. isCorrect always returns true, so this page
 * never blocks Next.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class LocaleWizardPanel extends AbstractWizardPanel {


    /**
     * The static block below assigns these keys; descriptionKey has an inline initializer, so it
     * is set first because statics run in textual order.
     */
    public static final String titleKey;
    public static final String descriptionKey = xorDecode(toXorChars(""));
    private static final String localeLabelKey;

    private final JComboBox localeCombo;
    private final String titleText;
    private final String descriptionText;

    public LocaleWizardPanel(EventContext context, Locale[] locales) {
        super(context, new GridBagPanel());

        // The cast recovers the GridBagPanel handed to the super constructor, because contentPanel
        // is typed only as JPanel.
        GridBagPanel panel = (GridBagPanel) contentPanel;

        // The combo holds the array's entries in their given order, and LocaleCellRenderer
        // controls how each entry is displayed.
        localeCombo = new JComboBox(locales);
        localeCombo.setRenderer(new LocaleCellRenderer());
        panel.addLine(new JLabel(new StringResource(this.context, localeLabelKey).toString()), localeCombo);

        this.titleText = new StringResource(this.context, titleKey).toString();
        this.descriptionText = new StringResource(this.context, descriptionKey).toString();

        banner.showMessage(this.titleText, this.descriptionText);

        initialize();
		if (AbstractWizardPanel.flag != 0) {
			AbstractEvent.flipped = !AbstractEvent.flipped;
		}
    }

    private void initialize() {
        applyBorder();
    }

    private void applyBorder() {
        contentPanel.setBorder(UITools.createRecommendedBorder());
    }

    public String getDescription() {
        return descriptionText;
    }

    /**
     * With a non-empty array the first locale stays selected until the user changes it; an empty
     * array yields null.
     */
    public Locale getSelectedLocale() {
        return (Locale) localeCombo.getSelectedItem();
    }

    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return this.titleText;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 84);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int xorKey;
            switch (i % 5) {
                case 0:
                    xorKey = 20;
                    break;
                case 1:
                    xorKey = 78;
                    break;
                case 2:
                    xorKey = 53;
                    break;
                case 3:
                    xorKey = 78;
                    break;
                default:
                    xorKey = 84;
            }
            chars[i] = (char) (chars[i] ^ xorKey);
        }
        return new String(chars).intern();
    }

    static {
        titleKey = xorDecode(toXorChars(""));
        localeLabelKey = xorDecode(toXorChars(""));
    }
}
