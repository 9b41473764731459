package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message sent in managing a channel. This message is part of the <i>Connection Protocol</i>.
 *
 * <p/>
 * Message format:<br>
 *
 * <table border=1><tr><td>  byte    </td><td>SSH_MSG_CHANNEL_REQUEST</td></tr><tr><td>  uint32  </td><td>recipient channel</td></tr><tr><td>  string  </td><td>request type</td></tr><tr><td>  boolean </td><td>want reply</td></tr><tr><td>  ....   </td><td>type specific data follows</td></tr></table>
 */
public class SshMsgChannelRequest extends Message implements ConnectionDispatchable, ChannelDispatchable {

  public static final int TYPE = 98;

  private final long recipientChannel;
  private final String requestType;
  private final boolean wantReply;
  private final byte[] data;

  /**
   * Creates new SshMsgChannelRequest based on data read from the supplied input stream.
   *
   * @param stream input stream.
   *
   * @return new SshMsgChannelRequest
   *
   * @throws java.io.IOException if errors occur while reading the required data.
   */
  public static SshMsgChannelRequest readFrom(InputStream stream)
          throws IOException {

    Assert.notNull(stream);

    long recipientChannel = SshUint32.readLongFrom(stream);
    String requestType = new String(SshString.readValue(stream), strings[4]);
    boolean wantReply = SshBoolean.readBooleanFrom(stream);
    byte[] data = new byte[stream.available()];
    ReadUtil.read(data, stream);

    return new SshMsgChannelRequest(
            recipientChannel,
            requestType,
            wantReply,
            data
    );

  }

  /**
   * Creates SshMsgChannelRequest with supplied data and channel specific data.
   *
   * @param recipientChannel destination channel.
   * @param requestType type of request.
   * @param wantReply we requesting a reply.
   * @param data channel specific data.
   */
  public SshMsgChannelRequest(long recipientChannel, String requestType, boolean wantReply, byte[] data) {

    super(TYPE);

    this.recipientChannel = recipientChannel;
    this.requestType = requestType;
    this.wantReply = wantReply;
    this.data = data;

  }

  /**
   * Creates SshMsgChannelRequest with supplied data.
   *
   * @param recipientChannel destination channel.
   * @param requestType type of request.
   * @param wantReply we requesting a reply.
   */
  public SshMsgChannelRequest(long recipientChannel, String requestType, boolean wantReply) {
    this(recipientChannel, requestType, wantReply, new byte[0]);
  }

  /** {@inheritDoc} */
  public void writeTo(OutputStream stream)
          throws IOException {

    super.writeTo(stream);

    SshUint32.writeLongTo(recipientChannel, stream);
    SshString.writeValue(requestType.getBytes(strings[4]), stream);
    SshBoolean.writeBooleanTo(wantReply, stream);

    stream.write(data);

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
   * Returns type of request.
   *
   * @return type of request.
   */
  public String getRequestType() {
    return requestType;
  }

  /**
   * States if we requesting a reply.
   *
   * @return <code>true</code> if requesting reply, <code>false</code> otherwise.
   */
  public boolean wantReply() {
    return wantReply;
  }

  /**
   * Returns channel specific data.
   *
   * @return channel specific data.
   */
  public byte[] getData() {
    return data;
  }

// -------------------------- ConnectionDispatchable IMPLEMENTATION ------------------------

  /** {@inheritDoc} */
  public void accept(ConnectionMessageDispatcher dispatcher) {

    Assert.notNull(dispatcher);

    dispatcher.onSshMsgChannel(recipientChannel, this);

  }





// -------------------------- ChannelDispatchable IMPLEMENTATION ------------------------

  /** {@inheritDoc} */
  public void accept(ChannelMessageDispatcher dispatcher) {

    Assert.notNull(dispatcher);

    dispatcher.onSshMsgChannelRequest(this);

  }

// ------------------------- java.lang.Object METHODS --------------------------

  /** {@inheritDoc} */
  public String toString() {

    StringBuffer buf = new StringBuffer();

    buf.append(strings[3]);
    buf.append(strings[0] + recipientChannel);
    buf.append(strings[1] + requestType);
    buf.append(strings[2] + wantReply);

    return buf.toString();

  }

// ---------------------------- string CONSTANTS -------------------------------
// ============================================================================

  // XOR variables.
  private static final int xorKey[] = new int[] {
    0x0000002e, 0x00000059, 0x00000031, 0x00000013, 0x00000039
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
