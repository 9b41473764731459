package com.elrorio.util.cli;

/**
 * An option that stands alone, without a parameter; its value is its name.
 */
public class SingleOption extends AbstractOption {

    /**
     * Parsing returns the matched argument, which equals the name.
     */
    public SingleOption(String name, boolean required, int position) {
        super(name, required, position);
    }
}
