/*
 * Acts as a ServiceDescriptor holding an array of WebTheme objects. The array is never null: both
 * the constructor and setThemes reject null, and the no-argument constructor supplies an empty
 * array. The array is kept and returned as is, and toString lists every theme through
 * Arrays.toString, which calls each WebTheme.toString, encoded logos included.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class WebThemeServiceDescriptor implements ServiceDescriptor {

    private WebTheme[] themes;

    public WebThemeServiceDescriptor(WebTheme[] themes) {
        Assert.notNull(themes);
        this.themes = themes;
    }

    public WebThemeServiceDescriptor() {
        this(new WebTheme[0]);
    }

    /**
     * Returns the stored array itself, so a caller that replaces its elements changes this
     * descriptor.
     */
    public WebTheme[] getThemes() {
        return themes;
    }

    public void setThemes(WebTheme[] themes) {
        Assert.notNull(themes);
        this.themes = themes;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Output length grows with the number of themes and the size of their encoded logos.
        sb.append(strings).append(Arrays.toString(themes));
        sb.append('}');
        return sb.toString();
    }

    private static char[] toXorChars(String string) {
        char[] array = string.toCharArray();
        if (array.length == 1) {
            array[0] ^= 0x20;
        }
        return array;
    }

    // Decodes an obfuscated string literal with a five-step XOR key.
    private static String decodeString(char[] array) {
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 32;
                    break;
            }
            array[i] ^= key;
        }
        return new String(array).intern();
    }

    /**
     * Built once at class load and used as toString's prefix label.
     */
    private static final String strings = decodeString(toXorChars(""));
}
