package com.elrorio.inet;

/**
 * A new password does not meet the password policy: what the policy requires of it.
 */
public class PasswordNotCompliantException extends InetException {

    /**
     * Boxed, so that null can mean the policy sets no minimum length.
     */
    private final Integer lengthRequirement;
    private final boolean digits;
    private final boolean upperCase;
    private final boolean lowerCase;
    private final boolean specialCharacters;

    /**
     * @param lengthRequirement the minimum length, or null if the policy sets none
     */
    public PasswordNotCompliantException(Integer lengthRequirement, boolean digits, boolean upperCase,
                                         boolean lowerCase, boolean specialCharacters) {
        this.lengthRequirement = lengthRequirement;
        this.digits = digits;
        this.upperCase = upperCase;
        this.lowerCase = lowerCase;
        this.specialCharacters = specialCharacters;
    }

    public Integer getLengthRequirement() {
        return lengthRequirement;
    }

    /**
     * True if any character class is required. The length rule is not counted, so a policy that
     * sets only a length gives false.
     */
    public boolean hasCharacterRequirements() {
        return digits || upperCase || lowerCase || specialCharacters;
    }

    public boolean requiresUpperCase() {
        return upperCase;
    }

    public boolean requiresLowerCase() {
        return lowerCase;
    }

    public boolean requiresDigits() {
        return digits;
    }

    public boolean requiresSpecialCharacters() {
        return specialCharacters;
    }
}
