package com.elrorio.inet.mft;

/**
 * A password that breaks the domain's password rules: the rules in force, for the message that
 * tells the user what a password needs.
 */
public class PasswordRulesViolatedException extends AuthenticationException2 {

    private final Integer minimumLength;
    private final boolean upperCaseRequired;
    private final boolean lowerCaseRequired;
    private final boolean digitRequired;
    private final boolean specialCharacterRequired;

    /**
     * Only minimumLength may be null, which means there is no length rule.
     */
    public PasswordRulesViolatedException(Integer minimumLength, boolean upperCaseRequired, boolean lowerCaseRequired,
                                    boolean digitRequired, boolean specialCharacterRequired) {
        this.minimumLength = minimumLength;
        this.upperCaseRequired = upperCaseRequired;
        this.lowerCaseRequired = lowerCaseRequired;
        this.digitRequired = digitRequired;
        this.specialCharacterRequired = specialCharacterRequired;
    }

    /** The least length of a password, null where no length rule is set. */
    public Integer getMinimumLength() {
        return minimumLength;
    }

    /** Whether the rules ask for some kind of character. */
    public boolean isCharacterRequirementViolated() {
        // True when any one flag is set. Digits alone give true, and all four unset give false.
        return upperCaseRequired || lowerCaseRequired || digitRequired || specialCharacterRequired;
    }

    public boolean isUpperCaseRequired() {
        return upperCaseRequired;
    }

    public boolean isLowerCaseRequired() {
        return lowerCaseRequired;
    }

    public boolean isDigitRequired() {
        return digitRequired;
    }

    public boolean isSpecialCharacterRequired() {
        return specialCharacterRequired;
    }

    /** The least number of digits a password needs (the rules ask for one or none). */
    public int getMinimumDigits() {
        // Each minimum count is 1 when its flag is set and 0 otherwise, so it never exceeds one.
        return digitRequired ? 1 : 0;
    }

    public int getMinimumUppercase() {
        return upperCaseRequired ? 1 : 0;
    }

    public int getMinimumLowercase() {
        return lowerCaseRequired ? 1 : 0;
    }

    public int getMinimumSpecial() {
        return specialCharacterRequired ? 1 : 0;
    }
}
