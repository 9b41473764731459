/*
 * Expands placeholders in a string with values from the current row of a JDBC ResultSet. Each
 * regex match yields a column name, and that column's value replaces every placeholder built from
 * the name. The pattern, placeholder template, template marker and a pair of replacement strings
 * are decoded once at class initialization. The result set belongs to the filter and is handed to
 * DBTools.close on dispose.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.StringFilter;

import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResultSetFilter extends StringFilter {

    private static final String placeholderRegex;
    private static final String templateMarker;
    private static final String template;
    private static final String[] replacements;
    private final ResultSet resultSet;
    private final Pattern regex;

    public ResultSetFilter(ResultSet resultSet) {
        this(resultSet, null);
    }

    public ResultSetFilter(ResultSet resultSet, StringFilter filter) {
        super(filter);
        Assert.notNull(resultSet);

        this.resultSet = resultSet;
        // Compiled per instance from the pattern decoded in the static initializer.
        regex = Pattern.compile(placeholderRegex);
    }

    @Override
    protected String doApply(String str) throws ProcessException {
        try {
            Matcher matcher = regex.matcher(str);
            // The matcher keeps scanning the original input even after str is reassigned. Each
            // find replaces every occurrence of that placeholder, so a repeated name is looked up
            // again but finds nothing left to replace.
            while (matcher.find()) {
                String name = matcher.group(1);
                String value = lookupValue(name);
                // replaceAll reads the placeholder as a regex and the value as a replacement
                // string, in which $ and \ are special.
                str =  str.replaceAll(buildPlaceholder(name), value);
            }

            return str;
        } catch (Exception e) {
            throw new ProcessException(e);
        }
    }

    @Override
    protected void doDispose() {
        DBTools.close(resultSet);
    }

    private String lookupValue(String name) throws Exception {
        // Reads the cursor's current row. A SQL NULL makes getObject return null and toString
        // throw. Matches of replacements[1] in the value are swapped for replacements[0].
        return resultSet.getObject(name).toString().replaceAll(replacements[1], replacements[0]);
    }

    private String buildPlaceholder(String name) {
        // Puts the column name in place of every templateMarker match in the template.
        return template.replaceAll(ResultSetFilter.templateMarker, name);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 45;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for(int i = 0, length = chars.length; i < length; i++) {
            // The key cycles by index mod 5. For example, index 5 gives 5 % 5 = 0, so the key is
            // 9.
            chars[i] = (char)(chars[i] ^
                (i % 5 == 0 ? 9 :
                (i % 5 == 1 ? 24 :
                (i % 5 == 2 ? 69 :
                (i % 5 == 3 ? 14 :
                45)))));
        }

        return new String(chars).intern();
    }

    static {
        placeholderRegex = xorDecode(toXorChars(""));
        template = xorDecode(toXorChars(""));
        templateMarker = xorDecode(toXorChars(""));
        // Index 1 is the pattern and index 0 the replacement used in lookupValue.
        replacements = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    }
}
