package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Success message for a global request <code>SshMsgGlobalRequest</code>.
 *
 * <p/>
 * Message format:<br>
 *
 * <table border=1><tr><td>  byte    </td><td>SSH_MSG_REQUEST_SUCCESS</td></tr><tr><td>  ....    </td><td>response specific data follows</td></tr></table>
 */
public class SshMsgRequestSuccess extends Message implements ConnectionDispatchable {

  public static final int TYPE = 81;

  private final byte[] data;

  /**
   * Creates new SshMsgRequestSuccess based on data read from the supplied input stream.
   *
   * @param stream input stream.
   *
   * @return new SshMsgRequestSuccess
   *
   * @throws java.io.IOException if errors occur while reading the required data.
   */
  public static SshMsgRequestSuccess readFrom(InputStream stream)
          throws IOException {

    Assert.notNull(stream);

    byte[] data = new byte[stream.available()];
    ReadUtil.read(data, stream);

    return new SshMsgRequestSuccess(data);

  }

  /**
   * Creates SshMsgRequestSuccess with supplied data.
   *
   * @param data response specific data.
   */
  public SshMsgRequestSuccess(byte[] data) {

    super(TYPE);

    Assert.notNull(data);

    this.data = data;

  }

  /** {@inheritDoc} */
  public void writeTo(OutputStream stream)
          throws IOException {

    super.writeTo(stream);

    stream.write(data);

  }

  /**
   * Returns response specific data.
   *
   * @return response specific data.
   */
  public byte[] getData() {
    return data;
  }

// ---------------------------- ConnectionDispatchable IMPLEMENTATION ------------------------

  /** {@inheritDoc} */
  public void accept(ConnectionMessageDispatcher dispatcher) {

    Assert.notNull(dispatcher);

    dispatcher.onSshMsgRequestSuccess(this);

  }

// ------------------------- java.lang.Object METHODS --------------------------

  /** {@inheritDoc} */
  public String toString() {
    return strings[0];
  }

// ---------------------------- string CONSTANTS -------------------------------
// ============================================================================

  // XOR variables.
  private static final int xorKey[] = new int[] {
    0x00000051, 0x0000004b, 0x00000029, 0x00000065, 0x00000048
  };

  private static final String[] strings = new String[] {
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
