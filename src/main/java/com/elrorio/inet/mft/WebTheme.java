/*
 * Holds a theme's name, owner and logo, with the logo kept as text produced by
 * Base64Format.formatData. Every route goes through the private constructor or a setter that
 * rejects null, so name, owner and encodedLogo are never null. The public byte-array constructor
 * encodes the logo once, and getLogo decodes it again on each call.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;

public class WebTheme {

    private String name;
    private String owner;
    private String encodedLogo;

    /**
     * Being private, this constructor is reached only through the byte-array constructor and the
     * no-argument one, so outside code cannot pass encoded text at construction.
     */
    private WebTheme(final String name, final String owner, final String encodedLogo) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(owner);
        this.owner = owner;
        Assert.notNull(encodedLogo);
        this.encodedLogo = encodedLogo;
    }

    /**
     * Encodes the bytes once here; getEncodedLogo and toString then return that stored text.
     */
    public WebTheme(final String name, final String owner, byte[] logo) {
        this(name, owner, Base64Format.formatData(logo));
    }

    /**
     * Passes empty strings for all three fields, which satisfy the non-null checks.
     */
    public WebTheme() {
        this("", "", "");
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(final String owner) {
        Assert.notNull(owner);
        this.owner = owner;
    }

    public String getEncodedLogo() {
        return encodedLogo;
    }

    /**
     * Stores the text without checking it; it is decoded only when getLogo runs.
     */
    public void setEncodedLogo(final String logo) {
        Assert.notNull(logo);
        this.encodedLogo = logo;
    }

    public byte[] getLogo(){
        return Base64Format.parseData(encodedLogo);
    }

    /**
     * Prints the name, owner and full encoded logo, each closed by a quote, after the labels at
     * strings indices 2, 1 and 0 in that order.
     */
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append(strings[2]).append(name).append('\'');
        buffer.append(strings[1]).append(owner).append('\'');
        buffer.append(strings[0]).append(encodedLogo).append('\'');
        buffer.append('}');
        return buffer.toString();
    }

    // Decodes an obfuscated string literal with a five-step XOR key.
    private static String decodeString(char[] array) {
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 25;
                    break;
            }
            array[i] ^= key;
        }
        return new String(array).intern();
    }

    /**
     * Converts the literal to chars for decodeString; only a one-character input is XORed here
     * with a fixed value.
     */
    private static char[] toXorChars(String string) {
        char[] array = string.toCharArray();
        if (array.length == 1) {
            array[0] ^= 0x19;
        }
        return array;
    }

    private static final String[] strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
}
