/*
 * Wraps a PropertiesFile with no encryption and tags what it reads with a Locale taken from the
 * file name. The locale comes from the name only when the source is a readable FileSource and the
 * prefix is found, and otherwise it is a locale with no language. Each read builds a
 * TaggedProperties from the loaded properties and that locale's language and display name. write
 * passes the data straight to the wrapped file, so only the properties are stored, not the locale.
 */
package com.elrorio.util.io;

import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;

import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

/**
 * Properties file tagged with the locale taken from its file name
 *
 */
public class TaggedPropertiesFile implements DataFile<TaggedProperties> {

    /**
     * Does all reading and writing; this class only adds the locale to what is read.
     */
    private PropertiesFile base;
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    /**
     * Constructor with data source
     *
     * @param source data source
     */
    public TaggedPropertiesFile(DataSource source) {
        base = new PropertiesFile(source);
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public TaggedProperties read() throws IOException {
        Properties properties = base.read();
        // The locale is worked out again on every read, after the properties have loaded.
        Locale locale = getLocale();
        return new TaggedProperties(locale.getLanguage(), locale.getDisplayName(), properties);
    }

    public void write(TaggedProperties data) throws IOException {
        // Works because TaggedProperties must be assignable to Properties for this call; the tag
        // itself is not written.
        base.write(data);
    }

    public String toString() {
        return STRINGS[0] + base + STRINGS[1] + super.toString();
    }

    private Locale getLocale() {
        // Each failed check here, and the missing prefix below, falls back to a locale with no
        // language.
        if (!readAllowed()) {
            return new Locale("");
        } else {
            DataSource dataSource = base.getSource();
            if (!(dataSource instanceof FileSource)) {
                return new Locale("");
            } else {
                String fileName = ((FileSource) dataSource).getFile().getName();
                int prefixIndex = fileName.indexOf("");
                if (prefixIndex == -1) {
                    return new Locale("");
                } else {
                    // The extension after the last dot is dropped; a name without a dot keeps
                    // everything after the prefix.
                    int index = fileName.lastIndexOf('.');
                    String localeString = index != -1 ? fileName.substring(prefixIndex + 1, index) : fileName.substring(prefixIndex + 1);
                    String[] parts;
                    String language;
                    String country;
                    String tag;

                    parts = StringTools.split(localeString, "", false);
                    // At most the first three parts become language, country and variant; missing
                    // parts stay empty and any further parts are ignored.
                    language = parts.length > 0 ? parts[0] : "";
                    country = parts.length > 1 ? parts[1] : "";
                    tag = parts.length > 2 ? parts[2] : "";
                    return new Locale(language, country, tag);
                }
            }
        }
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x64;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        int length = cs.length;
        char[] cs1 = cs;
        for (int i = 0; (length = length) > i; i++) {
            char[] cs2 = cs1;
            int i1 = i;
            char c = cs2[i1];
            int i2;
            switch (i % 5) {
                case 0:
                    i2 = 60;
                    break;
                case 1:
                    i2 = 103;
                    break;
                case 2:
                    i2 = 80;
                    break;
                case 3:
                    i2 = 93;
                    break;
                default:
                    i2 = 100;
                    break;
            }
            cs2[i1] = (char) (c ^ i2);
        }
        return new String(cs1).intern();
    }
}
