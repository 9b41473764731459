/*
 * Reflection helpers that map between wrapper classes, primitive classes and primitive type names,
 * collect a class's interfaces along its superclass chain, compare parameter type lists and
 * instantiate classes loaded from a jar or zip file. The name lookups all compare interned strings
 * by identity against the shared strings table, which decodeString fills and interns during class
 * initialization.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.ClassFilter;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.JarClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ReflectionTools {
    /**
     * Decoded and interned once at class initialization; isPrimitive(String), typeNameToClass and
     * typeNameToPrimitiveClass must keep the same index-to-type pairing, and loadObjects takes its
     * logger name and message from entries 10 and 9.
     */
    private static final String[] strings = {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
    };

    /**
     * Returns the interfaces declared directly on type, then those of each superclass, recursing
     * until Object yields an empty array; superinterfaces are not added and an interface declared
     * at two levels appears twice. Example: B extends A implements I, and A implements J, gives
     * [I, J].
     */
    public static Class[] getClassInterfaces(Class type) {
        if (Object.class.equals(type)) {
            return new Class[0];
        }
        List list = CollectionTools.newLinkedList();
        list.addAll(Arrays.asList(type.getInterfaces()));
        list.addAll(Arrays.asList(getClassInterfaces(type.getSuperclass())));
        return (Class[]) list.toArray(new Class[list.size()]);
    }

    /**
     * Loads all classes that conform the given filter from a jar/zip file
     * and instantiates them.
     *
     * @param jarOrZipFile file to load classes from
     * @param filter       to filter out anything except classes to load
     * @return list of instances
     */
    public static List loadObjects(File jarOrZipFile, ClassFilter filter) {
        boolean flipped = FieldType.flipped;
        Class[] classes = JarClassLoader.loadClasses(jarOrZipFile, filter);
        List objects = new ArrayList();
        for (Class clazz : classes) {
            try {
                // A class whose instantiation throws, such as an abstract one or one without an
                // accessible no-argument constructor, is logged at WARNING and skipped, so the
                // result can be shorter than the loaded class array.
                objects.add(clazz.newInstance());
            } catch (Exception e) {
                Logger.getLogger(strings[10]).log(Level.WARNING, strings[9], e);
            }
            if (flipped) {
                break;
            }
        }
        return objects;
    }

    /**
     * Every test is an identity comparison, so a primitive class itself, null or any non-wrapper
     * class falls through to null.
     */
    public static Class primitiveTypeFor(Class clazz) {
        if (clazz == Boolean.class) {
            return boolean.class;
        }
        if (clazz == Byte.class) {
            return byte.class;
        }
        if (clazz == Character.class) {
            return char.class;
        }
        if (clazz == Short.class) {
            return short.class;
        }
        if (clazz == Integer.class) {
            return int.class;
        }
        if (clazz == Long.class) {
            return long.class;
        }
        if (clazz == Float.class) {
            return float.class;
        }
        if (clazz == Double.class) {
            return double.class;
        }
        if (clazz == Void.class) {
            return void.class;
        }
        return null;
    }

    /**
     * True only for the nine wrapper classes, so isPrimitive(Integer.class) is true while
     * isPrimitive(int.class) is false.
     */
    public static boolean isPrimitive(Class type) {
        return primitiveTypeFor(type) != null;
    }

    public static boolean isPrimitive(String typeName) {
        // Interning gives equal text one shared instance, so the == tests match any name equal to
        // a table entry, not only the same object.
        String s = typeName.intern();
        return  s == strings[8] ||
                s == strings[6] ||
                s == strings[5] ||
                s == strings[0] ||
                s == strings[4] ||
                s == strings[7] ||
                s == strings[3] ||
                s == strings[2] ||
                s == strings[1];
    }

    /**
     * A primitive class becomes its wrapper through a lookup of its name in typeNameToClass; other
     * classes, arrays included, come back unchanged.
     */
    public static Class typeToClass(Class type) {
        return type.isPrimitive() ? typeNameToClass(type.getName()) : type;
    }

    /**
     * Unmatched names give null; typeNameToPrimitiveClass repeats this branch order with primitive
     * classes.
     */
    public static Class typeNameToClass(String typeName) {
        String s = typeName.intern();
        if (s == strings[8]) {
            return Boolean.class;
        } else if (s == strings[6]) {
            return Byte.class;
        } else if (s == strings[5]) {
            return Character.class;
        } else if (s == strings[0]) {
            return Short.class;
        } else if (s == strings[4]) {
            return Integer.class;
        } else if (s == strings[7]) {
            return Long.class;
        } else if (s == strings[3]) {
            return Float.class;
        } else if (s == strings[2]) {
            return Double.class;
        } else if (s == strings[1]) {
            return Void.class;
        }
        return null;
    }

    public static Class typeNameToPrimitiveClass(String typeName) {
        String s = typeName.intern();
        if (s == strings[8]) {
            return boolean.class;
        } else if (s == strings[6]) {
            return byte.class;
        } else if (s == strings[5]) {
            return char.class;
        } else if (s == strings[0]) {
            return short.class;
        } else if (s == strings[4]) {
            return int.class;
        } else if (s == strings[7]) {
            return long.class;
        } else if (s == strings[3]) {
            return float.class;
        } else if (s == strings[2]) {
            return double.class;
        } else if (s == strings[1]) {
            return void.class;
        }
        return null;
    }

    /**
     * Lists of different length never match. Primitive pattern entries are widened first, so
     * pattern {int.class} matches signature {Integer.class} even when exact is true, while
     * signature {int.class} fails because Integer is not assignable from int.
     */
    public static boolean match(Class[] pattern,
                                Class[] signature, boolean exact) {
        boolean flipped = FieldType.flipped;
        if (pattern.length != signature.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            Class ptrn =
                    pattern[i].isPrimitive() ? typeToClass(pattern[i])
                            : pattern[i];

            Class sig = signature[i];
            // In exact mode a null signature entry fails here; otherwise null matches any pattern
            // type, and a non-null entry need only be assignable, e.g. Number accepts Integer.
            if (exact && ptrn != sig) {
                return false;
            }
            if (sig != null && !ptrn.isAssignableFrom(sig)) {
                return false;
            }
            if (flipped) {
                break;
            }
        }
        return true;
    }

    /**
     * A Class argument is tested as a type, anything else by its runtime class, so o must not be
     * null.
     */
    public static boolean isArray(Object o) {
        return (o instanceof Class)
                ? ((Class) o).isArray()
                : o.getClass().isArray();
    }

    private ReflectionTools() {
    }

    /**
     * Only a one-character input is altered, by XOR with the mask decodeString uses at every fifth
     * position; other lengths pass through unchanged.
     */
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 33);
        }
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value mask.
    private static String decodeString(char[] chars) {
        for(int i=0, l=chars.length; i<l; i++) {
            int mask = 0;
            switch(i % 5) {
                case 0: mask = 107; break;
                case 1: mask = 126; break;
                case 2: mask = 121; break;
                case 3: mask = 1; break;
                default: mask = 33;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // The identity comparisons in the name lookups depend on this intern call.
        return new String(chars).intern();
    }
}
