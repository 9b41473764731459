/*
 * Static helpers for splitting, joining, stripping, replacing, inserting into and encoding
 * strings. Each splitter walks the line once by char index, collects the pieces in a list and
 * returns them as an array. The splitters differ in whether they keep empty pieces and in how they
 * handle quote chars. The encode and decode helpers turn the checked UnsupportedEncodingException
 * into unchecked exceptions, and the only state is an error text built at class load for
 * splitQuoted's precondition.
 */
package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class StringTools {
    private static final String errorMessage;

    static {
        errorMessage = xorDecode(toXorChars(""));
    }

    /**
     * Any char of delim ends a piece. With returnEmpty false, "a,,b" split on "," gives [a, b],
     * and with it true the result is [a, , b]. A trailing delimiter adds no empty piece, so "a,"
     * gives [a] in both cases.
     */
    public static String[] split(String line, String delim, boolean returnEmpty) {
        Assert.notNull(line);
        List result = new ArrayList();
        StringBuffer accumulator = new StringBuffer();
        int chPos = 0;
        int chBound = line.length();
        while (chPos < chBound) {
            while ((chPos < chBound) && (delim.indexOf(line.charAt(chPos)) < 0)) {
                accumulator.append(line.charAt(chPos));
                chPos++;
            }

            String value = accumulator.toString();
            accumulator.setLength(0);
            if ((value.length() > 0) || returnEmpty) {
                result.add(value);
            }

            // Skips the delimiter that stopped the inner loop. At the end of the line this steps
            // past the bound and ends the outer loop.
            ++chPos;
        }

        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Splits on delim chars outside quotes and drops the quote chars themselves. For a"b,c",d with
     * delim "," and '"' as both quotes, the result is [ab,c, d]. When quotBgn equals quotEnd, the
     * same char opens a quote outside one and closes it inside.
     */
    public static String[] splitQuoted(String line, String delim, char quotBgn, char quotEnd, boolean returnEmpty) {

        // Quote chars must not also be delimiters, because the delimiter test would take them
        // before the quote logic runs.
        Assert.isTrue((0 > delim.indexOf(quotBgn)) && (0 > delim.indexOf(quotEnd)), errorMessage);

        List result = new ArrayList();
        StringBuffer accumulate = new StringBuffer();
        int chPos = 0;
        int chBound = line.length();
        boolean quotStartAhead = false;
        while (chPos < chBound) {
            // A delimiter ends a piece only outside quotes; inside quotes it falls through and is
            // appended.
            if ((delim.indexOf(line.charAt(chPos)) >= 0) && !quotStartAhead) {
                if ((0 < accumulate.length()) || returnEmpty) {
                    result.add(accumulate.toString());
                }
                accumulate.setLength(0);
            } else {
                if ((line.charAt(chPos) == quotBgn) && !quotStartAhead) {
                    quotStartAhead = true;
                } else if ((line.charAt(chPos) == quotEnd) && quotStartAhead) {
                    quotStartAhead = false;
                } else {
                    accumulate.append(line.charAt(chPos));
                }
            }
            ++chPos;
        }
        // Adds the final piece, which has no delimiter after it. An unclosed quote simply runs to
        // the end of the line.
        if ((0 < accumulate.length()) || returnEmpty) {
            result.add(accumulate.toString());
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Splits on runs of separator chars. A piece that starts with any quotBgn char runs to a
     * quotEnd char, keeping separators inside it, and a doubled quotEnd char gives one literal
     * quote char. For a, "b ""c"" d" with separators ", " and '"' as both quote sets, the result
     * is [a, b "c" d].
     */
    public static String[] splitQuoted(String line, String separators, String quotBgn, String quotEnd) {
        List result = new ArrayList();
        StringBuffer chunk = new StringBuffer();

        int length = line.length();
        for (int i = 0; i < length; ++i) {
            while ((i < length) && (0 <= separators.indexOf(line.charAt(i)))) {
                ++i;
            }
            // Trailing separators produce no empty piece.
            if (i >= length) {
                break;
            }

            if (-1 != quotBgn.indexOf(line.charAt(i))) {
                ++i;
                while (i < length) {
                    if (-1 != quotEnd.indexOf(line.charAt(i))) {
                        // a doubled closing quote stands for one literal quote
                        if ((i < length - 1) && (-1 != quotEnd.indexOf(line.charAt(i + 1)))) {
                            ++i;
                        } else {
                            // A single closing quote ends the quoted piece, and the for loop's ++i
                            // then steps over it.
                            break;
                        }
                    }

                    chunk.append(line.charAt(i));
                    ++i;
                }
            } else {
                while ((i < length) && (0 > separators.indexOf(line.charAt(i)))) {
                    chunk.append(line.charAt(i));
                    ++i;
                }
            }
            // Empty quotes in the input add an empty piece, the only way an empty piece can
            // appear.
            result.add(chunk.toString());
            chunk.setLength(0);
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Returns an empty string for null words. Null elements are appended as the text null by
     * StringBuffer.append.
     */
    public static String combine(String delim, String[] words) {
        if (null == words) {
            return "";
        }
        StringBuffer result = new StringBuffer();

        for (int nPos = 0; nPos < words.length; nPos++) {
            if (nPos > 0) {
                result.append(delim);
            }
            result.append(words[nPos]);
        }

        return result.toString();
    }

    public static String combine(String delim, Collection words) {
        if (null == words) {
            return "";
        }
        StringBuffer result = new StringBuffer();

        int nPos = 0;
        for (Iterator iter = words.iterator(); iter.hasNext(); nPos++) {
            if (nPos > 0) {
                result.append(delim);
            }
            result.append(iter.next());
        }

        return result.toString();
    }

    /**
     * Returns the prefix before the first char that appears in delim, or the whole line when no
     * such char occurs.
     */
    public static String getFirstWord(String line, String delim) {
        StringBuffer result = new StringBuffer();

        int l = 0;
        while ((l < line.length()) && (delim.indexOf(line.charAt(l)) < 0)) {
            result.append(line.charAt(l));
            ++l;
        }
        return result.toString();
    }

    public static String getFirstWord(String line, char delim) {
        int br = line.indexOf(delim);
        if (br < 0) {
            return line;
        }

        return line.substring(0, br);
    }

    /**
     * Each marker is removed at most once, and the two checks are independent: strip("[x]", "[",
     * "]") gives x, and strip("[x", "[", "]") also gives x.
     */
    public static String strip(String source, String chFirst, String chLast) {
        Assert.notNull(source);
        if (source.startsWith(chFirst)) {
            source = source.substring(chFirst.length());
        }
        if (source.endsWith(chLast)) {
            source = source.substring(0, source.length() - chLast.length());
        }
        return source;
    }

    /**
     * Replaces every non-overlapping match, scanning left to right. For example, replace("aaa",
     * "aa", "b") gives ba.
     */
    public static String replace(String source, String pattern, String replacement) {
        StringBuffer result = new StringBuffer();
        int rpNo;
        while ((rpNo = source.indexOf(pattern)) >= 0) {
            result.append(source.substring(0, rpNo));
            result.append(replacement);
            rpNo += pattern.length();
            source = rpNo < source.length() ? source.substring(rpNo) : "";
        }
        result.append(source);
        return result.toString();
    }

    /**
     * Null and whitespace-only text both count as invalid.
     */
    public static boolean isValidString(String line) {
        return (null != line) && (0 < line.trim().length());
    }

    public static byte[] encode(String text, String charsetName) {
        byte[] result;
        try {
            result = text.getBytes(charsetName);
        } catch (UnsupportedEncodingException x) {
            // Wrapping the checked exception means callers need no throws clause, but only its
            // message is kept.
            throw new RuntimeException(x.getMessage());
        }
        return result;
    }

    /**
     * Joins the pieces with delim the way combine does, then encodes the result.
     */
    public static byte[] encode(String[] text, String delim, String charsetName) {
        StringBuffer chunk = new StringBuffer();
        for (int i = 0; i < text.length; ++i) {
            if (i > 0) {
                chunk.append(delim);
            }
            chunk.append(text[i]);
        }
        return encode(chunk.toString(), charsetName);
    }

    public static String decode(byte[] data, String charsetName) {
        String result;
        try {
            result = new String(data, charsetName);
        } catch (UnsupportedEncodingException x) {
            throw new IllegalArgumentException(x.getMessage());
        }
        return result;
    }

    public static String decode(byte[] data, int pos, int len, String charsetName) {
        String result;
        try {
            result = new String(data, pos, len, charsetName);
        } catch (UnsupportedEncodingException x) {
            throw new IllegalArgumentException(x.getMessage());
        }
        return result;
    }

    /**
     * Appends sub after the char at each index that is a positive multiple of step, and once more
     * at the end, so the first group holds step + 1 chars. For example, insert("abcde", "-", 2)
     * gives abc-de--.
     */
    public static String insert(String text, String sub, int step) {
        StringBuffer result = new StringBuffer();
        int pos = 0;
        int max = text.length();
        while (pos < max) {
            result.append(text.charAt(pos));
            if ((pos > 0) && (pos % step == 0)) {
                result.append(sub);
            }
            ++pos;
        }

        result.append(sub);

        return result.toString();
    }

    private StringTools() {
    }

    /**
     * A one-char input is first XORed with 73, and xorDecode then XORs index 0 with 39 as well.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (1 == chars.length) {
            chars[0] = (char) (text.toCharArray()[0] ^ 73);
        }
        return chars;
    }


    /**
     * XORs each char with a key chosen by its index modulo 5, writing back into the given array,
     * and returns the interned string.
     */
    private static String xorDecode(char[] chars) {
        char[] tmp = chars;
        for (int i = 0, len = chars.length; i < len; ++i)
            switch (i % 5) {
                case 0:
                    tmp[i] = ((char) (chars[i] ^ 39));
                    break;
                case 1:
                    tmp[i] = ((char) (chars[i] ^ 28));
                    break;
                case 2:
                    tmp[i] = ((char) (chars[i] ^ 92));
                    break;
                case 3:
                    tmp[i] = ((char) (chars[i] ^ 34));
                    break;
                default:
                    tmp[i] = ((char) (chars[i] ^ 73));
                    break;
            }
        return new String(tmp).intern();
    }

}
