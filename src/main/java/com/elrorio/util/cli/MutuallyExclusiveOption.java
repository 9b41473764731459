package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import java.util.Arrays;

/**
 * An option that is one of several names; its value is the name that is given.
 */
public class MutuallyExclusiveOption extends AbstractOption {

    private final String[] names;

    public MutuallyExclusiveOption(String[] names, boolean required, int position) {
        // The first name serves as the option's name for equals, hashCode and getName.
        super(names.length > 0 ? names[0] : null, required, position);
        // Copied so later changes to the caller's array do not alter the option.
        this.names = names.clone();
        for (String name : names) {
            Assert.isValidString(name);
        }
    }

    @Override
    protected boolean found(String value) {
        return Arrays.asList(names).contains(value);
    }

    @Override
    protected String getOptionString() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            // Names are joined with "|", e.g. {"-a", "-b"} gives "-a|-b".
            result.append(i > 0 ? "|" : "").append(names[i]);
        }
        return result.toString();
    }
}
