package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A generic collection of name/value pairs which allows objects to keep track
 * of auxiliary information.
 * <p>For example, one could attach a <code>String</code> identifier to an
 * object by calling <code>attributeMap.setAttribute("id", "myId")</code>.  To
 * retrieve that value, one would simply call
 * <code>attributeMap.getAttribute("id")</code>.
 * </p>
 */
public class AttributeMap {
    /**
     * A map for name/value pairs.  Keys are Strings, and values are
     * Serializable objects.
     */
    protected Map<String, Serializable> attributes;

    public static boolean strictMode = false;

    private static final String prefix = xorDecode(toXorChars(""));

    /**
     * Creates an attribute map.
     */
    public AttributeMap(Map<String, Serializable> attributes) {
        Assert.notNull(attributes);

        this.attributes = attributes;
    }

    /**
     * Creates an attribute map with no entries.
     */
    public AttributeMap() {
        this(new LinkedHashMap<String, Serializable>());
    }

    /**
     * Creates a copy of the specified <code>AttributeMap</code>.
     */
    public AttributeMap(AttributeMap attributeMap) {
        this(CollectionTools.copyLinked(attributeMap.attributes));
    }

    /**
     * Retrieves the value of the named attribute.
     * @param <T> the type of value
     * @param name the name of the attribute
     * @return the attribute value, or <code>null</code> if no value found
     * @see #setAttribute(java.lang.String, java.io.Serializable)
     */
    public <T extends Serializable> T getAttribute(String name) {
        return (T) attributes.get(name);
    }

    /**
     * Assigns the specified attribute value.
     * @param <T> the type of value
     * @param name the name of the attribute
     * @param value the attribute value
     * @see #getAttribute(java.lang.String)
     */
    public <T extends Serializable> void setAttribute(String name, T value) {
        Assert.isValidString(name);
        Assert.notNull(value);

        attributes.put(name, value);
    }

    /**
     * Removes the specified attribute.
     * @param name the name of the attribute to remove
     */
    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    /**
     * Returns the names of all attributes in this collection.
     * @return the attribute names
     */
    public Set<String> getAttributeNames() {
        return new TreeSet(attributes.keySet());
    }

    /**
     * Returns a copy of the attributes of this <code>AttributeMap</code>.
     * @return a copy of the attributes
     */
    public Map<String, Serializable> copyAttributes() {
        return CollectionTools.copyLinked(attributes);
    }

    /**
     * Sets the attributes of this attribute map to a copy of the specified map.
     * @param attributes the new attributes
     */
    public void setAttributes(Map<String, Serializable> attributes) {
        this.attributes = CollectionTools.copyLinked(attributes);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AttributeMap that = (AttributeMap)o;
        return attributes.equals(that.attributes);
    }

    public int hashCode() {
        return attributes.hashCode();
    }

    public String toString() {
        return prefix + attributes + '}';
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x67 ;
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
        char[] result = encoded;
        for (int i = 0, j = result.length; j > i; i++) {
            char ch = (char)(result[i] ^ (i % 5 == 0
                ? 96 : i % 5 == 1
                ? 16 : i % 5 == 2
                ? 10 : i % 5 == 3
                ? 112 : 103));
            result[i] = ch;
        }
        return new String(result).intern();
    }

}
