/*
 * Callback contract through which LocaleSelectionDialog reports OK or Cancel, passing itself as
 * the argument.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

public interface LocaleSelectionListener {
    
    public void onOk(LocaleSelectionDialog dialog);
    
    public void onCancel(LocaleSelectionDialog dialog);
    
}
