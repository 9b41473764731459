/*
 * Converts between a space-separated tag string and an array of tags, wrapping in double quotes
 * any tag that itself holds a space so that it stays one tag.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.util.StringTools;

class DefaultTagFormatter implements TagFormatter {

    private static final String SEPARATOR = " ";
    private static final char QUOTE = '"';

    public String[] splitTags(String tagString) {
        return StringTools.splitQuoted(tagString, SEPARATOR, QUOTE, QUOTE, false);
    }

    /**
     * For {"red", "dark blue"} the result is red "dark blue". A null or empty array gives an empty
     * string, and a null element throws NullPointerException in needsQuotes.
     */
    public String joinTags(String... tags) {
        if (tags == null || tags.length == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0, length = tags.length; i < length; i++) {
            String tag = tags[i];
            if (needsQuotes(tag)) {
                builder.append(QUOTE).append(tag).append(QUOTE);
            } else {
                builder.append(tag);
            }
            // The separator goes only between tags and never after the last one.
            if (i < length - 1) {
                builder.append(SEPARATOR);
            }
        }

        return builder.toString();
    }

    private boolean needsQuotes(String tag) {
        return tag.contains(SEPARATOR);
    }
}
