/*
 * Describes a bean property by name and type. Properties are found from public getter and setter
 * methods via MethodFinder, and they are read or written through MethodInvoker. The static
 * discovery methods cut a prefix off each matching method name to get the property name. applySet
 * and applyGet rebuild the method name as prefix plus name. Ordering compares names only, while
 * equality and hashing use both name and type.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;

public class ObjectProperty implements Comparable {

    private static final String SET_PREFIX = decodeString(prepareChars(""));
    /**
     * Both are assigned in the static block further down, after SET_PREFIX is initialised in its
     * declaration.
     */
    private static final String IS_PREFIX;
    private static final String GET_PREFIX;
    private final String name;
    private final Class propertyType;

    /**
     * Selects public getters whose return type equals type exactly. A null type therefore matches
     * nothing and yields an empty array.
     */
    public static ObjectProperty[] getReadableProperties(Class clazz, Class type) {

        boolean f = FieldType.enabled;

        Method[] methods = MethodFinder.findGetters(clazz, new IsPublicMethod().and(
                new MethodReturnEquals(type)));

        ObjectProperty[] properties = new ObjectProperty[methods.length];

        for (int i = 0, propertiesLength = properties.length; i < propertiesLength; i++) {

            Method method = methods[i];

            String methodName = method.getName();

            // Any name not starting with GET_PREFIX is assumed to carry IS_PREFIX, which relies on
            // findGetters having matched one of its two name patterns.
            boolean g = methodName.startsWith(GET_PREFIX);

            // The remainder of the method name is kept exactly as written, with no change of case.
            String propertyName = methodName.substring(g ? GET_PREFIX.length() : IS_PREFIX.length());

            properties[i] = new ObjectProperty(propertyName, method.getReturnType());

            if (f) {
                break;
            }

        }

        return properties;
    }

    /**
     * Selects public setters whose parameters satisfy ReflectionTools.match against the single
     * given type, with explicit set to true.
     */
    public static ObjectProperty[] getWritableProperties(Class clazz, Class type) {

        boolean f = FieldType.enabled;

        Method[] methods = MethodFinder.findSetters(clazz,
                new IsPublicMethod().and(
                        new MethodParametersEqual(true, type)));

        ObjectProperty[] properties = new ObjectProperty[methods.length];

        for (int i = 0, propertiesLength = properties.length; i < propertiesLength; i++) {

            Method method = methods[i];

            String propertyName = method.getName().substring(SET_PREFIX.length());

            // Takes the first parameter type, which relies on the parameter filter having selected
            // methods that take an argument.
            properties[i] = new ObjectProperty(propertyName, method.getParameterTypes()[0]);

            if (f) {
                break;
            }

        }

        return properties;
    }


    public static ObjectProperty[] getWritableProperties(Class clazz) {
        // Forwards a null type; how null is treated is decided by ReflectionTools.match.
        return getWritableProperties(clazz, null);
    }

    public ObjectProperty(String name, Class propertyType) {
        // Both checks run at construction, so equals, hashCode and compareTo can dereference name
        // and propertyType without null tests.
        Assert.isValidString(name);
        this.name = name;
        Assert.notNull(propertyType);
        this.propertyType = propertyType;
    }

    public int compareTo(Object obj) {
        // Any argument that is not an ObjectProperty throws ClassCastException. Ranking uses the
        // name only, so two same-named properties of different types compare as 0 even though
        // equals tells them apart.
        ObjectProperty other = (ObjectProperty) obj;
        return name.compareTo(other.name);
    }

    public String getName() {
        return name;
    }

    public Class getPropertyType() {
        return propertyType;
    }

    @SuppressWarnings({"unchecked"})
    public void applySet(Object bean, Object value) throws PropertyException {
        try {
            // The setter's parameter types are inferred from value's runtime class. Any failure is
            // wrapped with this property attached.
            MethodInvoker.invoke(bean, SET_PREFIX + name, value);
        } catch (Exception e) {
            throw new PropertyException(e, this);
        }
    }

    public Object applyGet(Object bean) throws PropertyException {

        boolean f = FieldType.enabled;

        // Matches a getter named with either prefix whose return type is exactly propertyType. The
        // invoker carries no arguments, so a no-argument method is what gets called.
        UnaryPredicate predicate = new MethodNameEquals(GET_PREFIX + name).
                or(new MethodNameEquals(IS_PREFIX + name)).
                and(new MethodReturnEquals(propertyType));

        Object o;

        try {

            MethodInvoker invoker = new MethodInvoker(predicate);

            // Failures arrive as IllegalArgumentException from evaluate and are rewrapped by the
            // catch below as PropertyException.
            o = invoker.evaluate(bean);

        } catch (Exception e) {
            throw new PropertyException(e, this);
        }

        if (f) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

        return o;

    }


    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ObjectProperty that = (ObjectProperty) o;

        // Both fields are non-null by the constructor's checks, so no null guards are needed here.
        return name.equals(that.name)
                &&
                propertyType.equals(that.propertyType);

    }

    public int hashCode() {
        int result = name.hashCode();
        // Combines the hashes with the usual 31 multiplier, consistent with equals since both
        // fields take part.
        result = 31 * result + propertyType.hashCode();
        return result;
    }

    public String toString() {
        return name;
    }

    /**
     * XORs each character in place with one of five masks picked by index modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] chars) {

        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {

            int mask;
            switch (i % 5) {
                case 0:
                    mask = 116;
                    break;
                case 1:
                    mask = 92;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 52;
                    break;
                default:
                    mask = 79;
            }

            chars[i] = (char) (chars[i] ^ mask);

        }

        return new String(chars).intern();
    }

    static {
        IS_PREFIX = decodeString(prepareChars(""));
        GET_PREFIX = decodeString(prepareChars(""));
    }

    /**
     * Maps a property to its name, for use where a UnaryFunction over ObjectProperty is expected.
     */
    static public class NameExtractor extends UnaryFunction<ObjectProperty, String> {

        public String evaluate(ObjectProperty input) {
            return input.getName();
        }

    }

    /**
     * A one-character input is XORed with 0x4f here, and again with the index-0 mask in
     * decodeString.
     */
    private static char[] prepareChars(final String string) {

        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x4f);
        }

        return chars;
    }

}
