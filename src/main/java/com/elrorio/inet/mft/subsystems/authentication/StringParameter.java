package com.elrorio.inet.mft.subsystems.authentication;

/**
 * A named string value bound to the places of its name in the SQL of a {@link NamedParameterStatement}.
 */
public class StringParameter {
    private final String name;
    private final String value;

    public StringParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
