package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Channel Open failure message sent on unsuccessful channel open request. This is part of the <i>Connection Protocol</i>.
 *
 * <p/>
 * Message format:<br>
 *
 * <table border=1><tr><td> byte      </td><td> SSH_MSG_CHANNEL_OPEN_FAILURE </td></tr><tr><td> uint32    </td><td> recipient channel  </td></tr><tr><td> uint32    </td><td> reason code </td></tr><tr><td> string    </td><td> additional info</td></tr><tr><td> string    </td><td> language tag </td></tr></table>
 * 
 * <br><br><p>Reason Codes:<br>
 * <blockquote>SSH_OPEN_ADMINISTRATIVELY_PROHIBITED = 1<br>
 *             SSH_OPEN_CONNECT_FAILED = 2<br>
 *             SSH_OPEN_UNKNOWN_CHANNEL_TYPE = 3<br>
 *             SSH_OPEN_RESOURCE_SHORTAGE = 4</blockquote><br>
 * 
 * @see SshMsgChannelOpen
 */
public class SshMsgChannelOpenFailure extends Message implements ConnectionDispatchable {

  public static final int TYPE = 92;
  public static final int SSH_OPEN_ADMINISTRATIVELY_PROHIBITED = 1;
  public static final int SSH_OPEN_CONNECT_FAILED = 2;
  public static final int SSH_OPEN_UNKNOWN_CHANNEL_TYPE = 3;
  public static final int SSH_OPEN_RESOURCE_SHORTAGE = 4;

  private final long recipientChannel;
  private final long reasonCode;
  private final String additionalInfo;
  private final String languageTag;

  /**
   * Creates new SshMsgChannelOpenFailure based on data read from the supplied input stream.
   *
   * @param stream input stream.
   *
   * @return new SshMsgChannelOpenFailure
   *
   * @throws java.io.IOException if errors occur while reading the required data.
   */
  public static SshMsgChannelOpenFailure readFrom(InputStream stream)
          throws IOException {
    
    Assert.notNull(stream);

    long recipientChannel = SshUint32.readLongFrom(stream);
    long reasonCode = SshUint32.readLongFrom(stream);
    String additionalInfo = new String(SshString.readValue(stream), strings[4]);
    String languageTag = new String(SshString.readValue(stream), strings[4]);

    return new SshMsgChannelOpenFailure(
            recipientChannel,
            reasonCode,
            additionalInfo,
            languageTag
    );

  }

  /**
   * Creates SshMsgChannelOpenFailure with supplied data.
   *
   * @param recipientChannel destination channel.
   * @param reasonCode reason for failure.
   * @param additionalInfo additional information on the failure.
   * @param languageTag language tag for additional info.
   */
  public SshMsgChannelOpenFailure(long recipientChannel, long reasonCode, String additionalInfo, String languageTag) {

    super(TYPE);

    this.recipientChannel = recipientChannel;
    this.reasonCode = reasonCode;
    this.additionalInfo = additionalInfo;
    this.languageTag = languageTag;

  }

  /** {@inheritDoc} */
  public void writeTo(OutputStream stream)
          throws IOException {

    super.writeTo(stream);

    SshUint32.writeLongTo(recipientChannel, stream);
    SshUint32.writeLongTo(reasonCode, stream);
    SshString.writeValue(additionalInfo.getBytes(strings[4]), stream);
    SshString.writeValue(languageTag.getBytes(strings[4]), stream);

  }

  /**
   * Returns destination channel.
   *
   * @return destination channel.
   */
  public long getRecipientChannel() {
    return recipientChannel;
  }

  /**
   * Returns reason code for failure
   *
   * @return reason code for failure.
   */
  public long getReasonCode() {
    return reasonCode;
  }

  /**
   * Returns additional information on the failure.
   *
   * @return additional information on the failure.
   */
  public String getAdditionalInfo() {
    return additionalInfo;
  }

  /**
   * Returns language tag for additional info.
   *
   * @return language tag for additional info.
   */
  public String getLanguageTag() {
    return languageTag;
  }

// ----------------- ConnectionDispatchable IMPLEMENTATION ---------------------

  /** {@inheritDoc} */
  public void accept(ConnectionMessageDispatcher dispatcher) {

    Assert.notNull(dispatcher);

    dispatcher.onSshMsgChannelOpenFailure(this);

  }

// ------------------------- java.lang.Object METHODS --------------------------

  /** {@inheritDoc} */
  public String toString() {
    
    StringBuffer buf = new StringBuffer();

    buf.append(strings[2]);
    buf.append(strings[1] + recipientChannel);
    buf.append(strings[3] + reasonCode);
    buf.append(strings[0] + additionalInfo);
    buf.append("" + languageTag + "");

    return super.toString();

  }

// ---------------------------- string CONSTANTS -------------------------------
// ============================================================================

  // XOR variables.
  private static final int xorKey[] = new int[] {
    0x0000006a, 0x00000062, 0x00000021, 0x0000002e, 0x00000047
  };

  private static final String[] strings = new String[] {
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
  };

  private static char[] toXorChars(String s) {
    
    char[] ch = s.toCharArray();

    if (ch.length == 1) {
      ch[0] = (char) (ch[0] ^ xorKey[4]);
    }

    return ch;

  }

  private static String xorDecode(char[] ch) {

    for (int i=0,n=ch.length; i<n; i++) {
      ch[i] = (char) (ch[i] ^ xorKey[i%5]);
    }

    return new String(ch).intern();

  }

}
