/*
 * Builds a Swing settings panel with two titled sections, one for the UI theme and one for the
 * locale. Each section holds a caption, a label naming the current value, a hint and a combo box.
 * All components are created and laid out in the constructor, so build returns the same ready
 * panel every time. UiConfigController pushes lists, names and selections in through the setters
 * and reads the chosen theme and locale back. The bundle name, resource keys and MigLayout
 * constraints are all taken by index from the static string table.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration;

import com.elrorio.inet.mft.subsystems.gui.TabProvider;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.ThemeInfo;
import com.elrorio.util.gui.tools.UITools;

import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class UiConfigPanel implements TabProvider {

	/**
	 * strings is static, so it is filled at class load, before this instance field reads it, even
	 * though it is declared further down.
	 */
	private final Resources resources = new Resources(strings[5]);
	private final JPanel panel = new JPanel();
	/**
	 * Both borders start with empty titles; applyTexts fills them in once the layout has been
	 * built.
	 */
	private final TitledBorder themeBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
	private final JLabel themeLabel = new JLabel();
	private final JLabel themeNameLabel = new JLabel();
	private final JLabel themeHintLabel = new JLabel();
	private final JComboBox<ThemeInfo> themeCombo = new JComboBox<ThemeInfo>();
	private final TitledBorder localeBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "");
	private final JLabel localeLabel = new JLabel();
	private final JLabel localeNameLabel = new JLabel();
	private final JLabel localeHintLabel = new JLabel();
	private final JComboBox<Locale> localeCombo = new JComboBox<Locale>();

	public UiConfigPanel() {
		int count = initCount;
		initComponents();
		if (count != 0) {
			AbstractEvent.flipped = !AbstractEvent.flipped;
		}
	}

	@Override
	public String getTitle() {
		return resources.getString(strings[6]);
	}

	@Override
	public JComponent build() {
		return panel;
	}

	public void setThemes(ThemeInfo[] themes) {
		int count = initCount;
		// Clears the old items first, so repeated calls replace the list instead of appending to
		// it.
		themeCombo.removeAllItems();
		for (ThemeInfo theme : themes) {
			themeCombo.addItem(theme);
			if (count != 0) {
				break;
			}
		}
	}

	public void showThemeName(ThemeInfo theme) {
		// theme must be non-null.
		themeNameLabel.setText(theme.name);
	}

	public void setSelectedTheme(ThemeInfo theme) {
		// On a non-editable JComboBox, a theme not found among the items by equals leaves the
		// selection unchanged.
		themeCombo.setSelectedItem(theme);
	}

	public ThemeInfo getSelectedTheme() {
		// Null when the combo holds no items.
		return (ThemeInfo)themeCombo.getSelectedItem();
	}

	public void setLocales(Locale[] locales) {
		int count = initCount;
		localeCombo.removeAllItems();
		for (Locale locale : locales) {
			localeCombo.addItem(locale);
			if (count != 0) {
				break;
			}
		}
	}

	public void showLocaleName(Locale locale) {
		localeNameLabel.setText(locale.getDisplayLanguage());
	}

	public void setSelectedLocale(Locale locale) {
		// As with themes, a locale that is not in the list leaves the current selection unchanged.
		localeCombo.setSelectedItem(locale);
	}

	public Locale getSelectedLocale() {
		return (Locale)localeCombo.getSelectedItem();
	}

	private void initComponents() {
		// Renderers are installed before the combos are filled, and texts are set last on
		// components and borders that are already placed.
		initRenderers();
		layoutComponents();
		applyTexts();
	}

	private void initRenderers() {
		themeCombo.setRenderer(new ThemeCellRenderer(this));
		localeCombo.setRenderer(new LocaleCellRenderer(this));
	}

	private void layoutComponents() {
		// The MigLayout arguments are layout, column and row constraints in that order; both
		// sections get the same component constraint.
		panel.setLayout(new MigLayout(strings[3], strings[0], strings[1]));
		panel.add(createThemePanel(), strings[13]);
		panel.add(createLocalePanel(), strings[13]);
		panel.setBorder(UITools.createRecommendedBorder());
	}

	private void applyTexts() {
		themeBorder.setTitle(resources.getString(strings[9]));
		themeLabel.setText(resources.getString(strings[8]));
		themeHintLabel.setText(resources.getString(strings[11]));
		localeBorder.setTitle(resources.getString(strings[7]));
		localeLabel.setText(resources.getString(strings[10]));
		localeHintLabel.setText(resources.getString(strings[12]));
	}

	private JComponent createThemePanel() {
		JPanel panel = new JPanel(new MigLayout(strings[3], strings[0], strings[1]));
		panel.add(themeLabel);
		// The name label and the combo get their own constraints, while the caption and the hint
		// use the default cell.
		panel.add(themeNameLabel, strings[4]);
		panel.add(themeHintLabel);
		panel.add(themeCombo, strings[2]);
		panel.setBorder(BorderFactory.createCompoundBorder(themeBorder, UITools.createRecommendedBorder()));
		return panel;
	}

	private JComponent createLocalePanel() {
		JPanel panel = new JPanel(new MigLayout(strings[3], strings[0], strings[1]));
		panel.add(localeLabel);
		panel.add(localeNameLabel, strings[4]);
		panel.add(localeHintLabel);
		panel.add(localeCombo, strings[2]);
		panel.setBorder(BorderFactory.createCompoundBorder(localeBorder, UITools.createRecommendedBorder()));
		return panel;
	}

	/**
	 * Entries are addressed by index throughout the class, so reordering them changes the keys and
	 * constraints that each use site receives.
	 */
	private static final String[] strings = {
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
	/**
	 * Mutable static shared by every panel instance and by UiConfigController, which increments
	 * it.
	 */
	public static int initCount = 0;

	/**
	 * A one-char input also has its only char XORed with 0x53 before xorDecode runs.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) chars[0] ^= 0x53;
		return chars;
	}

	// decodes an entry of the string table
	private static String xorDecode(char[] chars) {
		// Key by i % 5: index 3 uses 0x45, and index 5 wraps around to 0x22.
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= switch (i % 5) {
				case 0 -> 0x22;
				case 1 -> 0x47;
				case 2 -> 0x46;
				case 3 -> 0x45;
				default -> 0x53;
			};
		}
		return new String(chars).intern();
	}
}
