/*
 * Holds a download quota: a byte limit, a reset period, and two counters for the bytes transferred
 * so far and the next reset time. The default limit is 100 * 1024 * 1024 = 104,857,600. Every
 * constructor stores its values through the setters, which check value and resetPeriod against 0
 * with Assert.greater and the two counters with Assert.greaterOrEqual. The shorter constructors
 * start both counters at 0. No code here compares transferredBytes with value or moves
 * nextResetTime forward; the class stores and checks the numbers.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxDownloadsServiceDescriptor implements ServiceDescriptor {

    // constants ------------------------------------------------------------------------------------------------------

    public static final long DEFAULT_VALUE  = 100 * 1024 * 1024L;
    /**
     * The product is computed in int arithmetic: 1000 * 60 * 60 * 24 * 10 = 864,000,000. That fits
     * in an int, is then widened to long, and equals ten days in milliseconds.
     */
    public static final long DEFAULT_PERIOD = 1000 * 60 * 60 * 24 * 10;

    // instance variables ---------------------------------------------------------------------------------------------

    private long value;
    private long resetPeriod;
    /**
     * Zero is accepted here, unlike value and resetPeriod.
     */
    private long transferredBytes;
    /**
     * The shorter constructors leave this at 0.
     */
    private long nextResetTime;

    // constructors ---------------------------------------------------------------------------------------------------

    public MaxDownloadsServiceDescriptor(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        // Routing through the setters gives construction the same range checks as later updates.
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
    }

    public MaxDownloadsServiceDescriptor(long value, long resetPeriod) {
        // Starts the transferred count and the next reset time at 0L.
        this(value, resetPeriod, 0L, 0L);
    }

    public MaxDownloadsServiceDescriptor() {
        this(DEFAULT_VALUE, DEFAULT_PERIOD, 0, 0);
    }

    // accessors ------------------------------------------------------------------------------------------------------

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        Assert.greater(value, 0, strings[6]);
        this.value = value;
    }

    public long getResetPeriod() {
        return resetPeriod;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0, strings[7]);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        Assert.greaterOrEqual(transferredBytes, 0L, strings[5]);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        Assert.greaterOrEqual(nextResetTime, 0L, strings[0]);
        this.nextResetTime = nextResetTime;
    }

    // Object overrides -----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // The strings indices run in reverse here, from 4 down to 1, so keep this line in step if
        // the array changes.
        return strings[4] + value + strings[3] + resetPeriod + strings[2] + transferredBytes + strings[1] + nextResetTime + '}';
    }

    // encoded message strings, decoded at class load
    private static final String[] strings = new String[]{decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

    /**
     * Only a single-character input is XORed, using the same key as decodeString's index-4 case.
     */
    private static char[] xorChars(String s) {
      char []chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 62);
      }
      return(chars);
   }

   /**
    * Each character is XORed with a key chosen by i % 5; for example, index 12 gives 2, so the
    * third key is used.
    */
   private static String decodeString(char []chars) {
      String ret = new String(chars);
      char[] chars1 = ret.toCharArray();
      int len;
      for(int i=0; i < (len = chars1.length); i++) {

         switch(i % 5) {
            case 0:
               chars1[i] = (char)(chars1[i] ^ 65);
               break;
            case 1:
               chars1[i] = (char)(chars1[i] ^ 55);
               break;
            case 2:
               chars1[i] = (char)(chars1[i] ^ 16);
               break;
            case 3:
               chars1[i] = (char)(chars1[i] ^ 21);
               break;
            default:
               chars1[i] = (char)(chars1[i] ^ 62);
         }
      }
      // Interned, so equal texts share one instance.
      return new String(chars1).intern();
   }

}
