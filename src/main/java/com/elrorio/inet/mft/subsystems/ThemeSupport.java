/*
 * Declares how a WebThemePanel gets a default, given or named WebTheme applied or updated, and how
 * theme names are resolved.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;

public interface ThemeSupport {

    void applyDefault(WebThemePanel themePanel);

    void applyTheme(WebThemePanel themePanel, WebTheme webTheme);

    void applyNamedTheme(WebThemePanel themePanel, String name);

    void updateTheme(WebThemePanel themePanel, WebTheme webTheme);

    String resolveTheme(String name);
}
