package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The trigger condition editor (ExpressionTrigger, made by the trigger dialogs through create(parent)) builds a
 * condition from its editor dialog's fields; the editor dialog's resource bundle name is an empty hidden string,
 * so the editor stops when it is made.
 */
public class ExpressionTriggerTest {
    @Test
    public void theConditionEditorStopsAtItsDialogsEmptyBundleName() {
        try {
            ExpressionTrigger.create(null);
            fail("the condition editor was made");
        } catch (IllegalArgumentException stop) {
            // The frame indices pin the call depth. Frame 2 is Resources and frame 4 is the
            // dialog, so adding or removing a call layer between them breaks these checks.
            assertEquals("com.elrorio.util.Resources", stop.getStackTrace()[2].getClassName());
            assertEquals(TriggerEditorDialog.class.getName(), stop.getStackTrace()[4].getClassName());
        }
    }
}
