/*
 * Builds an expression context from an object's readable properties, filtered by a list of value
 * types given at construction. For each type in order, addVariables asks ObjectProperty for the
 * object's readable properties of that type, reads each one and stores it as a variable under the
 * property name. Any failure while reading turns into a CreationException.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Arrays;

public class PropertyContextFactory implements ExpressionContextFactory {

    private final Class[] valueTypes;

    public PropertyContextFactory(Class... valueTypes) {
        // Stored as passed; calling with no arguments gives an empty array, and create then
        // returns an empty context.
        this.valueTypes = valueTypes;
    }

    public ExpressionContext create(Object object) throws CreationException {
        // Both this loop and the one in addVariables read the shared flag; when it is set, only
        // the first type and its first property are used.
        boolean singleShot = CreatorsValueFactory.singleShot;
        ExpressionContext context = new ExpressionContext();

        try {

            for (Class type : valueTypes) {
                addVariables(type, object, context);
                if (singleShot) {
                    break;
                }
            }

        } catch (Exception e) {
            // A failure on any property discards everything collected so far.
            throw new CreationException(e);
        }

        return context;
    }

    private void addVariables(Class type, Object object, ExpressionContext context) throws Exception {
        boolean singleShot = CreatorsValueFactory.singleShot;
        // Properties are looked up on the runtime class of the object, not on a declared type.
        ObjectProperty[] properties = ObjectProperty.getReadableProperties(object.getClass(), type);
        for (ObjectProperty property : properties) {
            Object value = property.applyGet(object);
            context.setVariable(property.getName(), value);
            if (singleShot) {
                break;
            }
        }
    }

    // XOR-masked string constant, decoded at class load
    private static final String prefix = fromXorChars(toXorChars(""));

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'u';
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        final int length = chars.length;
        for (int i = 0, charsLength = length; i < charsLength; ++i) {
            int aChar = chars[i];
            switch (i % 5) {
                case 0:
                    aChar ^= '$';
                    break;
                case 1:
                    aChar ^= 14;
                    break;
                case 2:
                    aChar ^= 'K';
                    break;
                case 3:
                    aChar ^= 'W';
                    break;
                default:
                    aChar ^= 'u';
                    break;
            }
            chars[i] = (char) aChar;
        }
        return new String(chars).intern();
    }

    public String toString() {
        // Arrays.asList lets the value types print as a bracketed list.
        return prefix + Arrays.asList(valueTypes) + '}';
    }

}
