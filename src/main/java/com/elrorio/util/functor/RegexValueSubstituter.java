package com.elrorio.util.functor;

import java.util.regex.Matcher;

/**
 * A {@link RegexValueReplacer} whose replacement is taken literally ($ and backslash included), as a
 * path separator needs.
 */
public class RegexValueSubstituter extends RegexValueReplacer {

    public RegexValueSubstituter(String regex, String replacement) {
        // quoteReplacement escapes $ and backslash, so "$1" or "C:\\tmp" is inserted as written,
        // not read as a group reference.
        super(regex, Matcher.quoteReplacement(replacement));
    }
}
