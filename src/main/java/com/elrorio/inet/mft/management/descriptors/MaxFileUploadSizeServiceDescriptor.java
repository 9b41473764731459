/*
 * Holds a file upload size limit, defaulting to 10 * 1024 * 1024 = 10,485,760. Both constructors
 * reach setValue, which checks the value against 0 with Assert.greater before storing it. toString
 * and the check message use strings decoded when the class loads.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxFileUploadSizeServiceDescriptor implements ServiceDescriptor {

    // constants ------------------------------------------------------------------------------------------------------

    public static final long DEFAULT_VALUE = 10 * 1024 * 1024L;

    // instance variables ---------------------------------------------------------------------------------------------

    private long value;

    // constructors ---------------------------------------------------------------------------------------------------

    public MaxFileUploadSizeServiceDescriptor(long value) {
        // Delegates to setValue, so construction and later changes share one check.
        setValue(value);
    }

    public MaxFileUploadSizeServiceDescriptor() {
        this(DEFAULT_VALUE);
    }

    // accessors ------------------------------------------------------------------------------------------------------

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        // The int 0 is widened to long for the comparison; strings[1] is the message.
        Assert.greater(value, 0, strings[1]);
        this.value = value;
    }

    // Object overrides -----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Label strings[0], then the value, then a brace.
        return strings[0] + value + '}';
    }

    // encoded message strings, decoded at class load
    private static final String[] strings = new String[]{decodeString(xorChars("")), decodeString(xorChars(""))};

    /**
     * Leaves any input that is not exactly one character unchanged. A single character is XORed
     * with the key decodeString uses at index 4.
     */
    private static char[] xorChars(String s) {
      char []chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 122);
      }
      return(chars);
   }

   /**
    * Each character is XORed with a key chosen by index modulo 5, so the five keys cycle along the
    * string.
    */
   private static String decodeString(char []chars) {
      String ret = new String(chars);
      char[] chars1 = ret.toCharArray();
      int len;
      for(int i=0; i < (len = chars1.length); i++) {

         switch(i % 5) {
            case 0:
               chars1[i] = (char)(chars1[i] ^ 100);
               break;
            case 1:
               chars1[i] = (char)(chars1[i] ^ 8);
               break;
            case 2:
               chars1[i] = (char)(chars1[i] ^ 126);
               break;
            case 3:
               chars1[i] = (char)(chars1[i] ^ 65);
               break;
            default:
               chars1[i] = (char)(chars1[i] ^ 122);
         }
      }
      // Interning gives equal decoded texts one shared instance.
      return new String(chars1).intern();
   }

}
