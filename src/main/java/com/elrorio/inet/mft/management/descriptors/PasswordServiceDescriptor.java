/*
 * Holds a password policy and checks a candidate password against it. The assert methods are
 * independent, and each either returns or throws. The five content checks throw
 * BadPasswordException with a message from the static messages table, and assertNotRepeated throws
 * PasswordRepeatedException after asking the account's password history. A null Integer setting
 * turns its check off, and a false flag makes its check return at once. maxPasswordAge,
 * passwordExpirationNotificationDays, nonCompliantPasswordLoginDenied and
 * firstTimeLoginResetPasswordRequired are only stored, read and printed here.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.vfs.Account;

public class PasswordServiceDescriptor implements ServiceDescriptor {

    /**
     * Boxed so that null can mean no minimum; assertLengthValid unboxes it only after a null test.
     */
    private Integer minPasswordLength;

    private Long maxPasswordAge;

    private Integer passwordExpirationNotificationDays;

    /**
     * Also nullable; when null, assertNotRepeated never touches the account.
     */
    private Integer equalPasswordsHistoryLength;

    private boolean uppercaseRequired;

    private boolean lowercaseRequired;

    private boolean numericRequired;

    private boolean nonAlphaNumericRequired;

    private boolean nonCompliantPasswordLoginDenied;

    /**
     * Not a parameter of the nine-argument constructor, so it stays false until its setter is
     * called.
     */
    private boolean firstTimeLoginResetPasswordRequired;

    public PasswordServiceDescriptor(Integer minPasswordLength, Long maxPasswordAge, Integer passwordExpirationNotificationDays, Integer equalPasswordsHistoryLength, boolean uppercaseRequired, boolean lowercaseRequired, boolean numericRequired, boolean nonAlphaNumericRequired, boolean nonCompliantPasswordLoginDenied) {
        this.minPasswordLength = minPasswordLength;
        this.maxPasswordAge = maxPasswordAge;
        this.passwordExpirationNotificationDays = passwordExpirationNotificationDays;
        this.equalPasswordsHistoryLength = equalPasswordsHistoryLength;
        this.uppercaseRequired = uppercaseRequired;
        this.lowercaseRequired = lowercaseRequired;
        this.numericRequired = numericRequired;
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
        this.nonCompliantPasswordLoginDenied = nonCompliantPasswordLoginDenied;
    }

    /**
     * Leaves every Integer and Long null and every flag false, so each assert method returns
     * without throwing.
     */
    public PasswordServiceDescriptor() {
    }

    public Integer getMinPasswordLength() {
        return minPasswordLength;
    }

    public void setMinPasswordLength(Integer minPasswordLength) {
        this.minPasswordLength = minPasswordLength;
    }

    public Long getMaxPasswordAge() {
        return maxPasswordAge;
    }

    public void setMaxPasswordAge(Long maxPasswordAge) {
        this.maxPasswordAge = maxPasswordAge;
    }

    public Integer getPasswordExpirationNotificationDays() {
        return passwordExpirationNotificationDays;
    }

    public void setPasswordExpirationNotificationDays(Integer passwordExpirationNotificationDays) {
        this.passwordExpirationNotificationDays = passwordExpirationNotificationDays;
    }

    public Integer getEqualPasswordsHistoryLength() {
        return equalPasswordsHistoryLength;
    }

    public void setEqualPasswordsHistoryLength(Integer equalPasswordsHistoryLength) {
        this.equalPasswordsHistoryLength = equalPasswordsHistoryLength;
    }

    public boolean isUppercaseRequired() {
        return uppercaseRequired;
    }

    public void setUppercaseRequired(boolean uppercaseRequired) {
        this.uppercaseRequired = uppercaseRequired;
    }

    public boolean isLowercaseRequired() {
        return lowercaseRequired;
    }

    public void setLowercaseRequired(boolean lowercaseRequired) {
        this.lowercaseRequired = lowercaseRequired;
    }

    public boolean isNumericRequired() {
        return numericRequired;
    }

    public void setNumericRequired(boolean numericRequired) {
        this.numericRequired = numericRequired;
    }

    public boolean isNonAlphaNumericRequired() {
        return nonAlphaNumericRequired;
    }

    public void setNonAlphaNumericRequired(boolean nonAlphaNumericRequired) {
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    public boolean isNonCompliantPasswordLoginDenied() {
        return nonCompliantPasswordLoginDenied;
    }

    public void setNonCompliantPasswordLoginDenied(boolean nonCompliantPasswordLoginDenied) {
        this.nonCompliantPasswordLoginDenied = nonCompliantPasswordLoginDenied;
    }

    public boolean isFirstTimeLoginResetPasswordRequired() {
		return firstTimeLoginResetPasswordRequired;
	}

	public void setFirstTimeLoginResetPasswordRequired(boolean firstTimeLoginResetPasswordRequired) {
		this.firstTimeLoginResetPasswordRequired = firstTimeLoginResetPasswordRequired;
	}

    /**
     * Compares the number of char units, so a character outside the Basic Multilingual Plane
     * counts as two. For example, with a minimum of 8, a six-char password throws, and its message
     * is messages[3], then 8, then messages[2]; a null minimum skips the test.
     */
    public void assertLengthValid(char[] password) throws BadPasswordException {
        if (minPasswordLength != null) {
            if (password.length < minPasswordLength) {
                throw new BadPasswordException(messages[3] + minPasswordLength + messages[2]);
            }
        }
    }

    /**
     * Scans until the first uppercase char and returns there. If the flag is on and the array is
     * empty or has none, the loop ends and the exception is thrown. Each char is tested alone with
     * Character.isUpperCase(char).
     */
    public void assertUppercaseIncluded(char[] password) throws BadPasswordException {
        if (!uppercaseRequired) {
            return;
        }
        for (char c : password) {
            if (Character.isUpperCase(c)) {
                return;
            }
        }
        throw new BadPasswordException(messages[4]);
    }

    /**
     * Same early-return scan as the uppercase check, using Character.isLowerCase and messages[1].
     */
    public void assertLowercaseIncluded(char[] password) throws BadPasswordException {
        if (!lowercaseRequired) {
            return;
        }
        for (char c : password) {
            if (Character.isLowerCase(c)) {
                return;
            }
        }
        throw new BadPasswordException(messages[1]);
    }

    /**
     * Character.isDigit accepts any Unicode decimal digit, not just 0 to 9, so such a digit
     * satisfies the rule.
     */
    public void assertNumericIncluded(char[] password) throws BadPasswordException {
        if (!numericRequired) {
            return;
        }
        for (char c : password) {
            if (Character.isDigit(c)) {
                return;
            }
        }
        throw new BadPasswordException(messages[5]);
    }

    /**
     * Passes on the first char that is neither a letter nor a digit. For example, "abc1!" returns
     * at '!' and a space also counts, while "abc1" reaches the throw with messages[0].
     */
    public void assertNonAlphaNumericIncluded(char[] password) throws BadPasswordException {
        if (!nonAlphaNumericRequired) {
            return;
        }
        for (char c : password) {
            if (!Character.isLetterOrDigit(c)) {
                return;
            }
        }
        throw new BadPasswordException(messages[0]);
    }

    /**
     * The decision rests on account.password().alreadyUsed with the configured history length. The
     * exception carries no message, and it is checked like BadPasswordException, so callers must
     * catch or declare both.
     */
    public void assertNotRepeated(char[] password, Account account) throws PasswordRepeatedException {
        if (equalPasswordsHistoryLength != null) {
            if (account.password().alreadyUsed(password, equalPasswordsHistoryLength)) {
                throw new PasswordRepeatedException();
            }
        }
    }

    @Override
    public String toString() {
        // The messages entries serve as labels between the ten fields in a fixed order unrelated
        // to their indices. Null Integer or Long settings print as "null".
        return messages[12] + minPasswordLength + messages[7] + maxPasswordAge + messages[10] + 
               passwordExpirationNotificationDays + messages[11] + equalPasswordsHistoryLength + messages[8] + 
               uppercaseRequired + messages[14] + lowercaseRequired + messages[15] + numericRequired + 
               messages[9] + nonAlphaNumericRequired + messages[6] + nonCompliantPasswordLoginDenied + messages[13] + 
               firstTimeLoginResetPasswordRequired + '}';
    }

    private static final String[] messages = {
        /* 0 */ decodeString(decodeChars("")),
        /* 1 */ decodeString(decodeChars("")),
        /* 2 */ decodeString(decodeChars("")),
        /* 3 */ decodeString(decodeChars("")),
        /* 4 */ decodeString(decodeChars("")),
        /* 5 */ decodeString(decodeChars("")),
        /* 6 */ decodeString(decodeChars("")),
        /* 7 */ decodeString(decodeChars("")),
        /* 8 */ decodeString(decodeChars("")),
		/* 9 */ decodeString(decodeChars("")),
		/* 10 */ decodeString(decodeChars("")),
		/* 11 */ decodeString(decodeChars("")),
        /* 12 */ decodeString(decodeChars("")),
        /* 13 */ decodeString(decodeChars("")),
        /* 14 */ decodeString(decodeChars("")),
        /* 15 */ decodeString(decodeChars(""))
    };

    /**
     * A one-character literal is XORed here before decodeString; other lengths are left for
     * decodeString alone.
     */
    private static char[] decodeChars(String data) {
        char[] value = data.toCharArray();
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 32);
        }
        return value;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key.
    private static String decodeString(char[] value) {
        for (int i = 0; i < value.length; i++) {
            int key;
            // The key follows i % 5, so index 12 uses the case 2 key. The array is rewritten in
            // place and then interned.
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 32;
                    break;
            }
            value[i] = (char)(value[i] ^ key);
        }
        return new String(value).intern();
    }


    /**
     * A checked exception, so each assert method must declare it; the message-taking constructor
     * is the one used by the checks above.
     */
    public static final class BadPasswordException extends Exception {
            
        public BadPasswordException() {
        }
        
        public BadPasswordException(String message) {
            super(message);
        }
        
    }

    public static final class PasswordRepeatedException extends Exception {
    }
    

}
