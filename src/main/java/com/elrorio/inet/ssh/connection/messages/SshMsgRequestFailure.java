package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Failure response message for a SshMsgGlobalRequest. This message is part of the <i>Connection Protocol</i>.
 *
 * <p/>
 * Message format:<br>
 *
 * <table border=1><tr><td>  byte    </td><td>SSH_MSG_REQUEST_FAILURE</td></tr></table>
 */
public class SshMsgRequestFailure extends Message implements ConnectionDispatchable {

  public static final int TYPE = 82;

  /**
   * Creates new SshMsgRequestFailure based on data read from the supplied input stream.
   *
   * @param stream input stream.
   *
   * @return new SshMsgRequestFailure
   */
  public static SshMsgRequestFailure readFrom(InputStream stream) {

    Assert.notNull(stream);

    return new SshMsgRequestFailure();

  }

  /**
   * Creates new SshMsgRequestFailure.
   */
  public SshMsgRequestFailure() {
    super(TYPE);
  }

  /** {@inheritDoc} */
  public void writeTo(OutputStream stream)
          throws IOException {

    super.writeTo(stream);

  }

// ---------------------------- ConnectionDispatchable IMPLEMENTATION ---------------------------

  /** {@inheritDoc} */
  public void accept(ConnectionMessageDispatcher dispatcher) {

    Assert.notNull(dispatcher);

    dispatcher.onSshMsgRequestFailure(this);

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
    0x00000037, 0x0000005d, 0x0000003b, 0x00000072, 0x00000009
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
