package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message sent to indicate that a channel request was successful. This message is part of the <i>Connection Protocol</i>.
 *
 * <p/>
 * Message format:<br>
 *
 * <table border=1><tr><td>  byte    </td><td>SSH_MSG_CHANNEL_SUCCESS</td></tr><tr><td>  uint32  recipient channel</td></tr></table>
 */
public class SshMsgChannelSuccess extends Message implements ConnectionDispatchable, ChannelDispatchable {

  public static final int TYPE = 99;

  private final long recipientChannel;

  /**
   * Creates new SshMsgChannelSuccess based on data read from the supplied input stream.
   *
   * @param stream input stream.
   *
   * @return new SshMsgChannelSuccess
   *
   * @throws java.io.IOException if errors occur while reading the required data.
   */
  public static SshMsgChannelSuccess readFrom(InputStream stream)
          throws IOException {

    Assert.notNull(stream);

    long recipientChannel = SshUint32.readLongFrom(stream);

    return new SshMsgChannelSuccess(recipientChannel);

  }

  /**
   * Creates SshMsgChannelSuccess with supplied data.
   *
   * @param recipientChannel destination channel.
   */
  public SshMsgChannelSuccess(long recipientChannel) {

    super(TYPE);

    this.recipientChannel = recipientChannel;

  }

  /** {@inheritDoc} */
  public void writeTo(OutputStream stream)
          throws IOException {

    writoTo(stream);

  }

  /**
   * Writes this message together with its recipient channel.
   *
   * @param stream output stream.
   *
   * @throws java.io.IOException if errors occur while writing the data.
   */
  public void writoTo(OutputStream stream)
          throws IOException {

    super.writeTo(stream);

    SshUint32.writeLongTo(recipientChannel, stream);

  }

  /**
   * Returns destination channel.
   *
   * @return destination channel.
   */
  public long getRecipientChannel() {
    return recipientChannel;
  }

  /** {@inheritDoc} */
  public void accept(ConnectionMessageDispatcher dispatcher) {

    Assert.notNull(dispatcher);

    dispatcher.onSshMsgChannel(recipientChannel, this);

  }

  /** {@inheritDoc} */
  public void accept(ChannelMessageDispatcher dispatcher) {

    Assert.notNull(dispatcher);

    dispatcher.onSshMsgChannelSuccess(this);

  }

// ------------------------- java.lang.Object METHODS --------------------------

  /** {@inheritDoc} */
  public String toString() {

    StringBuffer buf = new StringBuffer();

    buf.append(strings[0]);
    buf.append(strings[1] + recipientChannel);

    return buf.toString();

  }

// ---------------------------- string CONSTANTS -------------------------------
// ============================================================================

  // XOR variables.
  private static final int xorKey[] = new int[] {
    0x00000076, 0x00000012, 0x00000030, 0x00000009, 0x00000037
  };

  private static final String[] strings = new String[] {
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
