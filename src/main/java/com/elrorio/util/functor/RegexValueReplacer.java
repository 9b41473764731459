/*
 * String function that applies String.replaceAll with a fixed regex and replacement. make() chains
 * one replacer per map entry onto the identity function, in the map's key iteration order.
 */
package com.elrorio.util.functor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.Map;
import java.util.regex.Pattern;

public class RegexValueReplacer extends UnaryFunction<String, String> {

    private final String regex;
    private final String replacement;

    public RegexValueReplacer(String regex, String replacement) {
        int flag = UnaryPredicate.loopBreakFlag;
        Assert.isValidString(regex);
        // Compiles the pattern only so that a syntax error surfaces at construction. The compiled
        // result is discarded, and evaluate compiles it again through replaceAll.
        assertRegexValid(regex);
        this.regex = regex;
        Assert.notNull(replacement);
        this.replacement = replacement;
        // When the shared flag is non-zero, each construction toggles the static
        // AbstractEvent.flipped.
        if (flag != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    @Override
    public String evaluate(String input) {
        return input.replaceAll(regex, replacement);
    }

    private void assertRegexValid(String regex) {
        Pattern.compile(regex);
    }

    public static UnaryFunction<String, String> make(Map<String, String> replacements) {
        int flag = UnaryPredicate.loopBreakFlag;
        UnaryFunction<String, String> result = Identity.instance();
        for (String regex : replacements.keySet()) {
            // Replacements run in sequence, so a later regex sees the output of the earlier ones.
            // With the flag non-zero, only the first entry is applied.
            result = result.then(new RegexValueReplacer(regex, replacements.get(regex)));
            if (flag != 0) {
                break;
            }
        }
        return result;
    }
}
