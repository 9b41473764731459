/*
 * A Properties table that also carries a tag and a display name, can be filled from another
 * Properties or from a ResourceBundle, and lists its keys in sorted order. Equality and hashing
 * combine the table contents with the tag but leave out the display name, and toString shows only
 * the tag.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

public class TaggedProperties extends Properties {
    private String tag;
    private String displayName;

    public TaggedProperties() {
        this("");
    }

    public TaggedProperties(String tag) {
        this(tag, tag, new Properties());
    }

    public TaggedProperties(String tag, String displayName, Properties props) {
        setTag(tag);
        setDisplayName(displayName);
        // Adds every entry of props to this table after the tag and display name are set.
        putAll(props);
    }

    public TaggedProperties(ResourceBundle bundle) {
        // The tag becomes the bundle locale's language code, and the display name is then
        // overwritten with the locale's display name.
        this(bundle.getLocale().getLanguage());
        setDisplayName(bundle.getLocale().getDisplayName());
        // getKeys includes keys from parent bundles. Each value is read as a String, so a
        // non-string value throws ClassCastException.
        for (Enumeration keys = bundle.getKeys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            setProperty(key, bundle.getString(key));
        }
    }

    public TaggedProperties(TaggedProperties props) {
        this(props.tag, props.displayName, props);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        Assert.notNull(tag);
        this.tag = tag;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        Assert.notNull(displayName);
        this.displayName = displayName;
    }

    public void setDefaults(Properties defaults) {
        // Sets the protected defaults field of Properties, which getProperty consults for keys
        // missing from this table.
        this.defaults = defaults;
    }

    @Override
    public Enumeration keys() {
        // The keys are sorted again on every call, so they must be mutually Comparable or the sort
        // throws ClassCastException.
        ArrayList list = Collections.list(super.keys());
        Collections.sort(list);
        return Collections.enumeration(list);
    }

    public ResourceBundle asResourceBundle() {
        return new PropertiesResourceBundle(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        TaggedProperties that = (TaggedProperties) o;

        // The display name is not compared, so two tables with equal entries and an equal tag but
        // different display names are equal.
        if (!tag.equals(that.tag)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + tag.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return tag;
    }

    /**
     * Orders tables by their tag alone.
     */
    public static final class TagComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            TaggedProperties p1 = (TaggedProperties) o1;
            TaggedProperties p2 = (TaggedProperties) o2;
            return p1.tag.compareTo(p2.tag);
        }
    }
}
