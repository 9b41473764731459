/*
 * Writes a value into a field found through FieldFinder by predicate or by a regex on its name.
 * The static set turns every failure into a ReflectionException and returns the target it was
 * given. An instance holds a fixed predicate and value and applies them to each target passed to
 * evaluate, rewrapping failures as IllegalArgumentException.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

public class FieldSetter extends UnaryFunction<Object, Object> {
  private final UnaryPredicate<? super Field> predicate;
  private final Object value;

  public static Object set(Object target, UnaryPredicate<? super Field> predicate, Object value) throws ReflectionException {
    try {
      // When the target is a Class, the field is looked up there and the Class is used as the
      // receiver, which suits static fields. A null target, or a predicate that matches nothing,
      // leads to a NullPointerException that the catch wraps.
      final Field field = FieldFinder.find(target instanceof Class ? (Class) target : target.getClass(), predicate);
      field.setAccessible(true);
      // For primitive fields the value is unboxed. A type mismatch, such as "5" into an int field,
      // throws IllegalArgumentException, and a static final field is refused with
      // IllegalAccessException; both get wrapped.
      field.set(target, value);
      // The target itself is returned, so a call can be chained on the same object.
      return target;
    } catch (Exception e) {
      throw new ReflectionException(e);
    }
  }

  public static Object set(Object target, String fieldName, Object value) throws ReflectionException {
    return set(target, new FieldNameEquals(fieldName), value);
  }

  public FieldSetter(UnaryPredicate<? super Field> predicate, Object value) {
    Assert.notNull(predicate);
    this.predicate = predicate;
    // The value is held by reference and may be null; the same object is written on every
    // evaluate.
    this.value = value;
  }

  @Override public Object evaluate(Object target) {
    try {
      return set(target, predicate, value);
    } catch (Exception e) {
      // Rethrown unchecked here, while the static form declares ReflectionException.
      throw new IllegalArgumentException(e);
    }
  }

  @Override public String toString() {
    // The labels come first and second, each placed before the predicate or the value it names.
    return new StringBuilder().append(labels[0]).append(predicate).
      append(labels[1]).append(value).append('}').toString();
  }

  private static final String[] labels;

  private static char[] toCharBuffer(String source) {
    char[] buf = source.toCharArray();
    if (buf.length == 1)
      buf[0] ^= 38;
    return buf;
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(char[] source) {
    // Each char is XORed in place with the key for its index modulo 5.
    for (int i = 0, j = source.length; i < j; i++) {
      switch (i % 5) {
        case 0:
          source[i] ^= 13;
          break;
        case 1:
          source[i] ^= 39;
          break;
        case 2:
          source[i] ^= 103;
          break;
        case 3:
          source[i] ^= 21;
          break;
        default:
          source[i] ^= 38;
      }
    }
    return new String(source).intern();
  }

static {
    labels = new String[] {
      decode(toCharBuffer("")),
      decode(toCharBuffer(""))
    };
  }
}
