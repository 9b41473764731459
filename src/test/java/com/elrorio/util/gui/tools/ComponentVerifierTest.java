package com.elrorio.util.gui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.swing.JTextField;

import org.junit.Test;

public class ComponentVerifierTest {
    @Test
    public void rejectsABlankFieldNamingItAndTheMessage() throws VerificationException {
        // A field of spaces counts as empty; " x " below passes because it has content besides the
        // spaces.
        JTextField field = new JTextField("   ");
        try {
            ComponentVerifier.notEmpty(field, "required");
            fail();
        } catch (VerificationException e) {
            // The exception carries the checked field as well as the given message.
            assertSame(field, e.getComponent());
            assertEquals("required", e.getMessage());
        }
        field.setText(" x ");
        ComponentVerifier.notEmpty(field, "required");
    }

    @Test(expected = VerificationException.class)
    public void rejectsAFalseCondition() throws VerificationException {
        ComponentVerifier.isTrue(false, new JTextField(), "mismatch");
    }
}
