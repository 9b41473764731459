/*
 * Editor that reads and writes one value and exposes the Swing component showing it.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import javax.swing.JComponent;

public interface ValueEditor
{

    public abstract Object getValue();

    public abstract void setValue(Object obj);

    public abstract JComponent getComponent();
}
