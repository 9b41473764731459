/*
 * Reads a bean property by reflection: getPropertyValue turns the property name into a no-argument
 * accessor name, finds it through getMethod and invokes it on the bean. Found accessors go into a
 * static map keyed by bean class, and that map keeps only the most recent accessor per class. The
 * private constructor prevents instances.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.util.CollectionTools;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public class BeanTools {

    private static Map<Class, Method> cache = CollectionTools.newMap();
    private static final String accessorPrefix = xorDecode(stringToChars(""));

    public static Object getPropertyValue(String property, Object bean) throws Exception {
        // A null bean throws NullPointerException here. Exceptions from the lookup, or from the
        // accessor itself, propagate to the caller.
        Method accessor = getMethod(property, bean.getClass());
        // A public method declared in a non-public class still fails invoke from outside its
        // package unless access is forced.
        if (!(Modifier.isPublic(accessor.getDeclaringClass().getModifiers()))){
            accessor.setAccessible(true);
        }
        return accessor.invoke(bean);
    }

    private static Method getMethod(String property, Class beanClass) throws Exception {
        // For the property "size" the name becomes accessorPrefix + "Size". An empty property
        // throws StringIndexOutOfBoundsException at charAt(0).
        String accessorName = accessorPrefix + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        Method method = cache.get(beanClass);
        // the cache holds one accessor per class, so a cached accessor for another property is looked up again
        if (method == null || !method.getName().equals(accessorName)){
            // Class.getMethod finds only public methods, inherited ones included, and throws
            // NoSuchMethodException when none matches.
            method = beanClass.getMethod(accessorName);
            cache.put(beanClass, method);
        }
        return method;
    }

    private BeanTools() {
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        for(int i = 0, len = decoded.length; i < len; i++) {
            decoded[i] = (char)(decoded[i] ^ (i % 5 != 0 ? i %5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 19 : 72 : 93 : 20 : 105));
        }

        return new String(decoded).intern();
    }
}
