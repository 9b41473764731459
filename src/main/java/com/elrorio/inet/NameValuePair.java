package com.elrorio.inet;

/**
 * A request parameter. Its name and value are plain text, percent-encoded when the request is built.
 */
public class NameValuePair {

    /**
     * Held unencoded. Since isEncoded reports false, the builder encodes them, so storing encoded
     * text here would get it encoded twice.
     */
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Tell whether name and value are already percent-encoded; these never are.
     */
    public boolean isEncoded() {
        return false;
    }
}
