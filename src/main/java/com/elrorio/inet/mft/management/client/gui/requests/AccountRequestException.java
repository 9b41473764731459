package com.elrorio.inet.mft.management.client.gui.requests;

/**
 * A password that the domain's password policy refuses; it carries the policy's rules so that the user is told
 * what a password must hold.
 */
public class AccountRequestException extends HandlerException {
    /**
     * A minimum length of zero or less means the policy sets none.
     */
    private final int minLength;
    private final boolean uppercaseRequired;
    private final boolean lowercaseRequired;
    private final boolean numericRequired;
    private final boolean nonAlphaNumericRequired;

    public AccountRequestException(int minLength, boolean uppercaseRequired, boolean lowercaseRequired,
                                   boolean numericRequired, boolean nonAlphaNumericRequired) {
        this.minLength = minLength;
        this.uppercaseRequired = uppercaseRequired;
        this.lowercaseRequired = lowercaseRequired;
        this.numericRequired = numericRequired;
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    public String getLogin() {
        return getMessage();
    }

    /**
     * True when the policy sets any rule at all, whatever the refused password contained.
     */
    public boolean hasViolations() {
        return isLengthViolated() || isCaseViolated() || isDigitViolated() || isSymbolViolated();
    }

    /**
     * True for any positive minimum, not only when the password was too short.
     */
    public boolean isLengthViolated() {
        return minLength > 0;
    }

    /**
     * Either case requirement counts.
     */
    public boolean isCaseViolated() {
        return uppercaseRequired || lowercaseRequired;
    }

    public boolean isDigitViolated() {
        return numericRequired;
    }

    public boolean isSymbolViolated() {
        return nonAlphaNumericRequired;
    }
}
