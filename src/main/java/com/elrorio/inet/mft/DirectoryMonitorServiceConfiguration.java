/*
 * Holds a single setting, the maximum thread count, for any consumer of Configuration. The full
 * constructor and the setter both require a value greater than 0, while the no-arg constructor
 * leaves it at 0 until it is set.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation public class DirectoryMonitorServiceConfiguration implements Configuration {

    private int maxThreadCount;

    /**
     * A count of 4 passes the Assert.greater check, while 0 or a negative count fails it before
     * anything is stored.
     */
    public DirectoryMonitorServiceConfiguration(int maxThreadCount) {
        super();
        Assert.greater(maxThreadCount, 0L, strings[1]);
        this.maxThreadCount = maxThreadCount;
    }

    public DirectoryMonitorServiceConfiguration() {
    }

    public int getMaxThreadCount() {
        return maxThreadCount;
    }

    public void setMaxThreadCount(int maxThreadCount) {
        Assert.greater(maxThreadCount, 0L, strings[1]);
        this.maxThreadCount = maxThreadCount;
    }

    @Override
    public String toString() {
        return strings[0]+maxThreadCount+'}';
    }

    // obfuscation methods
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 77;
        }
        return chars;
    }

    // xors each char with a key cycling over five values
    private static String decode(char[] chars) {
        for (int i=0, charsLength=chars.length; i<charsLength; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 114; break;
                case 1: key = 30; break;
                case 2: key = 30; break;
                case 3: key = 93; break;
                default: key = 77; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
      decode(toChars("")),
      decode(toChars("")),
    };
}
