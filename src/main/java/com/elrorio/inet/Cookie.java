package com.elrorio.inet;

import java.nio.charset.StandardCharsets;

/**
 * A cookie a server set with a {@code Set-Cookie} header (RFC 6265): name, value and the domain it is for.
 */
public class Cookie {

    private String name;
    private String value;
    private String domain;

    /**
     * Read the cookie from its header, {@code Set-Cookie: name=value; Domain=...; ...}, header name optional.
     */
    public void parse(byte[] header) {
        String text = new String(header, StandardCharsets.ISO_8859_1).trim();
        int colon = text.indexOf(':');
        int equals = text.indexOf('=');
        // The header name is dropped only when the colon comes before any '='. In "a=b:c" the
        // colon stays in the value.
        if (colon >= 0 && (equals < 0 || colon < equals)) {
            text = text.substring(colon + 1);
        }
        String[] parts = text.split(";");
        // A limit of 2 keeps later '=' in the value: "a=b=c" gives name "a" and value "b=c".
        // Without any '=', the value is empty.
        String[] pair = parts[0].split("=", 2);
        name = pair[0].trim();
        value = pair.length > 1 ? pair[1].trim() : "";
        for (int i = 1; i < parts.length; i++) {
            String[] attribute = parts[i].split("=", 2);
            // When several Domain attributes appear, the last one wins.
            if (attribute.length == 2 && attribute[0].trim().equalsIgnoreCase("domain")) {
                String d = attribute[1].trim();
                // A leading dot is dropped: ".a.b" becomes "a.b".
                domain = d.startsWith(".") ? d.substring(1) : d;
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Return the domain the cookie is for, or null when the server named none (the request's host then).
     */
    public String getDomain() {
        return domain;
    }
}
