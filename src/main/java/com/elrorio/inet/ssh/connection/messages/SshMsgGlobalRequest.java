package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Request message for some global action. This message is part
 * of the <i>Connection Protocol</i>.
 *
 * <p/>
 * Message format:<br>
 *
 * <table border=1><tr><td> byte      </td><td> SSH_MSG_GLOBAL_REQUEST</td></tr><tr><td> string    </td><td>request name</td></tr><tr><td> boolean   </td><td>want reply</td></tr><tr><td> ....         </td><td>request specific data follows</td></tr></table>
 */
public class SshMsgGlobalRequest extends Message implements ConnectionDispatchable {

  public static final int TYPE = 80;

  private final String name;
  private final boolean wantReply;
  private final byte[] data;

  /**
   * Creates new SshMsgGlobalRequest based on data read from the supplied input stream.
   *
   * @param stream input stream.
   *
   * @return new SshMsgGlobalRequest
   *
   * @throws java.io.IOException if errors occur while reading the required data.
   */
  public static SshMsgGlobalRequest readFrom(InputStream stream)
          throws IOException {

    Assert.notNull(stream);

    String name = new String(SshString.readValue(stream), strings[0]);
    boolean wantReply = SshBoolean.readBooleanFrom(stream);
    byte[] data = new byte[stream.available()];
    ReadUtil.read(data, stream);

    return new SshMsgGlobalRequest(name, wantReply, data);

  }

  /**
   * Creates SshMsgGlobalRequest with supplied data.
   *
   * @param name request name.
   * @param wantReply request requires reply or not.
   * @param data request data.
   */
  public SshMsgGlobalRequest(String name, boolean wantReply, byte[] data) {

    super(TYPE);

    Assert.notNull(name);

    this.name = name;
    this.wantReply = wantReply;
    this.data = data;

  }

  /** {@inheritDoc} */
  public void writeTo(OutputStream stream)
          throws IOException {

    super.writeTo(stream);

    SshString.writeValue(name.getBytes(strings[0]), stream);
    SshBoolean.writeBooleanTo(wantReply, stream);

    stream.write(data);

  }

  /**
   * Returns request name.
   *
   * @return request name.
   */
  public String getName() {
    return name;
  }

  /**
   * States if this message requires a reply.
   *
   * @return <code>true</code> if message requires a reply, <code>false</code> otherwise.
   */
  public boolean wantReply() {
    return wantReply;
  }

  /**
   * Returns request specific data.
   *
   * @return request specific data.
   */
  public byte[] getData() {
    return data;
  }

// ------------------------- java.lang.Object METHODS --------------------------

  /** {@inheritDoc} */
  public String toString() {

    StringBuffer buf = new StringBuffer();

    buf.append(strings[3]);
    buf.append(strings[2] + name);
    buf.append(strings[1] + wantReply);

    return buf.toString();

  }

// -------------------------- ConnectionDispatchable IMPLEMENTATION ------------------------------------

  /** {@inheritDoc} */
  public void accept(ConnectionMessageDispatcher dispatcher) {

    Assert.notNull(dispatcher);

    dispatcher.onSshMsgGlobalRequest(this);

  }

// ---------------------------- string CONSTANTS -------------------------------
// ============================================================================

  // XOR variables.
  private static final int xorKey[] = new int[] {
    0x00000025, 0x0000005d, 0x00000065, 0x0000001f, 0x0000004a
  };

  private static final String[] strings = new String[] {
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
