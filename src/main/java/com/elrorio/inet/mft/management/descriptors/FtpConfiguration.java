/*
 * Holds the settings of an FTP endpoint for its command and data channels as a mutable value
 * object that can be built in four ways. The full constructor and the copy constructor pass every
 * value through the setters, so the null and bound checks in those setters apply. The map
 * constructor calls a setter only for keys present with a non-null value. The no-arg constructor
 * sets only the two strings. Map keys, toString labels and check messages are produced once at
 * class load by the two private helpers at the end.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.PortRange;
import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.Map;

public final class FtpConfiguration
implements Configuration
{
  /**
   * Keys the map constructor looks up; each is built at class load by passing its characters
   * through toXorChars and then decodeStrings.
   */
  public static final String WELCOME_MSG = decodeStrings(toXorChars(""));
  public static final String REDIRECTION_IP = decodeStrings(toXorChars(""));
  public static final String PORT_RANGE = decodeStrings(toXorChars(""));
  public static final String SHUTDOWN_SSL = decodeStrings(toXorChars(""));
  public static final String NEED_CLIENT_AUTH = decodeStrings(toXorChars(""));
  public static final String NEED_CLIENT_AUTH_DATA = decodeStrings(toXorChars(""));
  public static final String CONNECTION_TIMEOUT = decodeStrings(toXorChars(""));
  public static final String DATA_CONNECTION_TIMEOUT = decodeStrings(toXorChars(""));
  public static final String BLOCK_PASV_ATTACK = decodeStrings(toXorChars(""));
  public static final String BLOCK_BOUNCE_ATTACK = decodeStrings(toXorChars(""));
  /**
   * Mutable state written only through the setters. Of the setters shown, only the two string
   * setters check for null, and only the two timeout setters check a bound.
   */
  private String welcomeMessage;
  private String redirectionIp;
  /**
   * Stored by reference with no null check, so it is null unless a constructor or caller supplies
   * one.
   */
  private PortRange portRange;
  private boolean shutdownSsl;
  private boolean shutdownDataSsl;
  private boolean commandNeedClientAuth;
  private boolean dataNeedClientAuth;
  private long commandConnectionTimeout;
  private long dataConnectionTimeout;
  private boolean blockPasvAttack;
  private boolean blockBounceAttack;
  /**
   * Kept as the caller's array, not a copy, and may be null.
   */
  private String[] cipherSuites;
  /**
   * Boxed, so null is a possible value; it is what the map and no-arg constructors leave here.
   */
  private Integer receiveBufferSize;
  private Integer sendBufferSize;
  private boolean forceDataChannelEncryption;
  /**
   * Seventeen labels and messages used by toString and by the timeout checks.
   */
  private static final String[] stri = new String[17];
  
  /**
   * Fills the array created on its declaration above, since static initializers run in textual
   * order.
   */
  static
  {
    stri[0] = decodeStrings(toXorChars(""));
    stri[1] = decodeStrings(toXorChars(""));
    stri[2] = decodeStrings(toXorChars(""));
    stri[3] = decodeStrings(toXorChars(""));
    stri[4] = decodeStrings(toXorChars(""));
    stri[5] = decodeStrings(toXorChars(""));
    stri[6] = decodeStrings(toXorChars(""));
    stri[7] = decodeStrings(toXorChars(""));
    stri[8] = decodeStrings(toXorChars(""));
    stri[9] = decodeStrings(toXorChars(""));
    stri[10] = decodeStrings(toXorChars(""));
    stri[11] = decodeStrings(toXorChars(""));
    stri[12] = decodeStrings(toXorChars(""));
    stri[13] = decodeStrings(toXorChars(""));
    stri[14] = decodeStrings(toXorChars(""));
    stri[15] = decodeStrings(toXorChars(""));
    stri[16] = decodeStrings(toXorChars(""));
  }
  
  /**
   * Each argument goes through its setter, so a null welcome message or redirection address, or a
   * negative timeout, meets the setters' checks. The port range and cipher suites are stored
   * exactly as passed.
   */
  public FtpConfiguration(String welcomeMessage, String redirectionIp, PortRange portRange, boolean shutdownSsl, boolean shutdownDataSsl, boolean commandNeedClientAuth, boolean dataNeedClientAuth, long commandConnectionTimeout, long dataConnectionTimeout, boolean blockPasvAttack, boolean blockBounceAttack, String[] cipherSuites, Integer receiveBufferSize, Integer sendBufferSize, boolean forceDataChannelEncryption)
  {
    setWelcomeMessage(welcomeMessage);
    setRedirectionIp(redirectionIp);
    setPortRange(portRange);
    setShutdownSsl(shutdownSsl);
    setShutdownDataSsl(shutdownDataSsl);
    setCommandNeedClientAuth(commandNeedClientAuth);
    setDataNeedClientAuth(dataNeedClientAuth);
    setCommandConnectionTimeout(commandConnectionTimeout);
    setDataConnectionTimeout(dataConnectionTimeout);
    setBlockPasvAttack(blockPasvAttack);
    setBlockBounceAttack(blockBounceAttack);
    setCipherSuites(cipherSuites);
    setReceiveBufferSize(receiveBufferSize);
    setSendBufferSize(sendBufferSize);
    setForceDataChannelEncryption(forceDataChannelEncryption);
  }
  
  /**
   * Reads every value through the source's getters, so the copy shares the same PortRange object
   * and the same cipher-suite array as the source. A change to that array through either object
   * shows in both.
   */
  public FtpConfiguration(FtpConfiguration configuration)
  {
    this(configuration.getWelcomeMessage(), configuration.getRedirectionIp(), configuration.getPortRange(), configuration.getShutdownSsl(), configuration.getShutdownDataSsl(), configuration.getCommandNeedClientAuth(), configuration.getDataNeedClientAuth(), configuration.getCommandConnectionTimeout(), configuration.getDataConnectionTimeout(), configuration.getBlockPasvAttack(), configuration.getBlockBounceAttack(), configuration.getCipherSuites(), configuration.getReceiveBufferSize(), configuration.getSendBufferSize(), configuration.isForceDataChannelEncryption());
  }
  
  /**
   * Only ten keys are read; shutdownDataSsl, cipher suites, buffer sizes and forced data
   * encryption keep their field defaults (false or null).
   */
  public FtpConfiguration(Map m)
  {
    // With a null map every field keeps its Java default: null strings and objects, false flags
    // and zero timeouts.
    if (m == null) {
      return;
    }
    // A present value of the wrong type fails the cast with ClassCastException before any setter
    // runs for it.
    String welcomeMessage = (String)m.get(WELCOME_MSG);
    if (welcomeMessage != null) {
      setWelcomeMessage(welcomeMessage);
    }
    String redirectionIp = (String)m.get(REDIRECTION_IP);
    if (redirectionIp != null) {
      setRedirectionIp(redirectionIp);
    }
    PortRange portRange = (PortRange)m.get(PORT_RANGE);
    if (portRange != null) {
      setPortRange(portRange);
    }
    Boolean shutdownSsl = (Boolean)m.get(SHUTDOWN_SSL);
    if (shutdownSsl != null) {
      setShutdownSsl(shutdownSsl.booleanValue());
    }
    Boolean needClientAuth = (Boolean)m.get(NEED_CLIENT_AUTH);
    if (needClientAuth != null) {
      setCommandNeedClientAuth(needClientAuth.booleanValue());
    }
    Boolean needClientAuthData = (Boolean)m.get(NEED_CLIENT_AUTH_DATA);
    if (needClientAuthData != null) {
      setDataNeedClientAuth(needClientAuthData.booleanValue());
    }
    // The value must be a Long: a map holding Integer 30 for this key throws ClassCastException on
    // the cast rather than being widened.
    Long connectionTimeout = (Long)m.get(CONNECTION_TIMEOUT);
    if (connectionTimeout != null) {
      setCommandConnectionTimeout(connectionTimeout.longValue());
    }
    Long dataConnectionTimeout = (Long)m.get(DATA_CONNECTION_TIMEOUT);
    if (dataConnectionTimeout != null) {
      setDataConnectionTimeout(dataConnectionTimeout.longValue());
    }
    Boolean blockPasvAttack = (Boolean)m.get(BLOCK_PASV_ATTACK);
    if (blockPasvAttack != null) {
      setBlockPasvAttack(blockPasvAttack.booleanValue());
    }
    Boolean blockBounceAttack = (Boolean)m.get(BLOCK_BOUNCE_ATTACK);
    if (blockBounceAttack != null) {
      setBlockBounceAttack(blockBounceAttack.booleanValue());
    }
  }
  
  /**
   * Sets only the two strings, so both getters return non-null values. The port range, cipher
   * suites and buffer sizes stay null, the flags false and the timeouts zero.
   */
  public FtpConfiguration()
  {
    this.welcomeMessage = "";
    this.redirectionIp = "";
  }
  
  public String getWelcomeMessage()
  {
    return this.welcomeMessage;
  }
  
  public void setWelcomeMessage(String welcomeMessage)
  {
    // The null check comes before the assignment, so if the check stops a null value, the previous
    // message stays in place.
    Assert.notNull(welcomeMessage);
    this.welcomeMessage = welcomeMessage;
  }
  
  public String getRedirectionIp()
  {
    return this.redirectionIp;
  }
  
  public void setRedirectionIp(String redirectionIp)
  {
    Assert.notNull(redirectionIp);
    this.redirectionIp = redirectionIp;
  }
  
  public PortRange getPortRange()
  {
    return this.portRange;
  }
  
  public void setPortRange(PortRange portRange)
  {
    this.portRange = portRange;
  }
  
  public boolean getShutdownSsl()
  {
    return this.shutdownSsl;
  }
  
  public void setShutdownSsl(boolean shutdownSsl)
  {
    this.shutdownSsl = shutdownSsl;
  }
  
  public boolean getShutdownDataSsl()
  {
    return this.shutdownDataSsl;
  }
  
  public void setShutdownDataSsl(boolean shutdownDataSsl)
  {
    this.shutdownDataSsl = shutdownDataSsl;
  }
  
  public boolean getCommandNeedClientAuth()
  {
    return this.commandNeedClientAuth;
  }
  
  public void setCommandNeedClientAuth(boolean commandNeedClientAuth)
  {
    this.commandNeedClientAuth = commandNeedClientAuth;
  }
  
  public boolean getDataNeedClientAuth()
  {
    return this.dataNeedClientAuth;
  }
  
  public void setDataNeedClientAuth(boolean dataNeedClientAuth)
  {
    this.dataNeedClientAuth = dataNeedClientAuth;
  }
  
  public long getCommandConnectionTimeout()
  {
    return this.commandConnectionTimeout;
  }
  
  public void setCommandConnectionTimeout(long commandConnectionTimeout)
  {
    // The value is checked against a lower bound of zero before it is stored, so zero itself
    // passes. The message comes from stri[0], while the data timeout uses stri[16].
    Assert.greaterOrEqual(commandConnectionTimeout, 0L, stri[0]);
    this.commandConnectionTimeout = commandConnectionTimeout;
  }
  
  public long getDataConnectionTimeout()
  {
    return this.dataConnectionTimeout;
  }
  
  public void setDataConnectionTimeout(long dataConnectionTimeout)
  {
    Assert.greaterOrEqual(dataConnectionTimeout, 0L, stri[16]);
    this.dataConnectionTimeout = dataConnectionTimeout;
  }
  
  public boolean getBlockPasvAttack()
  {
    return this.blockPasvAttack;
  }
  
  public void setBlockPasvAttack(boolean blockPasvAttack)
  {
    this.blockPasvAttack = blockPasvAttack;
  }
  
  public boolean getBlockBounceAttack()
  {
    return this.blockBounceAttack;
  }
  
  public void setBlockBounceAttack(boolean blockBounceAttack)
  {
    this.blockBounceAttack = blockBounceAttack;
  }
  
  /**
   * Returns the internal array itself, so writing into it changes this configuration.
   */
  public String[] getCipherSuites()
  {
    return this.cipherSuites;
  }
  
  public void setCipherSuites(String[] cipherSuites)
  {
    this.cipherSuites = cipherSuites;
  }
  
  public Integer getReceiveBufferSize()
  {
    return this.receiveBufferSize;
  }
  
  public void setReceiveBufferSize(Integer receiveBufferSize)
  {
    this.receiveBufferSize = receiveBufferSize;
  }
  
  public Integer getSendBufferSize()
  {
    return this.sendBufferSize;
  }
  
  public void setSendBufferSize(Integer sendBufferSize)
  {
    this.sendBufferSize = sendBufferSize;
  }
  
  public boolean isForceDataChannelEncryption()
  {
    return this.forceDataChannelEncryption;
  }
  
  public void setForceDataChannelEncryption(boolean forceDataChannelEncryption)
  {
    this.forceDataChannelEncryption = forceDataChannelEncryption;
  }
  
  @Override
  public String toString()
  {
    // Joins labels from stri with each field in declaration order, quoting the two strings.
    // Arrays.toString prints a null cipher array as "null", and null port range or buffer sizes
    // print as "null" through string concatenation.
    return stri[3] + this.welcomeMessage + '\'' + stri[8] + this.redirectionIp + '\'' + stri[4] + this.portRange + stri[15] + this.shutdownSsl + stri[5] + this.shutdownDataSsl + stri[14] + this.commandNeedClientAuth + stri[7] + this.dataNeedClientAuth + stri[11] + this.commandConnectionTimeout + stri[6] + this.dataConnectionTimeout + stri[1] + this.blockPasvAttack + stri[10] + this.blockBounceAttack + stri[9] + Arrays.toString(this.cipherSuites) + stri[2] + this.receiveBufferSize + stri[13] + this.sendBufferSize + stri[12] + this.forceDataChannelEncryption + '}';
  }
  
  // Single-character strings get an extra XOR before decoding
  private static char[] toXorChars(String s)
  {
    // Works on a fresh char array from toCharArray, so the caller's string is untouched.
    char[] cs = s.toCharArray();
    if (cs.length == 1)
    {
      cs[0] = ((char)(cs[0] ^ 0x63));
    }
    return cs;
  }
  
  // XORs each character with a repeating five-character key
  private static String decodeStrings(char[] cs)
  {
    int cur = 0;
    int m = cs.length;
    while (m > cur)
    {
      // cur++ is evaluated inside charAt, so the key index uses the value before the increment.
      // Character 0 uses key character 0, and character 5 wraps back to key character 0.
      cs[cur] = ((char)(cs[cur] ^ "\027MG{c".charAt(cur++ % 5)));
    }
    // Interning makes every equal result the same instance.
    return new String(cs).intern();
  }
}
