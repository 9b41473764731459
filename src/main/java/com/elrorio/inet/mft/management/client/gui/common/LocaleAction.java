package com.elrorio.inet.mft.management.client.gui.common;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

/**
 * Lets the user choose the locale of the language selected in a combo box, from the locales sorted by their
 * language's name, and gives the language that locale's tag and name.
 */
public class LocaleAction extends AbstractAction {
    private final EventContext context;
    private final JComboBox languageCombo;

    public LocaleAction(EventContext context, JComboBox languageCombo) {
        // Uses the locale page's title key, so the button and the dialog share one title.
        super(new StringResource(context, LocaleWizardPanel.titleKey).toString());
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(languageCombo);
        this.languageCombo = languageCombo;
    }

    public void actionPerformed(ActionEvent event) {
        TaggedProperties language = (TaggedProperties) languageCombo.getSelectedItem();
        // With no language selected, nothing opens.
        if (language == null) {
            return;
        }
        LocaleWizardPanel panel = new LocaleWizardPanel(context, getLocales());
        StandardDialog dialog = new StandardDialog(Registry.getFrame(), panel.toString(), panel, context);
        dialog.setVisible(true);
        // The result is read after dispose, from the dialog's cancel state and the panel's
        // selection.
        dialog.dispose();
        if (!dialog.isCanceled()) {
            apply(language, panel.getSelectedLocale());
            // Repaints so the combo shows the language's new name.
            languageCombo.repaint();
        }
    }

    public Locale[] getLocales() {
        Locale[] locales = Locale.getAvailableLocales().clone();
        // Sorted by language name, so locales of one language appear together.
        Arrays.sort(locales, new LocaleNameComparator(this, null));
        return locales;
    }

    public static void apply(TaggedProperties language, Locale locale) {
        // A null locale leaves the language unchanged. For example, a locale of en_US gives the
        // tag "en_US" and a display name such as "English (United States)".
        if (locale == null) {
            return;
        }
        language.setTag(locale.toString());
        language.setDisplayName(locale.getDisplayName());
    }
}
