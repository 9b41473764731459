package com.elrorio.inet.mft.subsystems.security.access.gui;

/**
 * The editor of an access rule, which shows whether the rule it holds is correct.
 */
public interface AccessRuleView {
    /**
     * Marks the rule as correct.
     */
    void provideRuleSuccess();

    /**
     * Marks the rule as wrong.
     */
    void provideRuleError();

    /**
     * Tells whether the rule the editor holds is currently valid.
     */
    boolean isCorrect();
}
