package com.elrorio.inet.mft.management.client.gui.requests;

/**
 * A password that repeats one of the account's last passwords; it tells how many of them the policy keeps.
 */
public class PasswordHistoryException extends HandlerException {
    private final int violationCount;

    /**
     * The count is kept as given; nothing checks that it is positive.
     */
    public PasswordHistoryException(int violationCount) {
        this.violationCount = violationCount;
    }

    public int getViolationCount() {
        return violationCount;
    }
}
