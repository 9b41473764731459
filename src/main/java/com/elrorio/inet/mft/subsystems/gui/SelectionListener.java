/*
 * Callback contract with one method that receives the chosen MenuEntry.
 */
package com.elrorio.inet.mft.subsystems.gui;

public interface SelectionListener {

    void handle(MenuEntry entry);

}
