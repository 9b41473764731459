/*
 * Reads a field's value by reflection, finding the field through FieldFinder by predicate or by a
 * regex on its name. The static get turns every failure into a ReflectionException. The evaluate
 * method then turns that into an unchecked IllegalArgumentException.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;

public class FieldGetter<T> extends UnaryFunction<Object, T> {
  private final UnaryPredicate<? super Field> predicate;

  public static <T> T get(Object source, UnaryPredicate<? super Field> predicate) throws ReflectionException {
    try {
      // When a Class is passed, that class is searched and also used as the receiver, which suits
      // static fields. A null source fails at getClass, and no match leaves field null, so
      // setAccessible throws. Both cases end up in the catch.
      final Field field = FieldFinder.find(source instanceof Class ? (Class) source : source.getClass(), predicate);
      // This lets private and inherited non-public fields be read. If access is refused, that
      // failure is wrapped like all the others.
      field.setAccessible(true);
      // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
      // assignment, not here.
      return (T) field.get(source);
    } catch (Exception e) {
      throw new ReflectionException(e);
    }
  }

  public static <T> T get(Object source, String fieldName) throws ReflectionException {
    // The name is a regex that must match the whole field name, so "count" finds only count, while
    // "c.*" may match several fields.
    return get(source, new FieldNameEquals(fieldName));
  }

  public FieldGetter(UnaryPredicate<? super Field> predicate) {
    Assert.notNull(predicate);
    this.predicate = predicate;
  }

  @Override public T evaluate(Object arg) {
    try {
      // Unlike the static methods, evaluate does not declare the checked exception; it rethrows
      // the failure as IllegalArgumentException.
      return get(arg, predicate);
    } catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override public String toString() {
    return prefix + predicate + '}';
  }

  private static final String prefix;

  private static char[] toCharBuffer(String source) {
    char[] buf = source.toCharArray();
    if (buf.length == 1)
      buf[0] ^= 23;
    return buf;
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(char[] source) {
    for (int i = 0, j = source.length; i < j; i++) {
      switch (i % 5) {
        case 0:
          source[i] ^= 51;
          break;
        case 1:
          source[i] ^= 26;
          break;
        case 2:
          source[i] ^= 101;
          break;
        case 3:
          source[i] ^= 15;
          break;
        default:
          source[i] ^= 23;
      }
    }
    return new String(source).intern();
  }

static {
    prefix = decode(toCharBuffer(""));
  }
}
