/*
 * Fixed set of seven TypeKind instances, each wrapping a string value. of maps a value back to its
 * instance, and equality and hashing follow the value. The private constructor keeps outside code
 * from adding instances.
 */
package com.elrorio.inet.ftp;

/**
 * Closed set of string-valued constants, looked up by their value.
 *
 */
public final class TypeKind {

   public static final TypeKind TYPE_A = new TypeKind("");
   public static final TypeKind TYPE_B = new TypeKind("");
   public static final TypeKind TYPE_C = new TypeKind("");
   public static final TypeKind TYPE_D = new TypeKind("");
   public static final TypeKind TYPE_E = new TypeKind("");
   public static final TypeKind TYPE_F = new TypeKind("");
   public static final TypeKind TYPE_G = new TypeKind(decode(prepare("")));

   private static final String errorMessage = decode(prepare(""));
   private final String        value;

   /**
    * Tests the constants in order from TYPE_A to TYPE_G and returns the first whose value equals
    * the argument, so of two constants sharing a value the earlier wins. Null or any unmatched
    * string ends in IllegalArgumentException with the stored message.
    */
   public static TypeKind of(String value) {
      if (TYPE_A.value.equals(value)) {
         return TYPE_A;
      } else if (TYPE_B.value.equals(value)) {
         return TYPE_B;
      } else if (TYPE_C.value.equals(value)) {
         return TYPE_C;
      } else if (TYPE_D.value.equals(value)) {
         return TYPE_D;
      } else if (TYPE_E.value.equals(value)) {
         return TYPE_E;
      } else if (TYPE_F.value.equals(value)) {
         return TYPE_F;
      } else if (TYPE_G.value.equals(value)) {
         return TYPE_G;
      }
      throw new IllegalArgumentException(errorMessage);
   }

   private TypeKind(String value) {
      this.value = value;
   }

   public String getValue() {
      return value;
   }

   /**
    * Compares by value after an exact class check; because the class is final, that check only
    * excludes objects of other types.
    */
   public boolean equals(Object o) {
      if (this == o) return true;
      if ((o == null) || (getClass() != o.getClass())) return false;
      final TypeKind mode = (TypeKind) o;
      return value.equals(mode.value);
   }

   /**
    * Hashes the wrapped value, so instances equal by value get equal hash codes.
    */
   public int hashCode() {
      return value.hashCode();
   }

   public String toString() {
      return value;
   }

   /**
    * Only a one-character input is changed, by XOR with the key decode applies at positions four,
    * nine and so on; other lengths pass through unchanged.
    */
   private static char[] prepare(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
          char first = chars[0];
          chars[0] = (char) (first ^ 29);
      }
      return chars;
   }

   // Reverses the per-position XOR applied to the stored string constants.
   private static String decode(char[] chars) {
      for (int i = 0, length = chars.length; length > i; i++) {
         switch (i % 5) {
         case 0:
            chars[i] = (char) (chars[i] ^ 117);
            break;
         case 1:
            chars[i] = (char) (chars[i] ^ 88);
            break;
         case 2:
            chars[i] = (char) (chars[i] ^ 33);
            break;
         case 3:
            chars[i] = (char) (chars[i] ^ 24);
            break;
         default:
            chars[i] = (char) (chars[i] ^ 29);
         }
      }
      return new String(chars).intern();
   }
}
