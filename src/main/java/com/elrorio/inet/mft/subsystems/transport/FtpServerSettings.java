/*
 * Adapts an FtpConfiguration, a locale list and optional key material to the SslConfig interface,
 * reading most values straight from the configuration on each call. Instances are made only
 * through the package-level constructor that takes a ConstructorTag.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ftp.session.SslConfig;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.util.Assert;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Locale;

/*package*/ class FtpServerSettings implements SslConfig {

    private final FtpConfiguration configuration;
    private final Locale[] locales;
    private final PrivateKey privateKey;
    private final Certificate[] certificates;

    /**
     * Configuration and locales must be non-null; the private key and certificate chain are not
     * checked and may be null.
     */
    private FtpServerSettings(FtpConfiguration configuration, Locale[] locales, PrivateKey privateKey, Certificate[] certificates) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(locales);
        this.locales = locales;
        // Key and certificate array are stored as given; the array is not copied, so callers of
        // getCertificates share it with whoever created this object.
        this.privateKey = privateKey;
        //noinspection AssignmentToCollectionOrArrayFieldFromParameter
        this.certificates = certificates;
    }

    /**
     * Returns the configured welcome message.
     */
    public String getLocaleName() {
        return configuration.getWelcomeMessage();
    }

    public Locale[] getLocales() {
        return locales;
    }

    public long getTimeoutMillis() {
        return configuration.getCommandConnectionTimeout();
    }

    /**
     * Reports the configuration's block-PASV-attack flag.
     */
    public boolean isVerbose() {
        return configuration.getBlockPasvAttack();
    }

    /**
     * Reports the configuration's block-bounce-attack flag.
     */
    public boolean isStrict() {
        return configuration.getBlockBounceAttack();
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public Certificate[] getCertificates() {
        //noinspection ReturnOfCollectionOrArrayField
        return certificates;
    }

    public boolean isShutdownSsl() {
        return configuration.getShutdownSsl();
    }

    public boolean isShutdownSslOnClose() {
        return configuration.getShutdownDataSsl();
    }

    public boolean isNeedClientAuth() {
        return configuration.getCommandNeedClientAuth();
    }

    public boolean isWantClientAuth() {
        return configuration.getDataNeedClientAuth();
    }

    public boolean isProtectData() {
        return configuration.isForceDataChannelEncryption();
    }

    public String[] getCipherSuites() {
        return configuration.getCipherSuites();
    }

    /**
     * Needs a ConstructorTag, which only code in this package can create, and delegates to the
     * private constructor.
     */
    FtpServerSettings(FtpConfiguration configuration, Locale[] locales, PrivateKey privateKey, Certificate[] certificates, ConstructorTag tag) {
        this(configuration, locales, privateKey, certificates);
    }
}
