/*
 * Bundles a WebConfiguration, an array of TaggedProperties resources and a logo kept as the text
 * produced by Base64Format.formatData; getLogo turns that text back into bytes on request. The
 * three-argument constructor checks configuration and resources for null and encodes the logo
 * once. The no-argument constructor leaves every field null, to be filled later through the
 * setters, each of which rejects null.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.TaggedProperties;

import java.util.Arrays;

public class WebServiceDescriptor {

    private WebConfiguration configuration;
    /**
     * The given array is stored without copying, and getResources returns that same array, so
     * element changes are shared with callers.
     */
    private TaggedProperties[] resources;
    /**
     * Only the encoded form is held. getLogo decodes it on every call, and setLogoData stores the
     * text without decoding it, so malformed text is not noticed when it is set.
     */
    private String logoData;

    /**
     * Unlike setLogoData, this constructor takes raw bytes and encodes them itself.
     */
    public WebServiceDescriptor(final WebConfiguration configuration, TaggedProperties[] resources, byte[] logo) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(resources);
        this.resources = resources;
        this.logoData = Base64Format.formatData(logo);
    }

    /**
     * Leaves configuration, resources and logoData null, so the getters return null until the
     * matching setters run.
     */
    public WebServiceDescriptor() {
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(final WebConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public TaggedProperties[] getResources() {
        return resources;
    }

    public void setResources(final TaggedProperties[] resources) {
        Assert.notNull(resources);
        this.resources = resources;
    }

    public String getLogoData() {
        return logoData;
    }

    public void setLogoData(final String logoData) {
        Assert.notNull(logoData);
        this.logoData = logoData;
    }

    /**
     * Decodes logoData on every call. After the no-argument constructor, with no setLogoData call,
     * logoData is still null when it is passed to parseData.
     */
    public byte[] getLogo(){
        return Base64Format.parseData(logoData);
    }

    /**
     * Includes the whole encoded logo, so the output grows with the logo's size. Resources are
     * expanded with Arrays.toString, which prints null for a null array.
     */
    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append(strings[2]).append(configuration);
        buffer.append(strings[0]).append(Arrays.toString(resources));
        buffer.append(strings[1]).append(logoData).append('\'');
        buffer.append('}');
        return buffer.toString();
    }

    // Decodes an obfuscated string literal with a five-step XOR key.
    private static String decodeString(char[] array) {
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 15;
                    break;
            }
            array[i] ^= key;
        }
        return new String(array).intern();
    }

    private static char[] toXorChars(String string) {
        char[] array = string.toCharArray();
        if (array.length == 1) {
            array[0] ^= 0xf;
        }
        return array;
    }

    private static final String[] strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
}
