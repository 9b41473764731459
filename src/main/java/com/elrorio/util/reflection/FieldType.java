/*
 * Holds two public static boolean flags, shared across the whole process, both false until set.
 */
package com.elrorio.util.reflection;

public abstract class FieldType {
  public static boolean enabled, flipped;
}
