/*
 * Field type with a non-null string default that falls back to the empty string when no value is
 * given.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

public class StringField extends FieldType {
    private String defaultValue;
	public static int toggleCount;
public StringField() {
        this("");
    }

    public StringField(String defaultValue) {
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
