package com.elrorio.inet.email;

/**
 * One address of a mail header: {@code user@host}, {@code Name <user@host>} or {@code user@host (Name)}.
 */
public class EmailAddress {

    public static int flag = 0;
    public static int checkFlag = 0;

    private final String name;
    private final String email;

    /**
     * Angle brackets win over a parenthesized comment, and lastIndexOf picks the final pair, so "a
     * <b> <c@d>" gives display "a <b>" and email "c@d". A null address throws NullPointerException
     * from trim.
     */
    public EmailAddress(String address) {
        String text = address.trim();
        String display = "";
        int open = text.lastIndexOf('<');
        int close = text.lastIndexOf('>');
        if (open >= 0 && close > open) {
            display = text.substring(0, open).trim();
            text = text.substring(open + 1, close).trim();
        } else {
            int comment = text.indexOf('(');
            int end = text.lastIndexOf(')');
            if (comment >= 0 && end > comment) {
                display = text.substring(comment + 1, end).trim();
                text = text.substring(0, comment).trim();
            }
        }
        // Strips one pair of surrounding double quotes only; the length check keeps a lone quote
        // from counting as both ends.
        if (display.length() > 1 && display.charAt(0) == '"' && display.charAt(display.length() - 1) == '"') {
            display = display.substring(1, display.length() - 1);
        }
        this.name = display;
        this.email = text;
    }

    /**
     * Return the display name, empty if the address has none.
     */
    public String getName() {
        return name;
    }

    /**
     * Return the bare address, {@code user@host}.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Tell whether the bare address has a local part and a dotted domain made of allowed characters.
     */
    public boolean isValid() {
        int at = email.indexOf('@');
        // Requires exactly one '@', neither first nor last.
        if (at <= 0 || at != email.lastIndexOf('@') || at == email.length() - 1) {
            return false;
        }
        String local = email.substring(0, at);
        String domain = email.substring(at + 1);
        if (!local.matches("[A-Za-z0-9!#$%&'*+/=?^_`{|}~.-]+") || local.startsWith(".") || local.endsWith(".")
                || local.contains("..")) {
            return false;
        }
        // The domain needs at least two labels, each starting and ending with a letter or digit,
        // hyphens only inside: "a.b" passes, "localhost" and "a-.b" fail.
        return domain.matches("([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?");
    }

    @Override
    public String toString() {
        return name.length() == 0 ? email : name + " <" + email + ">";
    }
}
