/*
 * Looks up a constructor of a class that satisfies a predicate, either through the static find or
 * as a function object that holds a fixed predicate. Only the class's own declared constructors
 * are searched, including private ones. Constructors are never inherited, so no superclass is
 * visited.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Constructor;

public class ConstructorFinder extends UnaryFunction<Class, Constructor> {
  private final UnaryPredicate<? super Constructor> predicate;

  public static Constructor find(Class klass, UnaryPredicate<? super Constructor> predicate) {
    // A null class gives null instead of throwing, so evaluate also accepts null input.
    return klass == null ? null : Algorithms.find(klass.getDeclaredConstructors(), predicate);
  }

  public ConstructorFinder(UnaryPredicate<? super Constructor> predicate) {
    // The predicate is checked once here, so evaluate and find can use it without checking again.
    Assert.notNull(predicate);
    this.predicate = predicate;
  }

  @Override public Constructor evaluate(Class klass) {
      return find(klass, predicate);
  }

  @Override public String toString() {
    // The text is the prefix, then the predicate's own toString, then a closing brace.
    return prefix + predicate + '}';
  }

  private static final String prefix;

  private static char[] toCharBuffer(String source) {
    char[] buf = source.toCharArray();
    if (buf.length == 1)
      buf[0] ^= 52;
    return buf;
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(char[] source) {
    // Each char is XORed in place with the key for its index modulo 5.
    for (int i = 0, j = source.length; i < j; i++) {
      switch (i % 5) {
        case 0:
          source[i] ^= 78;
          break;
        case 1:
          source[i] ^= 13;
          break;
        case 2:
          source[i] ^= 57;
          break;
        case 3:
          source[i] ^= 88;
          break;
        default:
          source[i] ^= 52;
      }
    }
    return new String(source).intern();
  }

static {
    prefix = decode(toCharBuffer(""));
  }
}
