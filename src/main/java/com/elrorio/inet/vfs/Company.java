package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

/**
 * Information about a company, such as company name.
 */
@SuppressObfuscation
public class Company {

    private String name;

    private static final String prefix = decodeString(decodeChars(""));

    /**
     * Creates a new {@code Company}.
     * @param name company name.
     */
    public Company(String name) {
        setName(name);
    }

    /**
     * Creates a new {@code Company}.
     */
    public Company() {
    }

    /**
     * Creates a new {@code Company}.
     * @param company company to copy.
     */
    public Company(Company company) {
        this(company.name);
    }

    /**
     * Returns a company name.
     * @return a company name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets a company name.
     * @param name a company name.
     */
    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    /**
     * Returns a string representation of {@code Company}.
     * @return a string representation of {@code Company}.
     */
    @Override
    public String toString() {
        return prefix + name + '\'' + '}';
    }

    /**
     * Compares companies by name.
     * @param o reference object with which to compare.
     * @return result of comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Company)) {
            return false;
        }

        final Company company = (Company) o;

        return (name != null) ? name.equals(company.name) : company.name == null;
    }

    /**
     * Gets a hash code for the company.
     * @return hash code.
     */
    @Override
    public int hashCode() {
        return (name != null) ? name.hashCode() : 0;
    }

    private static char[] decodeChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 19;
        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 28;
                    break;
                case 1:
                    chars[i] ^= 23;
                    break;
                case 2:
                    chars[i] ^= 11;
                    break;
                case 3:
                    chars[i] ^= 4;
                    break;
                default:
                    chars[i] ^= 19;
            }
        }
        return new String(chars).intern();
    }
}
