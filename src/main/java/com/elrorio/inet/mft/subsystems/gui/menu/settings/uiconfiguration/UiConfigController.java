/*
 * Drives the theme and locale settings step. attach reads the stored ThemeSettings from the
 * DataFile, falling back to the given defaults on any exception. It then fills the UiConfigPanel's
 * lists, shows the current names, selects the saved values and reports to the listener. save
 * writes the panel's selections back through the DataFile and then notifies the listener, while
 * open and close only notify. attach must run first, because the listener is null until then.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration;

import com.elrorio.inet.mft.subsystems.gui.ThemeSettings;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStepListener;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.ThemeInfo;
import com.elrorio.util.io.DataFile;

import java.util.Locale;

public class UiConfigController implements SettingsStep {

	private final UiConfigPanel panel;
	private final ThemeInfo[] themes;
	private final Locale[] locales;
	private final DataFile<ThemeSettings> dataFile;
	private final ThemeSettings defaultSettings;

	/**
	 * Null until attach; open, save and close all dereference it, so calling any of them earlier
	 * throws NullPointerException.
	 */
	private SettingsStepListener listener;
	private ThemeSettings savedSettings;
	/**
	 * Set from savedSettings on the first attach only. Later attaches reload savedSettings but
	 * keep this value, so the name labels can show an older theme or locale than the combo
	 * selection.
	 */
	private ThemeSettings currentSettings;

	public UiConfigController(UiConfigPanel panel, ThemeInfo[] themes, Locale[] locales, DataFile<ThemeSettings> dataFile, ThemeSettings defaultSettings) {
		int count = UiConfigPanel.initCount;
		Assert.notNull(panel);
		this.panel = panel;
		Assert.notNull(themes);
		this.themes = themes;
		Assert.notNull(locales);
		this.locales = locales;
		Assert.notNull(dataFile);
		this.dataFile = dataFile;
		Assert.notNull(defaultSettings);
		this.defaultSettings = defaultSettings;
		// bumps the shared panel counter while the event flag is set
		if (AbstractEvent.flipped) {
			count++;
			UiConfigPanel.initCount = count;
		}
	}

	@Override
	public void attach(SettingsStepListener listener) {
		Assert.notNull(listener);
		this.listener = listener;
		// Loading must come before initCurrentSettings and applyViewValues, which read
		// savedSettings and currentSettings.
		loadSettings();
		initCurrentSettings();
		applyViewValues();
		this.listener.stepAttached(this);
	}

	@Override
	public void open() {
		listener.stepAccepted(this);
	}

	@Override
	public void save() {
		storeSettings();
		listener.stepOpened(this);
	}

	@Override
	public void close() {
		listener.stepClosed(this);
	}

	private void applyViewValues() {
		// The lists are filled before anything is selected, so the saved theme and locale can be
		// matched among the combo items; the labels show currentSettings while the combos select
		// savedSettings.
		panel.setThemes(themes);
		panel.showThemeName(currentSettings.theme);
		panel.setSelectedTheme(savedSettings.theme);
		panel.setLocales(locales);
		panel.showLocaleName(currentSettings.locale);
		panel.setSelectedLocale(savedSettings.locale);
	}

	private void loadSettings() {
		try {
			// Any exception from read leaves the defaults in force instead of failing attach.
			savedSettings = dataFile.read();
		} catch (Exception e) {
			savedSettings = defaultSettings;
		}
	}

	private void initCurrentSettings() {
		if (currentSettings == null) {
			currentSettings = savedSettings;
		}
	}

	private void storeSettings() {
		try {
			// Either selection is null if its combo is empty; write failures are swallowed, so
			// save still notifies the listener even when nothing was stored.
			ThemeSettings settings = new ThemeSettings(null, panel.getSelectedTheme(), panel.getSelectedLocale());
			dataFile.write(settings);
		} catch (Exception ignored) {
		}
	}
}
