/*
 * Receives the panel whose print button was pressed, through KeyManagerPanel.requestPrint;
 * PrintController is one implementation.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

public interface PrintRequestHandler
{

    public abstract void print(KeyManagerPanel keymanagerpanel);
}
