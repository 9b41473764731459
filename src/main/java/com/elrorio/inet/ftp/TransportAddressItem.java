/*
 * Reply item holding a TransportAddress that cannot be null. getParametersString renders the
 * address with PortArgumentCodec and falls back to address.toString() when that formatting throws
 * FormatException2. accept passes the item to a PortCommandHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

/**
 * Class which represents FTP reply item holding a transport address.
 */
public final class TransportAddressItem extends BaseReply {
  private final TransportAddress address;


  /**
   * Constructor.
   * @param connectionContext instance of <code>ConnectionContext</code> class.
   * @param address {@link com.elrorio.util.net.TransportAddress TransportAddress} held by this reply item.
   */
  public TransportAddressItem(ConnectionContext connectionContext, TransportAddress address) {
    super(connectionContext);
    // Checked here so that getAddress and getParametersString can use the address without a null
    // check.
    Assert.notNull(address);
    this.address = address;
  }


  /**
   * Returns {@link com.elrorio.util.net.TransportAddress TransportAddress}.
   * @return <code>TransportAddress</code> instance associated.
   */
  public TransportAddress getAddress() {
    return address;
  }


  public String getName() {
    return strings[0];
  }


  public String getParametersString() {
    try {
      // A new PortArgumentCodec is created on each call, and its formatAddress output follows
      // strings[1].
      return new StringBuffer().append(strings[1])
              .append(new PortArgumentCodec().formatAddress(address))
              .toString();
    } catch (FormatException2 formatexception) {
      // The fallback keeps the same strings[1] lead, so callers get a parameter string in either
      // case; only the address text differs.
      return new StringBuffer().append(strings[1]).append(address.toString()).toString();
    }
  }


  /**
   * The handler must be a PortCommandHandler, or this cast throws ClassCastException.
   */
  protected void accept(EventHandler lowvisitor) {
    ((PortCommandHandler) lowvisitor).handlePortCommand(this);
  }


  private static char[] decodeChars(String s) {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
      ac[0] ^= 123;
    return ac;
  }


  private static String decodeString(char ac[]) {
    int i = ac.length;
    for (int j = 0; i > j; j++)
      ac[j] = (char) (ac[j] ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 123 : '(' : '\001' : '1' : '}'));

    return (new String(ac)).intern();
  }


  private static final String strings[] = {
    decodeString(decodeChars("")), decodeString(decodeChars("")) };
}
