package com.elrorio.util;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class UnixFormat implements FileInfoFormat {
    private static final String WRITE_PATTERN;
    private static final String READ_PATTERN;
    private static final String READ_WRITE_PATTERN;
    private static final String DENIED_PATTERN;
    private static final String FAR_DATE_FORMAT_PATTERN = xorDecode(toXorChars(""));
    private static final String NEAR_DATE_FORMAT_PATTERN;
    private static final DateFormatSymbols FORMAT_SYMBOLS;
    private static final String DEFAULT_USER;
    private static final String DEFAULT_GROUP;
    private static final long SIX_MONTHS = 15811200000L;

    static {
        NEAR_DATE_FORMAT_PATTERN = xorDecode(toXorChars(""));
        READ_PATTERN = xorDecode(toXorChars(""));
        READ_WRITE_PATTERN = xorDecode(toXorChars(""));
        DEFAULT_GROUP = xorDecode(toXorChars(""));
        DEFAULT_USER = xorDecode(toXorChars(""));
        DENIED_PATTERN = xorDecode(toXorChars(""));
        WRITE_PATTERN = xorDecode(toXorChars(""));
        FORMAT_SYMBOLS = new DateFormatSymbols(Locale.US);
    }

    public String format(FileInfo info) {
        Assert.notNull(info);
        StringBuffer result = new StringBuffer();
        result.append(info.getType());
        if (info.isReadable() && info.isWritable())
            result.append(READ_WRITE_PATTERN);
        else if (info.isReadable())
            result.append(READ_PATTERN);
        else if (info.isWritable())
            result.append(WRITE_PATTERN);
        else
            result.append(DENIED_PATTERN);
        result.append(' ');
        String str = Integer.toString(info.getInode());
        for (int i = 0, n = 3 - str.length(); i < n; ++i)
            result.append(' ');
        result.append(str);
        result.append(' ');
        str = info.getUser() != null && info.getUser().length() > 0 ?
                info.getUser() : DEFAULT_USER;
        result.append(str);
        for (int i = str.length(); i < 6; ++i)
            result.append(' ');
        result.append(' ');
        str = info.getGroup() != null && info.getGroup().length() > 0 ?
                info.getGroup() : DEFAULT_GROUP;
        result.append(str);
        for (int i = str.length(); i < 6; ++i)
            result.append(' ');
        str = Long.toString(info.getLength());
        for (int i = 0, n = 7 - str.length(); i < n; ++i)
            result.append(' ');
        result.append(str);
        result.append(' ');
        SimpleDateFormat format;
        if (System.currentTimeMillis() - info.getModificationTime() < SIX_MONTHS)
            format = new SimpleDateFormat(NEAR_DATE_FORMAT_PATTERN, FORMAT_SYMBOLS);
        else
            format = new SimpleDateFormat(FAR_DATE_FORMAT_PATTERN, FORMAT_SYMBOLS);
        result.append(format.format(new Date(info.getModificationTime())));
        result.append(' ');
        result.append(info.getName());
        return result.toString();
    }

    public FileInfo parse(String fileLine) {
        throw new UnsupportedOperationException();
    }

    private static char[] toXorChars(String str) {
        char[] chs = str.toCharArray();
        if (chs.length == 1)
            chs[0] ^= 112;
        return chs;
    }

    // XORs each character with a repeating five-character key.
    private static String xorDecode(char[] chs) {
        for (int i = 0, n = chs.length; i < n; ++i) {
            chs[i] ^= "+s\u000e\u0018p".charAt(i % 5);
        }
        return new String(chs).intern();
    }
}
