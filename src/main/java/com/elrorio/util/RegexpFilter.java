/*
 * Replaces every match of a regular expression with a fixed replacement text as one step of a
 * StringFilter chain; the base class passes the result on to the next filter.
 */
package com.elrorio.util;

public class RegexpFilter extends StringFilter {
    private final String regexp;
    private final String value;

    public RegexpFilter(String regexp, String value) {
        this(regexp, value, null);
    }

    public RegexpFilter(String regexp, String value, StringFilter next) {
        super(next);
        Assert.notNull(regexp);
        this.regexp = regexp;
        Assert.notNull(value);
        this.value = value;
    }

    @Override
    protected String doApply(String s) throws ProcessException {
        try {
            // Errors from replaceAll, such as a malformed pattern or a bad group reference in the
            // replacement, are wrapped in ProcessException.
            return s.replaceAll(regexp, value);
        } catch (Exception e) {
            throw new ProcessException(e);
        }
    }
}
