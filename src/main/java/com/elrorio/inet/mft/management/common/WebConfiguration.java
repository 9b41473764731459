package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.Arrays;

public class WebConfiguration {
    public static final int HTML_UI   = 1;
    public static final int APPLET_UI = 2;
    public static final int DEFAULT_UI = APPLET_UI | HTML_UI;

    public static final long DEFAULT_HTTP_SESSION_TTL_MS = 30 * 60 * 1000;

    private boolean httpEnabled;

    public static boolean debugEnabled;
    private String httpAddress;
    private int httpPort;
    private boolean httpsEnabled;
    private String httpsAddress;
    private int httpsPort;
    private String keyAlias;
    private String[] excludedCiphers;
    private boolean lostPasswordEnabled;
    private boolean redirectHttp;
    private boolean domainVisible;
    private String defaultDomain;
    private boolean clientCertificateRequired;
    private String serverName;
    private int userInterface;
    private boolean sslRenegotiationAllowed;
    private long httpSessionTtlMillis;

    /**
     *
     * @param httpEnabled               is http enabled.
     * @param httpAddress               http socket address.
     * @param httpPort                  http socket port.
     * @param httpsEnabled              is https enabled.
     * @param httpsAddress              https socket address.
     * @param httpsPort                 https socket port.
     * @param keyAlias                  ssl key alias.
     * @param excludedCiphers           excluded ssl ciphers.
     * @param lostPasswordEnabled       is lost password enabled.
     * @param redirectHttp              should http request be redirected to https.
     * @param domainVisible             should user domain be visible in the log in user interface.
     * @param defaultDomain             name of default domain.
     * @param clientCertificateRequired is client certificate required.
     * @param serverName                server name
     * @param userInterface             user interface allowed.
     * @param sslRenegotiationAllowed   is Ssl Renegotiation Allowed
     * @param httpSessionTtlMillis      http session TTL (time to live, in millis).
     *
     */
    public WebConfiguration(boolean httpEnabled, String httpAddress, int httpPort, boolean httpsEnabled,
                            String httpsAddress, int httpsPort, String keyAlias, String[] excludedCiphers, boolean lostPasswordEnabled,
                            boolean redirectHttp, boolean domainVisible, String defaultDomain, boolean clientCertificateRequired, String serverName, int userInterface, boolean sslRenegotiationAllowed, long httpSessionTtlMillis) {
        this.httpEnabled = httpEnabled;
        this.httpAddress = httpAddress;
        this.httpPort = httpPort;
        this.httpsEnabled = httpsEnabled;
        this.httpsAddress = httpsAddress;
        this.httpsPort = httpsPort;
        this.keyAlias = keyAlias;
        this.excludedCiphers = excludedCiphers;
        this.lostPasswordEnabled = lostPasswordEnabled;
        this.redirectHttp = redirectHttp;
        this.domainVisible = domainVisible;
        this.defaultDomain = defaultDomain;
        this.clientCertificateRequired = clientCertificateRequired;
        this.serverName = serverName;
        this.userInterface = userInterface;
        this.sslRenegotiationAllowed = sslRenegotiationAllowed;
        this.httpSessionTtlMillis = httpSessionTtlMillis;
    }

    /**
     * Creates a WebConfiguration as a copy of another.
     *
     * @param rhs   the configuration to copy.
     */
    public WebConfiguration(WebConfiguration rhs) {
        this(rhs.httpEnabled, rhs.httpAddress, rhs.httpPort, rhs.httpsEnabled, rhs.httpsAddress,
                rhs.httpsPort, rhs.keyAlias, rhs.excludedCiphers, rhs.lostPasswordEnabled, rhs.redirectHttp,
                rhs.domainVisible, rhs.defaultDomain, rhs.clientCertificateRequired, rhs.serverName,
                rhs.userInterface, rhs.sslRenegotiationAllowed, rhs.httpSessionTtlMillis);
    }

    /**
     * Creates a new default configuration.
     *
     */
    public WebConfiguration() {
        this(false, decodedStrings[19], 80, false, decodedStrings[19],
             443, "", null, true,
             false, true, "", false, "", DEFAULT_UI, true, DEFAULT_HTTP_SESSION_TTL_MS);
    }

    public boolean getHttpEnabled() {
        return httpEnabled;
    }

    /**
     * Sets whether HTTP connection is enabled or not.
     *
     * @param httpEnabled   true to enable HTTP, false to disable.
     */
    public void setHttpEnabled(boolean httpEnabled) {
        this.httpEnabled = httpEnabled;
    }

    public String getHttpAddress() {
        return httpAddress;
    }

    /**
     * Sets HTTP address to listen on. Cannot be null.
     *
     * @param httpAddress   HTTP address to listen on.
     */
    public void setHttpAddress(String httpAddress) {
        Assert.notNull(httpAddress);
        this.httpAddress = httpAddress;
    }

    public int getHttpPort() {
        return httpPort;
    }

    /**
     * Sets HTTP port to listen on. Must be in range [1,65535].
     *
     * @param httpPort  port to listen on.
     */
    public void setHttpPort(int httpPort) {
        Assert.inRangeInclusive(httpPort, 1L, 65535L, decodedStrings[0]);

        this.httpPort = httpPort;
    }

    public boolean getHttpsEnabled() {
        return httpsEnabled;
    }

    /**
     * Sets whether HTTPS connection is enabled or not.
     *
     * @param httpsEnabled  true to enable HTTPS, false to disable.
     */
    public void setHttpsEnabled(boolean httpsEnabled) {
        this.httpsEnabled = httpsEnabled;
    }

    public String getHttpsAddress() {
        return httpsAddress;
    }

    /**
     * Sets HTTPS address to listen on. Cannot be null.
     *
     * @param httpsAddress  HTTPS address to listen on.
     */
    public void setHttpsAddress(String httpsAddress) {
        Assert.notNull(httpsAddress);
        this.httpsAddress = httpsAddress;
    }

    public int getHttpsPort() {
        return httpsPort;
    }

    /**
     * Sets HTTPS port to listen on. Must be in range [1,65535].
     *
     * @param httpsPort  port to listen on.
     */
    public void setHttpsPort(int httpsPort) {
        Assert.inRangeInclusive(httpsPort, 1L, 65535L, decodedStrings[0]);
        this.httpsPort = httpsPort;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public String[] getExcludedCiphers() {
        return excludedCiphers;
    }

    public void setExcludedCiphers(String[] excludedCiphers) {
        this.excludedCiphers = excludedCiphers;
    }

    public boolean getLostPasswordEnabled() {
        return lostPasswordEnabled;
    }
    
    public void setLostPasswordEnabled(boolean value) {
        lostPasswordEnabled = value;
    }

    public boolean getRedirectHttp() {
        return redirectHttp;
    }

    public void setRedirectHttp(boolean value) {
        redirectHttp = value;
    }

    public boolean getDomainVisible() {
        return domainVisible;
    }

    public void setDomainVisible(boolean domainVisible) {
        this.domainVisible = domainVisible;
    }

    public String getDefaultDomain() {
        return defaultDomain;
    }

    public void setDefaultDomain(String defaultDomain) {
        Assert.notNull(defaultDomain);
        this.defaultDomain = defaultDomain;
    }

    public boolean isClientCertificateRequired() {
        return clientCertificateRequired;
    }

    public void setClientCertificateRequired(boolean clientCertificateRequired) {
        this.clientCertificateRequired = clientCertificateRequired;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Sets the server name. Cannot be null.
     */
    public void setServerName(String serverName) {
        Assert.notNull(serverName);
        this.serverName = serverName;
    }
    
    public int getUserInterface() {
        return userInterface;
    }
    /**
     * Sets the allowed user interfaces, a combination of {@link #HTML_UI} and {@link #APPLET_UI}.
     */
    public void setUserInterface(int userInterface) {
        Assert.isTrue((userInterface & DEFAULT_UI) != 0, decodedStrings[18]);
        this.userInterface = userInterface;
    }
    
    public boolean isUserInterfaceAllowed(int userInterface) {
        return ((this.userInterface & userInterface) != 0);
    }

    public boolean isSslRenegotiationAllowed() {
        return sslRenegotiationAllowed;
    }

    public void setSslRenegotiationAllowed(boolean sslRenegotiationAllowed) {
        this.sslRenegotiationAllowed = sslRenegotiationAllowed;
    }

    public long getHttpSessionTtlMillis() {
        return httpSessionTtlMillis;
    }

    public void setHttpSessionTtlMillis(long httpSessionTtlMillis) {
        this.httpSessionTtlMillis = httpSessionTtlMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebConfiguration that = (WebConfiguration) o;

        if (clientCertificateRequired != that.clientCertificateRequired) return false;
        if (domainVisible != that.domainVisible) return false;
        if (httpEnabled != that.httpEnabled) return false;
        if (httpPort != that.httpPort) return false;
        if (httpsEnabled != that.httpsEnabled) return false;
        if (httpsPort != that.httpsPort) return false;
        if (lostPasswordEnabled != that.lostPasswordEnabled) return false;
        if (redirectHttp != that.redirectHttp) return false;
        if (sslRenegotiationAllowed != that.sslRenegotiationAllowed) return false;
        if (userInterface != that.userInterface) return false;
        if (defaultDomain != null ? !defaultDomain.equals(that.defaultDomain) : that.defaultDomain != null)
            return false;
        if (!Arrays.equals(excludedCiphers, that.excludedCiphers)) return false;
        if (httpAddress != null ? !httpAddress.equals(that.httpAddress) : that.httpAddress != null)
            return false;
        if (httpsAddress != null ? !httpsAddress.equals(that.httpsAddress) : that.httpsAddress != null)
            return false;
        if (keyAlias != null ? !keyAlias.equals(that.keyAlias) : that.keyAlias != null) return false;
        if (serverName != null ? !serverName.equals(that.serverName) : that.serverName != null)
            return false;
        return httpSessionTtlMillis == that.httpSessionTtlMillis;

    }

    @Override
    public String toString() {
        boolean debug = WebConfiguration.debugEnabled;
        String s = decodedStrings[5] + httpEnabled +
                decodedStrings[12] + httpAddress + '\'' +
                decodedStrings[6] + httpPort +
                decodedStrings[3] + httpsEnabled +
                decodedStrings[11] + httpsAddress + '\'' +
                decodedStrings[15] + httpsPort +
                decodedStrings[7] + keyAlias + '\'' +
                decodedStrings[17] + Arrays.toString(excludedCiphers) +
                decodedStrings[9] + lostPasswordEnabled +
                decodedStrings[2] + redirectHttp +
                decodedStrings[14] + domainVisible +
                decodedStrings[16] + defaultDomain + '\'' +
                decodedStrings[4] + clientCertificateRequired +
                decodedStrings[8] + serverName + '\'' +
                decodedStrings[1] + userInterface +
                decodedStrings[13] + sslRenegotiationAllowed +
                decodedStrings[10] + httpSessionTtlMillis +
                '}';
        if (debug) {
            AbstractEvent.debugEnabled = !AbstractEvent.debugEnabled;
        }
        return s;
    }

    private static final String[] decodedStrings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    /**
     * Applies the single-character key to a short encoded constant.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    /**
     * Decodes an encoded string constant with a repeating five-value XOR key.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
