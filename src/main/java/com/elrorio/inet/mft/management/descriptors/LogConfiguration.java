/*
 * Holds two logging settings: a record-buffer size checked against 0 and a verbose flag. The
 * buffer size defaults to 100 when a constructor is not given one. One constructor copies an
 * existing configuration and then overrides the verbose flag from a map entry keyed by VERBOSE.
 * The key and the message strings are decoded in a static block when the class loads, before any
 * instance exists.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

import java.util.Map;

public class LogConfiguration implements Configuration {
   // constants ------------------------------------------------------------------------------------------------------
   private static final String VERBOSE;

   // instance variables ---------------------------------------------------------------------------------------------

   private int maxBufferRecords;
   private boolean verbose;

   // constructors ---------------------------------------------------------------------------------------------------

   public LogConfiguration(int maxBufferRecords, boolean verbose) {
      // Checked with Assert.greater against 0, the same check that setMaxBufferRecords makes.
      Assert.greater(maxBufferRecords, 0, strings[2]);
      this.maxBufferRecords = maxBufferRecords;
      this.verbose = verbose;
   }

   public LogConfiguration(boolean verbose) {
      this(100, verbose);
   }

   public LogConfiguration(LogConfiguration configuration) {
      this(configuration.maxBufferRecords, configuration.verbose);
   }

   public LogConfiguration(LogConfiguration configuration, Map map) {
      this(configuration);
      // A null map leaves the copied values as they are.
      if (map == null) return;
      // Only the verbose entry is read. A missing key keeps the copied flag, and a value that is
      // not a Boolean makes this cast throw ClassCastException.
      Boolean b = (Boolean) map.get(VERBOSE);
      if (b != null) {
         setVerbose(b.booleanValue());
      }
   }

   public LogConfiguration() {
      this(100, false);
   }

   // accessors ------------------------------------------------------------------------------------------------------

   public int getMaxBufferRecords() {
      return maxBufferRecords;
   }

   public void setMaxBufferRecords(int maxBufferRecords) {
      Assert.greater(maxBufferRecords, 0, strings[2]);
      this.maxBufferRecords = maxBufferRecords;
   }

   public boolean getVerbose() {
      return verbose;
   }

   public void setVerbose(boolean verbose) {
      this.verbose = verbose;
   }

   // Object overrides -----------------------------------------------------------------------------------------------

   @Override
   public String toString() {
      return strings[1] + maxBufferRecords + strings[0] + verbose + '}';
   }

   // encoded message strings, decoded at class load
   private static final String[] strings = new String[3];

    static {
        // VERBOSE is a static final with no initializer, so it must be assigned here. The strings
        // array is declared above this block, so it is already allocated when these lines run.
        VERBOSE = decodeString(xorChars(""));
        strings[0] = decodeString(xorChars(""));
        strings[1] = decodeString(xorChars(""));
        strings[2] = decodeString(xorChars(""));
    }

   /**
    * Only a one-character input is changed, XORed with the key that decodeString applies at index
    * 4.
    */
   private static char[] xorChars(String s) {
      char []chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 60);
      }
      return(chars);
   }

   /**
    * XORs each character with one of five keys, cycled by index modulo 5; for example, index 6
    * uses the second key. The result is interned.
    */
   private static String decodeString(char []chars) {
      String ret = new String(chars);
      char[] chars1 = ret.toCharArray();
      int len;
      for(int i=0; i < (len = chars1.length); i++) {

         switch(i % 5) {
            case 0:
               chars1[i] = (char)(chars1[i] ^ 116);
               break;
            case 1:
               chars1[i] = (char)(chars1[i] ^ 87);
               break;
            case 2:
               chars1[i] = (char)(chars1[i] ^ 21);
               break;
            case 3:
               chars1[i] = (char)(chars1[i] ^ 40);
               break;
            default:
               chars1[i] = (char)(chars1[i] ^ 60);
         }
      }
      return new String(chars1).intern();
   }
}
