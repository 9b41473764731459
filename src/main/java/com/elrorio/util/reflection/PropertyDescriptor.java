/*
 * Holds an immutable description of an editable property: name, label, optional post-label, field
 * type, and required and advanced flags. The shorter constructors derive the label from the
 * property name by replacing NAME_REGEX matches with displayStrings[0]. They set postLabel to null
 * and advanced to false where it is not given. The two-argument form uses a shared StringField as
 * field type. toString joins the fields with separators from displayStrings.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class PropertyDescriptor {

    private static final String[] displayStrings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    private static final String NAME_REGEX = decodeString(prepareChars(""));
    /**
     * A single StringField instance is shared by every descriptor created through the two-argument
     * constructor.
     */
    private static final FieldType DEFAULT_TYPE = new StringField();
    public final String propertyName;
    public final String label;
    public final String postLabel;
    public final FieldType fieldType;
    public final boolean required;
    public final boolean advanced;

    public static int toggle = 0;


    public PropertyDescriptor(String propertyName, String label, String postLabel,
                              FieldType fieldType, boolean required, boolean advanced) {

        // propertyName, label and fieldType are asserted non-null, while postLabel may be null.
        Assert.notNull(propertyName);
        this.propertyName = propertyName;

        Assert.notNull(label);
        this.label = label;

        this.postLabel = postLabel;

        Assert.notNull(fieldType);
        this.fieldType = fieldType;

        this.required = required;
        this.advanced = advanced;

    }

    public PropertyDescriptor(String propertyName, String postLabel, FieldType fieldType, boolean required,
                              boolean advanced) {
        // replaceAll runs before this(...) delegates. A null propertyName therefore throws
        // NullPointerException here, before the Assert in the main constructor is reached.
        this(propertyName, propertyName.replaceAll(NAME_REGEX, displayStrings[0]), postLabel, fieldType, required,
                advanced);
    }


    public PropertyDescriptor(String propertyName, FieldType fieldType, boolean required, boolean advanced) {
        this(propertyName, propertyName.replaceAll(NAME_REGEX, displayStrings[0]), null,
                fieldType, required, advanced);
    }


    /**
     * Takes required before fieldType, the reverse of the order used by the four-argument
     * constructor above.
     */
    public PropertyDescriptor(String propertyName, boolean required, FieldType fieldType) {
        this(propertyName, propertyName.replaceAll(NAME_REGEX, displayStrings[0]), null,
                fieldType, required, false);
    }


    public PropertyDescriptor(String propertyName, boolean required) {
        this(propertyName, propertyName.replaceAll(NAME_REGEX, displayStrings[0]), null,
                DEFAULT_TYPE, required, false);
    }


    public String toString() {

        boolean f = FieldType.enabled;

        // A null postLabel is appended as the text "null". fieldType contributes its own toString.
        String s = displayStrings[4] +
                propertyName +
                '\'' +
                displayStrings[2] +
                label +
                '\'' +
                displayStrings[6] +
                postLabel +
                '\'' +
                displayStrings[3] +
                fieldType +
                displayStrings[5] +
                required +
                displayStrings[1] +
                advanced +
                '}';

        if (AbstractEvent.flipped) {
            FieldType.enabled = !f;
        }

        return s;
    }

    /**
     * XORs each character in place with one of five masks chosen by index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] chars) {

        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {

            int mask;
            switch (i % 5) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 93;
                    break;
                default:
                    mask = 119;
            }

            chars[i] = (char) (chars[i] ^ mask);

        }

        return new String(chars).intern();
    }

    /**
     * Single-character inputs receive an extra XOR with 0x77 before decodeString runs.
     */
    private static char[] prepareChars(final String string) {

        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x77);
        }

        return chars;
    }

}
