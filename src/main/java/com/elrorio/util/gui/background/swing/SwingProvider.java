/*
 * An EDT.Provider that queues each runnable on the Swing event dispatch thread with
 * SwingUtilities.invokeLater, returning without waiting for it to run.
 */
package com.elrorio.util.gui.background.swing;

import com.elrorio.util.gui.background.EDT;

import javax.swing.SwingUtilities;

public class SwingProvider implements EDT.Provider
{
    public void post(Runnable runnable)
    {
        SwingUtilities.invokeLater(runnable);
    }
}
