/*
 * A field predicate that accepts a field only when the regular expression, compiled once at
 * construction, matches its whole name.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public class FieldNameEquals extends UnaryPredicate<Field> {

  private final Pattern regex;

  public FieldNameEquals(String regex) {
    // A malformed pattern throws PatternSyntaxException here, at construction, and never during
    // evaluation.
    this.regex = Pattern.compile(regex);
  }

  @Override public boolean evaluate(Field field) {
    // The matches method needs the entire name to fit, so "id" accepts id but rejects userId;
    // ".*Id" would accept userId.
    return regex.matcher(field.getName()).matches();
  }

  @Override public String toString() {
    return prefix + regex + '}';
  }

  private static final String prefix;

  private static char[] toCharBuffer(String source) {
    char[] buf = source.toCharArray();
    if (buf.length == 1)
      buf[0] ^= 69;
    return buf;
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(char[] source) {
    // Each char is XORed in place with the key for its index modulo 5.
    for (int i = 0, j = source.length; i < j; i++) {
      switch (i % 5) {
        case 0:
          source[i] ^= 97;
          break;
        case 1:
          source[i] ^= 113;
          break;
        case 2:
          source[i] ^= 59;
          break;
        case 3:
          source[i] ^= 77;
          break;
        default:
          source[i] ^= 69;
      }
    }
    return new String(source).intern();
  }

static {
    prefix = decode(toCharBuffer(""));
  }
}
