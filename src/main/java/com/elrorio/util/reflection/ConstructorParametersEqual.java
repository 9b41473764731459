/*
 * A constructor predicate that compares the constructor's parameter types with a fixed list. The
 * comparison is delegated to ReflectionTools.match, with the explicit flag passed through
 * unchanged. It can serve as the predicate given to ConstructorFinder.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collection;

public class ConstructorParametersEqual extends UnaryPredicate<Constructor> {
  private final boolean explicit;
  private final Class[] parameterTypes;

  public ConstructorParametersEqual(boolean explicit, Class... parameterTypes) {
    this.explicit = explicit;
    // The array is stored as passed, with no copy and no null check.
    this.parameterTypes = parameterTypes;
  }

  public ConstructorParametersEqual(boolean explicit, Collection<Class> parameterTypes) {
    // The collection is copied into a new array of exactly its size, keeping its iteration order.
    // A null collection fails right here with NullPointerException.
    this(explicit, parameterTypes.toArray(new Class[parameterTypes.size()]));
  }

  @Override public boolean evaluate(Constructor constr) {
    // The constructor's actual parameter types come first and the expected types second, in the
    // argument order that match takes.
    return ReflectionTools.match(constr.getParameterTypes(), parameterTypes, explicit);
  }

  @Override public String toString() {
    // Arrays.asList prints the types list-style, so String and int show as [class
    // java.lang.String, int].
    return new StringBuilder().append(labels[0]).append(explicit).
      append(labels[1]).append(Arrays.asList(parameterTypes)).
      append('}').toString();
  }

  private static final String[] labels;

  private static char[] toCharBuffer(String source) {
    char[] buf = source.toCharArray();
    if (buf.length == 1)
      buf[0] ^= 95;
    return buf;
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(char[] source) {
    // Each char is XORed in place with the key for its index modulo 5.
    for (int i = 0, j = source.length; i < j; i++) {
      switch (i % 5) {
        case 0:
          source[i] ^= 52;
          break;
        case 1:
          source[i] ^= 25;
          break;
        case 2:
          source[i] ^= 82;
          break;
        case 3:
          source[i] ^= 62;
          break;
        default:
          source[i] ^= 95;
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
