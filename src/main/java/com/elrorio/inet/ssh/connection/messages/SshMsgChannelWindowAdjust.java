package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adjusts a channel's window. Adding more bytes indicates that more data can be sent. This message is a part of the
 * <i>Connection Protocol</i>.
 *
 * <p/>
 * Message format:<br>
 *
 * <table border=1><tr><td> byte      </td><td> SSH_MSG_CHANNEL_WINDOW_ADJUST </td></tr><tr><td> uint32    </td><td> recipient channel  </td></tr><tr><td> uint32    </td><td> bytes to add </td></tr></table>
 */
public class SshMsgChannelWindowAdjust extends Message implements ConnectionDispatchable, ChannelDispatchable {

  public static final int TYPE = 93;

  private final long recipientChannel;
  private final long bytesToAdd;

  /**
   * Creates new SshMsgChannelWindowAdjust based on data read from the supplied input stream.
   *
   * @param stream input stream.
   *
   * @return new SshMsgChannelWindowAdjust
   *
   * @throws java.io.IOException if errors occur while reading the required data.
   */
  public static SshMsgChannelWindowAdjust readFrom(InputStream stream)
          throws IOException {

    Assert.notNull(stream);

    long recipientChannel = SshUint32.readLongFrom(stream);
    long bytesToAdd = SshUint32.readLongFrom(stream);

    return new SshMsgChannelWindowAdjust(recipientChannel, bytesToAdd);

  }

  /**
   * Creates SshMsgChannelWindowAdjust with supplied data.
   *
   * @param recipientChannel destination channel.
   * @param bytesToAdd number of bytes to add.
   */
  public SshMsgChannelWindowAdjust(long recipientChannel, long bytesToAdd) {

    super(TYPE);

    this.recipientChannel = recipientChannel;
    this.bytesToAdd = bytesToAdd;

  }

  /** {@inheritDoc} */
  public void writeTo(OutputStream stream)
          throws IOException {

    super.writeTo(stream);

    SshUint32.writeLongTo(recipientChannel, stream);
    SshUint32.writeLongTo(bytesToAdd, stream);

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
   * Returns number of bytes to add.
   *
   * @return number of bytes to add.
   */
  public long getBytesToAdd() {
    return bytesToAdd;
  }

// ---------------------------- ConnectionDispatchable IMPLEMENTATION ------------------------

  /** {@inheritDoc} */
  public void accept(ConnectionMessageDispatcher dispatcher) {

    Assert.notNull(dispatcher);

    dispatcher.onSshMsgChannel(recipientChannel, this);

  }







// ---------------------------- ChannelDispatchable IMPLEMENTATION ------------------------

  /** {@inheritDoc} */
  public void accept(ChannelMessageDispatcher dispatcher) {

    Assert.notNull(dispatcher);

    dispatcher.onSshMsgChannelWindowAdjust(this);

  }

// ------------------------- java.lang.Object METHODS --------------------------

  /** {@inheritDoc} */
  public String toString() {

    StringBuffer buf = new StringBuffer();

    buf.append(strings[0]);
    buf.append(strings[1] + recipientChannel);
    buf.append(strings[2] + bytesToAdd);

    return buf.toString();

  }

// ---------------------------- string CONSTANTS -------------------------------
// ============================================================================

  // XOR variables.
  private static final int xorKey[] = new int[] {
    0x00000060, 0x00000046, 0x00000028, 0x00000018, 0x00000022
  };

  private static final String[] strings = new String[] {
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
