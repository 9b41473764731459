/*
 * Holds settings for a service: a timeout, a read buffer size, optional TCP receive and send
 * buffer sizes, a cipher suite list and two SSL flags. The full constructor checks the read buffer
 * size and the cipher list, and setReadBufferSize repeats the size check, while the other setters
 * store their values unchecked. It implements Configuration, so it can be passed wherever that
 * type is expected.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.Arrays;

@SuppressObfuscation public class AftpServiceConfiguration implements Configuration {

    private long timeoutMillis;
    private int readBufferSize;
    private Integer tcpReceiveBufferSize;
    private Integer tcpSendBufferSize;
    private String[] cipherSuites;
    private boolean needClientAuth;
    private boolean shutdownSsl;

    /**
     * readBufferSize must be greater than 0 and cipherSuites must be non-null; the two TCP sizes
     * are Integer and may be null, and timeoutMillis is taken as is.
     */
    public AftpServiceConfiguration(long timeoutMillis, int readBufferSize, Integer tcpReceiveBufferSize,
      Integer tcpSendBufferSize, String[] cipherSuites, boolean needClientAuth, boolean shutdownSsl) {
        super();
        this.timeoutMillis = timeoutMillis;
        Assert.greater(readBufferSize, 0L, strings[0]);
        this.readBufferSize = readBufferSize;
        this.tcpReceiveBufferSize = tcpReceiveBufferSize;
        this.tcpSendBufferSize = tcpSendBufferSize;
        Assert.notNull(cipherSuites);
        this.cipherSuites = cipherSuites;
        this.shutdownSsl = shutdownSsl;
        this.needClientAuth = needClientAuth;
    }

    /**
     * Leaves every field at its Java default: timeout 0, read buffer 0, both TCP sizes and
     * cipherSuites null, and both flags false, so the read buffer check does not run until
     * setReadBufferSize is called.
     */
    public AftpServiceConfiguration() {
    }

    public boolean isShutdownSsl() {
        return shutdownSsl;
    }

    public void setShutdownSsl(boolean shutdownSsl) {
        this.shutdownSsl = shutdownSsl;
    }

    public boolean isNeedClientAuth() {
        return needClientAuth;
    }

    public void setNeedClientAuth(boolean needClientAuth) {
        this.needClientAuth = needClientAuth;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this
     * configuration.
     */
    public String[] getCipherSuites() {
        return cipherSuites;
    }

    /**
     * Stores the reference without the constructor's null check, so null is accepted here.
     */
    public void setCipherSuites(String[] cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    public int getReadBufferSize() {
        return readBufferSize;
    }

    public void setReadBufferSize(int readBufferSize) {
        Assert.greater(readBufferSize, 0L, strings[0]);
        this.readBufferSize = readBufferSize;
    }

    public Integer getTcpReceiveBufferSize() {
        return tcpReceiveBufferSize;
    }

    public void setTcpReceiveBufferSize(Integer tcpReceiveBufferSize) {
        this.tcpReceiveBufferSize = tcpReceiveBufferSize;
    }

    public Integer getTcpSendBufferSize() {
        return tcpSendBufferSize;
    }

    public void setTcpSendBufferSize(Integer tcpSendBufferSize) {
        this.tcpSendBufferSize = tcpSendBufferSize;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for a null cipher list instead of throwing, and null Integer
        // sizes concatenate as null, so this also works on a default-constructed instance.
        return strings[3]+timeoutMillis+
          strings[2]+readBufferSize+
          strings[5]+tcpReceiveBufferSize+
          strings[1]+tcpSendBufferSize+
          strings[6]+Arrays.toString(cipherSuites)+
          strings[4]+needClientAuth+
          strings[7]+shutdownSsl+'}';
    }

    // obfuscation methods
    private static char[] toChars(String s) {
        // A one-character input is XORed here with the value decode uses as its fifth key, and
        // decode then XORs it again with its first key; longer inputs pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 108;
        }
        return chars;
    }

    // xors each char with a key cycling over five values
    private static String decode(char[] chars) {
        for (int i=0, charsLength=chars.length; i<charsLength; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 97; break;
                case 1: key = 20; break;
                case 2: key = 120; break;
                case 3: key = 27; break;
                default: key = 108; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
    };
}
