/*
 * Holds a file download size limit, defaulting to 10 * 1024 * 1024 = 10,485,760. The constructor
 * delegates to setValue, which checks the limit against 0L with Assert.greater before storing it.
 * toString and the check message read from strings decoded when the class loads.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxFileDownloadSizeServiceDescriptor implements ServiceDescriptor {

    // constants ------------------------------------------------------------------------------------------------------

    public static final long DEFAULT_VALUE = 10 * 1024 * 1024L;

    // instance variables ---------------------------------------------------------------------------------------------

    private long value;

    // constructors ---------------------------------------------------------------------------------------------------

    public MaxFileDownloadSizeServiceDescriptor(long value) {
        // Goes through setValue so that construction uses the same check as later updates.
        setValue(value);
    }

    public MaxFileDownloadSizeServiceDescriptor() {
        this(DEFAULT_VALUE);
    }

    // accessors ------------------------------------------------------------------------------------------------------

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        // strings[1] is the message for this check.
        Assert.greater(value, 0L, strings[1]);
        this.value = value;
    }

    // Object overrides -----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Builds the text from label strings[0], the value and a closing brace.
        return strings[0] + value + '}';
    }

    // encoded message strings, decoded at class load
    private static final String[] strings = new String[]{decodeString(xorChars("")), decodeString(xorChars(""))};

    /**
     * Only a one-character input is changed, XORed with decodeString's index-4 key.
     */
    private static char[] xorChars(String s) {
      char []chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 101);
      }
      return(chars);
   }

   /**
    * Each character is XORed with one of five keys, selected by its index modulo 5; for example,
    * index 5 wraps back to the first key.
    */
   private static String decodeString(char []chars) {
      String ret = new String(chars);
      char[] chars1 = ret.toCharArray();
      int len;
      for(int i=0; i < (len = chars1.length); i++) {

         switch(i % 5) {
            case 0:
               chars1[i] = (char)(chars1[i] ^ 87);
               break;
            case 1:
               chars1[i] = (char)(chars1[i] ^ 123);
               break;
            case 2:
               chars1[i] = (char)(chars1[i] ^ 45);
               break;
            case 3:
               chars1[i] = (char)(chars1[i] ^ 127);
               break;
            default:
               chars1[i] = (char)(chars1[i] ^ 101);
         }
      }
      // intern returns the canonical pooled String.
      return new String(chars1).intern();
   }

}
