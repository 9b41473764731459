package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.event.EventHandler;

/**
 * Class which represents simple text reply item.
 */
public final class TextItem extends BaseReply {
  private final String text;


  /**
   * Constructor.
   * @param connectionContext instance of <code>ConnectionContext</code> class.
   * @param text <code>String</code> value which is used as text of reply item.
   */
  public TextItem(ConnectionContext connectionContext, String text) {
    super(connectionContext);
    this.text = text;
  }


  /**
   * Constructor.
   * @param connectionContext instance of <code>ConnectionContext</code> class.
   * @param transfermode text representation of which is used as reply item text.
   *                     the given instance of <code>TransferMode</code> is used as initialization parameter.
   *
   * {@link com.elrorio.inet.ftp.TransferMode TransferMode}
   */
  public TextItem(ConnectionContext connectionContext, TransferMode transfermode) {
    this(connectionContext, transfermode.toString());
  }


  /**
   * Returns text associated with the reply item.
   * @return <code>String</code> which represents text of the reply item.
   */
  public String getText() {
    return text;
  }


  public String getName() {
    return strings[0];
  }


  public String getParametersString() {
    return strings[1] + text;
  }


  protected void accept(EventHandler lowvisitor) {
    ((TextVisitor) lowvisitor).handleResult(this);
  }


  private static char[] decodeChars(String s) {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
      ac[0] ^= 82;
    return ac;
  }


  private static String decodeString(char ac[]) {
    int i = ac.length;
    for (int j = 0; i > j; j++)
      ac[j] = (char) (ac[j] ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 82 : '=' : '\r' : 'd' : ';'));

    return (new String(ac)).intern();
  }


  private static final String strings[] = {
    decodeString(decodeChars("")), decodeString(decodeChars("")) };
}
