/*
 * Installs a Swing look and feel by class name, then switches newly created frames and dialogs to
 * decorations supplied by that look and feel. Any exception from either step is rethrown wrapped
 * in the nested checked exception, so callers handle a single exception type.
 */
package com.elrorio.util.gui;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class LFService
{
    public void applyLookAndFeel(String className) throws OperationException
    {
        try
        {
            // If this call throws, applyDecoration is skipped and the decoration flags stay as
            // they were.
            UIManager.setLookAndFeel(className);
            applyDecoration();
        }
        catch(Exception e)
        {
            throw new OperationException(e);
        }
    }

    private void applyDecoration()
    {
        // These static flags affect only frames and dialogs created afterwards; windows that are
        // already open keep their current decorations.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
    }

    /**
     * Carries the cause of a failed look-and-feel switch; applyLookAndFeel uses only the
     * constructor that takes a cause.
     */
    public static class OperationException extends Exception
    {
        public OperationException()
        {
        }

        public OperationException(String s)
        {
            super(s);
        }

        public OperationException(String s, Throwable throwable)
        {
            super(s, throwable);
        }

        public OperationException(Throwable throwable)
        {
            super(throwable);
        }
    }
}
