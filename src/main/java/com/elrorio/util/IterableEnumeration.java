/*
 * Adapts an Enumeration to Iterable so it can drive a for-each loop. Every iterator handed out
 * reads from the same wrapped enumeration, so the elements can be walked only once, and a later
 * iterator sees only what earlier ones left.
 */
package com.elrorio.util;

import java.util.Enumeration;
import java.util.Iterator;

public class IterableEnumeration<T> implements Iterable<T> {
  private final Enumeration<T> base;
  private static final String prefix = decodeString(toDecodedChars(""));

  /**
   * Takes a raw Enumeration, so the element type T is unchecked; a wrong T fails only where an
   * element is used.
   */
  public static <T> Iterable<T> iterable(Enumeration enumeration) {
    return new IterableEnumeration<T>(enumeration);
  }

  public IterableEnumeration(Enumeration<T> base) {
    Assert.notNull(base);
    this.base = base;
  }

  @Override
  public String toString() {
    // Shows the wrapped enumeration's own text between prefix and a closing brace.
    return prefix + base + '}';
  }

  public Iterator<T> iterator() {
    return new Iterator<T>() {
      public boolean hasNext() {
        return base.hasMoreElements();
      }

      public T next() {
        return base.nextElement();
      }

      // Removal is refused because an Enumeration has no way to remove elements.
      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  private static char[] toDecodedChars(String val) {
    char[] result = val.toCharArray();
    if (result.length == 1) {
        result[0] ^= 0x65;
    }
    return result;
  }

  /**
   * XORs each char with a key picked by its index modulo 5, then interns the result.
   */
  private static String decodeString(char[] cr) {
    for (int i = 0, crLength = cr.length; i < crLength; i++) {
        int n;
        switch (i % 5) {
            case 0:
                n = 0x49;
                break;
            case 1:
                n = 0x42;
                break;
            case 2:
                n = 0x7e;
                break;
            case 3:
                n = 0x53;
                break;
            default:
                n = 0x65;
                break;
        }
        cr[i] ^= n;
    }
    return new String(cr).intern();
  }
}
