/*
 * A callback notified when a ThemeStoreTask changes a theme, receiving the new WebTheme, or
 * removes one.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;

public abstract interface ThemeObserver
{
  public abstract void themeChanged(ThemeStoreTask paramThemeStoreTask, WebTheme paramWebTheme);
  
  public abstract void themeRemoved(ThemeStoreTask paramThemeStoreTask);
}
