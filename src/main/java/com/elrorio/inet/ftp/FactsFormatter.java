/*
 * Converts a FileFacts record to and from a single line of key=value facts followed by a space and
 * the file name. format writes each standard fact that is non-null in a fixed order, then the
 * custom facts, then the name. parse splits at the first space, breaks the fact list into pairs
 * and dispatches each by case-insensitive key, keeping unknown keys as custom facts. Dates, the
 * unique fact and permission letters each have a paired helper on both sides, and all key and
 * pattern strings are set once in the static initializer.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public final class FactsFormatter {

    /**
     * formatDate and parseDate both use these patterns; the short one is chosen for times that
     * fall on a whole second.
     */
    private static final String shortDateFormat;
    private static final String longDateFormat;

    /**
     * Fact keys written by format; parse compares against them ignoring case.
     */
    private static final String charsetKey;
    private static final String languageKey;
    private static final String mediaKey;
    private static final String permissionsKey;
    private static final String typeKey;
    private static final String modifiedKey;
    private static final String createdKey;
    private static final String sizeKey;
    private static final String uniqueKey;

    /**
     * appendPair ends every pair with this value and parse splits the list on it, so both sides
     * must keep using the same value.
     */
    private static final String emptyString;
    /**
     * Divides the fact list from the file name.
     */
    private static final char separatorChar;
    private static final char equalsChar;

    private static final char appendFlag; // a
    private static final char createFlag; // c
    private static final char directoryFlag; // d
    private static final char executeFlag; // e
    private static final char fileFlag; // f
    private static final char listFlag; // l
    private static final char modifyFlag; // m
    private static final char publicFlag; // p
    private static final char readFlag; // r
    private static final char writeFlag; // w

    /**
     * Assertion and error messages: strings[0] for a line with no separator, and strings[1] for a
     * bad pair, unique fact or date.
     */
    private static final String[] strings;
    static {
        shortDateFormat = decodeString(decodeChars(""));
        longDateFormat = decodeString(decodeChars(""));

        charsetKey = decodeString(decodeChars(""));
        languageKey = decodeString(decodeChars(""));
        mediaKey = decodeString(decodeChars(""));
        permissionsKey = decodeString(decodeChars(""));
        typeKey = decodeString(decodeChars(""));
        modifiedKey = decodeString(decodeChars(""));
        createdKey = decodeString(decodeChars(""));
        sizeKey = decodeString(decodeChars(""));
        uniqueKey = decodeString(decodeChars(""));

        emptyString = "";
        separatorChar = ' ';
        equalsChar = '=';

        appendFlag = 'a';
        createFlag = 'c';
        directoryFlag = 'd';
        executeFlag = 'e';
        fileFlag = 'f';
        listFlag = 'l';
        modifyFlag = 'm';
        publicFlag = 'p';
        readFlag = 'r';
        writeFlag = 'w';

        strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };
    }

    public String format(FileFacts facts) {
        Assert.notNull(facts);

        StringBuffer buffer = new StringBuffer();

        // Facts are written in this fixed order and only when non-null, so an empty FileFacts
        // yields just the separator and the name.
        if (facts.getSize() != null) {
            appendPair(sizeKey, facts.getSize().toString(), buffer);
        }

        if (facts.getModified() != null) {
            appendPair(modifiedKey, formatDate(facts.getModified()), buffer);
        }

        if (facts.getCreated() != null) {
            appendPair(createdKey, formatDate(facts.getCreated()), buffer);
        }

        if (facts.getUnique() != null) {
            LabeledValue value = facts.getUnique();
            String key = value.getLabel();

            // An empty label writes just the value; otherwise it writes label=value, which
            // parseCustomFact splits at the first equals sign.
            appendPair(uniqueKey, (key.length() > 0 ? key + equalsChar : emptyString) + value.getValue(), buffer);
        }

        if (facts.getType() != null) {
            appendPair(typeKey, facts.getType(), buffer);
        }

        if (facts.getPermissions() != null) {
            FactPermissions permissions = facts.getPermissions();
            appendPair(permissionsKey, formatFlags(permissions), buffer);
        }

        if (facts.getMediaType() != null) {
            appendPair(mediaKey, facts.getMediaType(), buffer);
        }

        if (facts.getLanguage() != null) {
            appendPair(languageKey, facts.getLanguage(), buffer);
        }

        if (facts.getCharset() != null) {
            appendPair(charsetKey, facts.getCharset(), buffer);
        }

        // Custom facts follow the standard ones, in the order the map's key set iterates.
        appendAll(facts.getCustomFacts(), buffer);

        buffer.append(separatorChar);
        buffer.append(facts.getName());

        return buffer.toString();
    }

    private void appendPair(String key, String value, StringBuffer buffer) {
        buffer.append(key).append(equalsChar).append(value).append(emptyString);
    }

    /**
     * The raw map is assumed to hold String keys and values, and another type fails with
     * ClassCastException; null values are skipped.
     */
    private void appendAll(Map map, StringBuffer buffer) {
        for (String key: (Set<String>)map.keySet()) {
            String value = (String)map.get(key);
            if (value != null) appendPair(key, value, buffer);
        }
    }

    public FileFacts parse(String input) {
        Assert.isValidString(input);

        // Only the first space splits, so a name such as "my file.txt" keeps its inner space; an
        // index of 0 passes and leaves the fact list empty.
        int spaceIndex = input.indexOf(separatorChar);
        Assert.greaterOrEqual(spaceIndex, 0L, strings[0]);

        String list = input.substring(0, spaceIndex);
        String name = input.substring(spaceIndex + 1);

        FileFacts result = new FileFacts(name);

        String[] pairs = StringTools.split(list, emptyString, false);
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i];
            // The key must be non-empty and the value runs from the first equals sign, so "a=b=c"
            // yields key "a" and value "b=c".
            int index = pair.indexOf(equalsChar);
            Assert.greater(index, 0L, strings[1]);

            String key = pair.substring(0, index);
            String value = pair.substring(index + 1);

            if (sizeKey.equalsIgnoreCase(key)) {
                // A non-numeric size throws NumberFormatException from the Long constructor.
                result.setSize(new Long(value));

            } else if (modifiedKey.equalsIgnoreCase(key)) {
                result.setModified(parseDate(value));

            } else if (createdKey.equalsIgnoreCase(key)) {
                result.setCreated(parseDate(value));

            } else if (uniqueKey.equalsIgnoreCase(key)) {
                result.setUnique(parseCustomFact(value));

            } else if (typeKey.equalsIgnoreCase(key)) {
                result.setType(value);

            } else if (permissionsKey.equalsIgnoreCase(key)) {
                // The value is lowercased first, so upper-case permission letters are accepted.
                result.setPermissions(parseFlags(value.toLowerCase()));

            } else if (mediaKey.equalsIgnoreCase(key)) {
                // media
                result.setMediaType(value);

            } else if (languageKey.equalsIgnoreCase(key)) {
                result.setLanguage(value);

            } else if (charsetKey.equalsIgnoreCase(key)) {
                result.setCharset(value);

            } else {
                // store as a single custom fact
                result.setCustomFact(key, value);
            }
        }

        return result;
    }

    private String formatDate(Date date) {
        DateFormat format;
        // A time of 5000 ms takes the short pattern and 5250 ms takes the long one. A new
        // formatter is made on each call, so no SimpleDateFormat, which is not thread-safe, is
        // shared.
        if (date.getTime() % 1000L == 0) {
            format = new SimpleDateFormat(shortDateFormat);
        } else {
            format = new SimpleDateFormat(longDateFormat);
        }

        return format.format(date);
    }

    private Date parseDate(String input) {
        try {
            // The long pattern is tried first and the short one only if it fails; if neither
            // parses, the bad-value message is thrown as IllegalArgumentException.
            return new SimpleDateFormat(longDateFormat).parse(input);
        } catch (ParseException ignore) {
            try {
                return new SimpleDateFormat(shortDateFormat).parse(input);
            } catch (ParseException exception) {
                throw new IllegalArgumentException(strings[1]);
            }
        }
    }

    private LabeledValue parseCustomFact(String input) {
        // A value that matches one of the four predefined LabeledValue constants, ignoring case,
        // returns that shared constant. Anything else must be label=value with a non-empty label,
        // so an unlabeled value outside those four fails the assertion.
        if (LabeledValue.PRIMARY.getValue().equalsIgnoreCase(input)) return LabeledValue.PRIMARY;
        if (LabeledValue.SECONDARY.getValue().equalsIgnoreCase(input)) return LabeledValue.SECONDARY;
        if (LabeledValue.TERTIARY.getValue().equalsIgnoreCase(input)) return LabeledValue.TERTIARY;
        if (LabeledValue.QUATERNARY.getValue().equalsIgnoreCase(input)) return LabeledValue.QUATERNARY;

        int equalsIndex = input.indexOf(equalsChar);
        Assert.greater(equalsIndex,  0L, strings[1]);

        String key = input.substring(0, equalsIndex);
        String value = input.substring(equalsIndex + 1);

        return new LabeledValue(key, value);
    }

    private String formatFlags(FactPermissions flags) {
        StringBuffer buffer = new StringBuffer();

        // Letters are written in one fixed alphabetical order whatever order the flags were set
        // in; list, read and write give "lrw".
        if (flags.isAppend()) buffer.append(appendFlag);
        if (flags.isCreate()) buffer.append(createFlag);
        if (flags.isDirectory()) buffer.append(directoryFlag);
        if (flags.isExecute()) buffer.append(executeFlag);
        if (flags.isFile()) buffer.append(fileFlag);
        if (flags.isList()) buffer.append(listFlag);
        if (flags.isModify()) buffer.append(modifyFlag);
        if (flags.isPublic()) buffer.append(publicFlag);
        if (flags.isRead()) buffer.append(readFlag);
        if (flags.isWrite()) buffer.append(writeFlag);

        return buffer.toString();
    }

    private FactPermissions parseFlags(String input) {
        FactPermissions result = new FactPermissions();

        int flags = input.length();
        // Each known letter sets its flag wherever it appears. Repeats are harmless and unknown
        // letters are ignored, so "rrx" sets only read.
        for (int i = 0; i < flags; i++) {
            char flag = input.charAt(i);
            if (appendFlag != flag) {
                if (createFlag != flag) {
                    if (directoryFlag != flag) {
                        if (executeFlag != flag) {
                            if (fileFlag != flag) {
                                if (listFlag != flag) {
                                    if (modifyFlag != flag) {
                                        if (publicFlag != flag) {
                                            if (readFlag != flag) {
                                                if (writeFlag == flag) result.setWrite(true);
                                            } else result.setRead(true);
                                        } else result.setPublic(true);
                                    } else result.setModify(true);
                                } else result.setList(true);
                            } else result.setFile(true);
                        } else result.setExecute(true);
                    } else result.setDirectory(true);
                } else result.setCreate(true);
            } else result.setAppend(true);
        }

        return result;
    }

    private static char[] decodeChars(String input) {
        char[] result = input.toCharArray();
        // Only a one-character input is changed, by a single XOR.
        if (result.length == 1) result[0] ^= 96;

        return result;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] input) {
        int i, len = input.length;
        // The key is chosen by the index modulo 5, and the result is interned.
        for (i = 0; i < len; i++) {
            int key;
            switch (i % 5) {

                case 0:
                    key = 71;
                    break;

                case 1:
                    key = 87;
                    break;

                case 2:
                    key = 24;
                    break;

                case 3:
                    key = 66;
                    break;

                default:
                    key = 96;
                    break;

            }
            input[i] = (char)(input[i] ^ key);
        }
        return (new String(input)).intern();
    }
}
