/*
 * Finds a field that satisfies a predicate, checking a class's declared fields before moving up to
 * each superclass in turn. The static find does the recursive search, and an instance wraps a
 * fixed predicate for use as a function.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

public class FieldFinder extends UnaryFunction<Class, Field> {
  private final UnaryPredicate<? super Field> predicate;

  /**
   * For B extends A, the search covers B's fields, then A's, then Object's. At Object,
   * getSuperclass returns null and the result is null. A field in a subclass therefore hides one
   * of the same name in a superclass.
   */
  public static Field find(Class klass, UnaryPredicate<? super Field> predicate) {
    if (klass == null)
      return null;
    final Field field = Algorithms.find(klass.getDeclaredFields(), predicate);
    // The depth of the recursion equals the depth of the class chain. Interfaces and primitive
    // classes stop after a single level, because their superclass is null.
    return field != null ? field : find(klass.getSuperclass(), predicate);
  }

  public FieldFinder(UnaryPredicate<? super Field> predicate) {
    Assert.notNull(predicate);
    this.predicate = predicate;
  }

  @Override public Field evaluate(Class klass) {
      return find(klass, predicate);
  }

  @Override public String toString() {
    return prefix + predicate + '}';
  }

  private static final String prefix;

  private static char[] toCharBuffer(String source) {
    char[] buf = source.toCharArray();
    if (buf.length == 1)
      buf[0] ^= 94;
    return buf;
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(char[] source) {
    // Each char is XORed in place with the key for its index modulo 5.
    for (int i = 0, j = source.length; i < j; i++) {
      switch (i % 5) {
        case 0:
          source[i] ^= 87;
          break;
        case 1:
          source[i] ^= 34;
          break;
        case 2:
          source[i] ^= 62;
          break;
        case 3:
          source[i] ^= 102;
          break;
        default:
          source[i] ^= 94;
      }
    }
    return new String(source).intern();
  }

static {
    prefix = decode(toCharBuffer(""));
  }
}
