/*
 * Rollover policy that names log files by date under one base directory. getFile formats the
 * current time with the pattern held in encodedStrings[1] and appends the suffix
 * encodedStrings[0]. Each call works out the name again, so the file it returns moves to a new
 * name whenever the formatted date text changes.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.util.Assert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DatedLogFile implements RolloverPolicy {
    private final String basePath;
    
    public static boolean flag;
    private static final String[] encodedStrings;

    static {
        encodedStrings = new String[] {
                fromKeyedChars(toKeyedChars("")),
                fromKeyedChars(toKeyedChars(""))
        };
    }


    /**
     * The path must pass Assert.isValidString before it is kept.
     */
    protected DatedLogFile(String path) {
        Assert.isValidString(path);
        basePath = path;
    }


    public String getName() {
        return basePath;
    }


    /**
     * SimpleDateFormat is not thread-safe, so a new instance is made per call instead of sharing
     * one.
     */
    public File getFile() {
        String date = new SimpleDateFormat(encodedStrings[1]).format(new Date());
        return new File(basePath, date + encodedStrings[0]);
    }
    /**
     * A one-character input is XORed with 0x4c before fromKeyedChars runs.
     */
    private static char[] toKeyedChars(String main) {
        char[] data = main.toCharArray();
        if (data.length == 1) {
            int index = 0;
            data[index] = (char) (data[index]^0x4c);
        }
        return data;
    }

    /**
     * Same scheme as the other helpers, with the keys 0x4e, 0x73, 0x2d, 0x6b, 0x4c chosen by index
     * modulo 5; the array is changed in place.
     */
    private static String fromKeyedChars(char[] data) {
        int len = data.length;
        for (int i = 0; i<len;++i) {
            switch (i%5) {
                case 0:
                    data[i] ^= 0x4e;
                    break;
                case 1:
                    data[i] ^= 0x73;
                    break;
                case 2:
                    data[i] ^= 0x2d;
                    break;
                case 3:
                    data[i] ^= 0x6b;
                    break;
                default:
                    data[i] ^= 0x4c;
            }
        }
        return new String(data).intern();
    }
}
