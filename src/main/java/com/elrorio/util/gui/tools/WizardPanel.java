package com.elrorio.util.gui.tools;

/**
 * A wizard step that tells whether the wizard may leave it.
 */
public interface WizardPanel {
    /**
     * False blocks both moving to the next step and finishing from this step.
     */
    boolean allowsNext();

    boolean allowsPrevious();
}
