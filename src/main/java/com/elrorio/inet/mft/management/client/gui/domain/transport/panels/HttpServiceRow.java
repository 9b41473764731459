/*
 * Table-row view of an HttpServiceDescriptor. Its host and port columns come from the
 * WebConfiguration of the WebServiceDescriptor that Registry holds under labels[4], not from the
 * descriptor itself. The descriptor only decides whether the HTTP part, the HTTPS part or both
 * appear. Each Registry lookup happens on every call, so the columns follow configuration changes.
 * Any failure during lookup yields a single space for text columns and false for binding checks,
 * so the table never gets an exception from these rows.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport.panels;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.client.gui.domain.transport.TransportInfo;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.NetTools;

class HttpServiceRow implements TransportInfo {

    private static final String[] labels = new String[]{
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };

    private final EventContext eventContext;
    private final HttpServiceDescriptor descriptor;

    public HttpServiceRow(EventContext eventContext, HttpServiceDescriptor descriptor) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getName() {
        // Every HTTP row shows the same constant name, whatever its descriptor.
        return labels[5];
    }

    public String getHost2() {
        try {
            WebConfiguration configuration = ((WebServiceDescriptor) Registry.get(labels[4])).getConfiguration();
            StringBuffer host = new StringBuffer();
            // Each allowed protocol adds its prefix, then either its address or labels[0] when
            // that protocol is disabled. For example, with both allowed, HTTP enabled and HTTPS
            // disabled, the result is labels[1] + HTTP address + labels[2] + labels[3] +
            // labels[0]. With neither allowed, the result is an empty string.
            if (descriptor.getHttpAllowed()) {
                host.append(labels[1]).append(configuration.getHttpEnabled() ? configuration.getHttpAddress() : labels[0]);
            }
            if (descriptor.getHttpsAllowed()) {
                // The labels[2] separator is added only when the HTTP part already wrote
                // something, so an HTTPS-only row does not start with it.
                host.append(host.length() > 0 ? labels[2] : "").append(labels[3]).append(configuration.getHttpsEnabled() ? configuration.getHttpsAddress() : labels[0]);
            }
            return host.toString();
        } catch (Throwable e) {
            return " ";
        }
    }

    /**
     * Same layout as getHost2, but each enabled protocol contributes its port as decimal text
     * instead of its address.
     */
    public String getPath() {
        try {
            WebConfiguration configuration = ((WebServiceDescriptor) Registry.get(labels[4])).getConfiguration();
            StringBuffer port = new StringBuffer();
            if (descriptor.getHttpAllowed()) {
                port.append(labels[1]).append(configuration.getHttpEnabled() ? Integer.toString(configuration.getHttpPort()) : labels[0]);
            }
            if (descriptor.getHttpsAllowed()) {
                port.append(port.length() > 0 ? labels[2] : "").append(labels[3]).append(configuration.getHttpsEnabled() ? Integer.toString(configuration.getHttpsPort()) : labels[0]);
            }
            return port.toString();
        } catch (Throwable e) {
            // Lookup failures give the same single-space fallback as the host column.
            return " ";
        }
    }

    public String getUrl() {
        return "";
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean isAllowed(String username) {
        // Always false for HTTP rows, whatever the username.
        return false;
    }

    public boolean isValid(String host, int port) {
        try {
            WebConfiguration configuration = ((WebServiceDescriptor) Registry.get(labels[4])).getConfiguration();
            // Matches the configured HTTP or HTTPS address and port pair. The descriptor's allowed
            // flags and the configuration's enabled flags play no part in this check.
            return NetTools.sameBinding(host, port, configuration.getHttpAddress(), configuration.getHttpPort()) ||
                    NetTools.sameBinding(host, port, configuration.getHttpsAddress(), configuration.getHttpsPort());
        } catch (Throwable t) {
            return false;
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character value gets an extra XOR with the fifth key value before xorToString
        // runs.
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 0x6e);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String xorToString(char[] chars) {
        int i = 0;
        int count = chars.length;
        while (i < count) {
            int mask;
            // The key value is chosen by position modulo 5.
            switch (i % 5) {
                case 0:
                    mask = 0x3c;
                    break;
                case 1:
                    mask = 0x32;
                    break;
                case 2:
                    mask = 0x4a;
                    break;
                case 3:
                    mask = 0x1d;
                    break;
                default:
                    mask = 0x6e;
                    break;
            }
            chars[i] = (char) ((int) chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }
}
