package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Class which represents text reply item after validation of its content.
 */
public final class ValidatedTextItem extends BaseReply {
  private final String text;


  /**
   * Constructor.
   * @param connectionContext instance of a <code>ConnectionContext</code> class.
   * @param text <code>String</code> which represents text of the reply item.
   */
  public ValidatedTextItem(ConnectionContext connectionContext, String text) {
    super(connectionContext);
    Assert.isValidString(text);
    this.text = text;
  }


  /**
   * Returns text associated with this reply item.
   * @return <code>String</code> which represents the text of reply item.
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
    ((ListingEventHandler) lowvisitor).handle(this);
  }


  private static char[] decodeChars(String s) {
    char ac[] = s.toCharArray();
    if (ac.length == 1)
      ac[0] ^= 51;
    return ac;
  }


  private static String decodeString(char ac[]) {
    int i = ac.length;
    for (int j = 0; i > j; j++)
      ac[j] = (char) (ac[j] ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 51 : '2' : 'Q' : '\027' : '\b'));

    return (new String(ac)).intern();
  }


  private static final String strings[] = {
    decodeString(decodeChars("")), decodeString(decodeChars("")) };
}
