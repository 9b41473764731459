/*
 * Reads the host and port out of a remote resource descriptor by visiting it. parse hands the
 * extractor to the descriptor's accept method. That method calls back the handle overload for FTP,
 * SFTP, WebDAV or reverse-proxy descriptors, and each overload copies host and port into the
 * public fields. parse returns the same instance so the fields can be read straight off the call.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.resources.ResourceDescriptor;

class HostPortExtractor implements FtpResourceDescriptor.Handler, SftpResourceDescriptor.Handler, WebDavResourceDescriptor.Handler, AftpReverseProxyDescriptor.Handler {

    /**
     * Hold whatever the most recent handle call wrote; reusing an instance overwrites them.
     */
    public String host;
    public int port;

    private HostPortExtractor() {
    }

    /**
     * A descriptor that is not a RemoteResourceDescriptor fails the cast. That failure, or any
     * exception from accept, is rethrown as IllegalArgumentException with the descriptor in the
     * message, and the original exception is not attached as its cause.
     */
    public HostPortExtractor parse(ResourceDescriptor d) {
        try {
            ((RemoteResourceDescriptor) d).accept(this);
        }
        catch (Exception e) {
            throw new IllegalArgumentException(encodedStrings + d);
        }
        return this;
    }

    public void handle(FtpResourceDescriptor d) {
        host = d.getHost();
        port = d.getPort();
    }

    public void handle(SftpResourceDescriptor d) {
        host = d.getHost();
        port = d.getPort();
    }

    public void handle(WebDavResourceDescriptor d) {
        host = d.getHost();
        port = d.getPort();
    }

    public void handle(AftpReverseProxyDescriptor d) {
        host = d.getHost();
        port = d.getPort();
    }

    private static final char[] scrambleChars(String strValue) {
        char value[] = strValue.toCharArray();
        if (value.length == 1) value[0] ^= 31;
        return value;
    }

    private static final String unscrambleString(char[] value) {
        int len = value.length;
        // XORs each char with a key that cycles through five values by index modulo 5 and interns
        // the string.
        for (int i = 0; len > i; i++) value[i] ^= (char) (i % 5 == 0 ? 55 : i % 5 == 1 ? 86 : i % 5 == 2 ? 27 : i % 5 == 3 ? 96 : 31);
        return new String(value).intern();
    }

    private static final String encodedStrings = unscrambleString(scrambleChars(""));

    /**
     * The PoolRequest argument is never used; this only delegates to the private constructor.
     */
    HostPortExtractor(PoolRequest ignored) {
        this();
    }
}
