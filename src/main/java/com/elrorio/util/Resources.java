/*
 * Wraps a named ResourceBundle with lookups that return the key itself when the bundle or the
 * entry can't be found, adds MessageFormat helpers, and loads icons relative to the bundle's
 * directory. The bundle is fetched through getBundle on every lookup, using the set locale or the
 * JVM default when none is set, so a setLocale call affects all later lookups. The labels used by
 * prepareHTML and toString come from a static table built at class load.
 */
package com.elrorio.util;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Resources {
    private final String bundleName;
    private final String bundleDir;
    /**
     * May be null. In that case getBundle uses Locale.getDefault() at each lookup rather than
     * fixing a locale here.
     */
    private Locale locale;

    private static final String[] labels = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),};

    public Resources(String bundleName, Locale locale) {
        Assert.isValidString(bundleName);
        this.bundleName = bundleName;
        // The directory prefix is computed once here from the bundle name, and getResource puts it
        // in front of relative icon paths.
        bundleDir = bundleName.substring(0, bundleName.lastIndexOf("") + 1).replace("", "");
        setLocale(locale);
    }

    public Resources(String bundleName) {
        this(bundleName, null);
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getBundleDir() {
        return bundleDir;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Any failure, whether a missing bundle or a missing key, counts as absent.
     */
    public boolean contains(String key) {
        try {
            getBundle().getObject(key);
            return true;
        } catch (Exception x) {
            return false;
        }
    }

    public Object getObject(String key) {
        try {
            return getBundle().getObject(key);
        } catch (Exception x) {
            // On failure the key itself comes back, so callers always get a value to show.
            return key;
        }
    }

    public String getString(String key) {
        try {
            return getBundle().getString(key);
        } catch (Exception x) {
            return key;
        }
    }

    public String getString(String key, Object... params) {
        // The looked-up text, or the key when the entry is missing, becomes the MessageFormat
        // pattern, so a missing key still gets formatted.
        return new MessageFormat(getString(key)).format(params);
    }

    /**
     * Wraps the one value in an array so that it reaches the varargs overload as a single
     * parameter.
     */
    public String getString(String key, Object param1) {
        return getString(key, new Object[]{param1});
    }

    public String getString(String key, Throwable x) {
        // Uses the throwable's message as the parameter, or its toString() when the message is
        // null. A null throwable throws NullPointerException here.
        return getString(key, new Object[]{(x.getMessage() != null) ? x.getMessage() : x.toString()});
    }

    public String getString(String key, Object param1, Object param2) {
        return getString(key, new Object[]{param1, param2});
    }

    public String getString(String key, Object param1, Object param2, Object param3) {
        return getString(key, new Object[]{param1, param2, param3});
    }

    public String[] getStringArray(String key) {
        try {
            return getString(key).split("");
        } catch (Exception x) {
            return new String[]{key};
        }
    }

    public char getChar(String key) {
        // Takes the first char of the value, or of the key when the entry is missing. An empty
        // value throws StringIndexOutOfBoundsException.
        return getString(key).charAt(0);
    }

    public Icon getIcon(String key) {
        // The looked-up value is taken as a resource path. When no URL is found the result is a
        // null icon, not an exception.
        URL url = getResource(getString(key));
        return (url != null) ? new ImageIcon(url) : null;
    }

    public String prepareHTML(String text) {
        return text.replace("", labels[(0)]).replace("", labels[(1)]);
    }

    @Override
    public String toString() {
        return labels[(3)] +
                this.bundleName + '\'' +
                labels[(2)] + this.locale + "";
    }

    private ResourceBundle getBundle() {
        // ResourceBundle.getBundle is called on every lookup; the library caches loaded bundles,
        // so repeated calls don't reload them.
        return ResourceBundle.getBundle(bundleName, (locale != null) ? locale : Locale.getDefault());
    }

    private URL getResource(String path) {
        // Paths that don't start with the prefix tested here get the bundle directory put in
        // front, so they resolve beside the bundle; Class.getResource then resolves the result.
        if ((path != null) && !path.startsWith("")) {
            path = "" + getBundleDir() + path;
        }
        return getClass().getResource(path);
    }

    /**
     * A one-char input is first XORed with 0x25, and xorDecode then XORs index 0 with 122 as well.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x25);
        }
        return chars;
    }

    /**
     * XORs each char with a key chosen by its index modulo 5, writing back into the given array,
     * and returns the interned string.
     */
    private static String xorDecode(final char[] chars) {
        final char[] temp = chars;
        for (int i = 0, len = chars.length; i < len; ++i)
            switch (i % 5) {
                case 0:
                    temp[i] = ((char) (chars[i] ^ 122));
                    break;
                case 1:
                    temp[i] = ((char) (chars[i] ^ 107));
                    break;
                case 2:
                    temp[i] = ((char) (chars[i] ^ 96));
                    break;
                case 3:
                    temp[i] = ((char) (chars[i] ^ 9));
                    break;
                default:
                    temp[i] = ((char) (chars[i] ^ 37));
                    break;
            }
        return new String(temp).intern();
    }
}
