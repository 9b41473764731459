package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class defines a configuration for a transport layer protocol.
 */
public class TransportConfiguration {

    /**
     * Defaults: logging off and sent to System.out, MAC and host key signature checks on, and a
     * NullHostKeyVerifier.
     */
    private Logger.Level loggerLevel = Logger.Level.OFF;
    private PrintStream loggerStream = System.out;

    private boolean macCheckEnabled = true;
    private boolean serverKeySignatureCheck = true;

    private String banner = "";
    /**
     * Static fields are initialised before any instance exists, so these defaults can read the
     * array declared further down.
     */
    private String protocolVersion = obfuscatedStrings[1];
    private String softVersion = obfuscatedStrings[0];
    private String comments = "";
    /**
     * Synchronized map; getKeys hands out a copy, so callers cannot change it through the result.
     */
    private final Map keys = Collections.synchronizedMap(new HashMap());
    private AlgorithmFactory algorithmFactory = null;
    private HostKeyVerifier hostKeyVerifier = new NullHostKeyVerifier();

    /**
     * Creates a new instance of this class.
     */
    public TransportConfiguration() {
        algorithmFactory = new AlgorithmFactory();
    }

    /**
     * Creates new instance of this class with an algorithm factory built from the given arguments.
     */
    public TransportConfiguration(String kexMethods, String encMethods, int seqWidth) {
        algorithmFactory = new AlgorithmFactory(kexMethods, encMethods, seqWidth);
    }

    /**
     * Retrieves the transport layer logging level.
     *
     * @return the transport layer logging level
     */
    public Logger.Level getLoggerLevel() {
        return loggerLevel;
    }

    /**
     * Sets the transport layer logging level.
     *
     * @param level the new transport layer logging level
     */
    public void setLoggerLevel(Logger.Level level) {
        Assert.notNull(level);
        loggerLevel = level;
    }

    /**
     * Retrieves the transport layer logging stream.
     *
     * @return the transport layer logging stream
     */
    public PrintStream getLoggerStream() {
        return loggerStream;
    }

    /**
     * Sets the transport layer logging stream.
     *
     * @param stream the new transport layer logging stream
     */
    public void setLoggerStream(PrintStream stream) {
        Assert.notNull(stream);
        loggerStream = stream;
    }

  /**
   * Creates a new logger for transport layer logging according to the desired logging level and stream.
   *
   * @return a new logger for transport layer logging according to the desired logging level and stream
   */
   public SshLogger createLogger() {
      // Each call builds a new logger. Transport takes one in its constructor, so later level or
      // stream changes reach only transports created afterwards.
      return new SshLogger(loggerLevel, loggerStream);
   }

    /**
     * Read once by the Transport constructor, so changing it afterwards has no effect on an
     * existing transport.
     */
    public boolean checkMac() {
        return macCheckEnabled;
    }

    /**
     * Changes the flag which indicates whether MAC check is enabled for inbound data.
     *
     * @param enable enable flag value
     */
    public void checkMac(boolean enable) {
        macCheckEnabled = enable;
    }

    /**
     * Changes the flag which indicates whether server key signature check against public host key is enabled.
     *
     * @param enable enable flag value
     */
    public void checkServerKeySignature(boolean enable) {
        serverKeySignatureCheck = enable;
    }

    /**
     * Retrieves the flag which indicates whether server key signature check against public host key is enabled.
     *
     * @return the flag which indicates whether server key signature check against public host key is enabled
     */
    public boolean checkServerKeySignature() {
        return serverKeySignatureCheck;
    }

    /**
     * Retrieves the SSH banner.
     *
     * @return the SSH banner
     */
    public String getBanner() {
        return banner;
    }

    /**
     * Sets the SSH banner with new value.
     *
     * @param val the new SSH banner
     */
    public void setBanner(String val) {
        // No null check here, unlike the logger, factory and verifier setters.
        banner = val;
    }

    /**
     * Retrieves the SSH protocol version.
     *
     * @return the SSH protocol version
     */
    public String getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Sets the SSH protocol version to the specified value.
     *
     * @param val the SSH protocol version
     */
    public void setProtocolVersion(String val) {
        protocolVersion = val;
    }

    /**
     * Retrieves the SSH software version.
     *
     * @return the SSH software version
     */
    public String getSoftVersion() {
        return softVersion;
    }

    /**
     * Changes the SSH software version with new value.
     *
     * @param val the SSH software version
     */
    public void setSoftVersion(String val) {
        softVersion = val;
    }

    /**
     * Retrieves the SSH transport layer comments.
     *
     * @return the SSH transport layer comments
     */
    public String getComments() {
        return comments;
    }

    /**
     * Changes the SSH transport layer comments with new value.
     *
     * @param val the SSH transport layer comments
     */
    public void setComments(String val) {
        comments = val;
    }

    /**
     * Creates a protocol version according to this configuration.
     *
     * @return a protocol version according to this configuration
     */
    public ProtocolVersion createProtocolVersion() {
        // The values are copied at call time. Transport calls this in its constructor, so the
        // version fields must be set before the transport is created.
        return new ProtocolVersion(banner, protocolVersion, softVersion, comments);
    }

    /**
     * Retrieves a copy of the keys map.
     *
     * @return a copy of the keys map
     */
    public Map getKeys() {
        // A new HashMap on each call; changes to it do not reach this configuration.
        return new HashMap(keys);
    }

    /**
     * Retrieves the algorithm factory bound to this configuration.
     *
     * @return algorithm factory bound to this configuration
     */
    public AlgorithmFactory getAlgorithmFactory() {
        return algorithmFactory;
    }

    /**
     * Changes the algorithm factory bound to this configuration.
     *
     * @param factory the algorithm factory bound to this configuration
     */
    public void setAlgorithmFactory(AlgorithmFactory factory) {
        Assert.notNull(factory);
        algorithmFactory = factory;
    }

    /**
     * Retrieves the server host key verifier bound to this configuration.
     *
     * @return the server host key verifier bound to this configuration
     */
    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    /**
     * Changes the server host key verifier bound to this configuration.
     *
     * @param verifier the server host key verifier bound to this configuration
     */
    public void setHostKeyVerifier(HostKeyVerifier verifier) {
        Assert.notNull(verifier);
        hostKeyVerifier = verifier;
    }

    private static final String[] obfuscatedStrings = {unscrambleString(toScrambledChars("")), unscrambleString(toScrambledChars(""))};

  private static char[] toScrambledChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x17;
    }
    return chars;
  }

  private static String unscrambleString(char[] chars) {
    char[] byteChars = chars;
    for (int i = 0; i < byteChars.length; i++) {
      byteChars[i] = (char)(byteChars[i] ^ (i % 5 == 4 ? 0x17: (i % 5 == 3 ? 0xA: (i % 5 == 2 ? 0x7: (i % 5 == 1 ? 0x1E: 0x68)))));
    }
    return new String(byteChars).intern();
  }
}
