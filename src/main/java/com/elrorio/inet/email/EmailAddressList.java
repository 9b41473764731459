/*
 * Splits one string of email addresses into EmailAddress objects, which getEmailAddresses then
 * hands out as an Enumeration. The constructor runs parseAddresses once, scanning character by
 * character while flags record whether an '@', a quote or a comment has been seen, and emitting
 * the buffered text as an address when a separator ends it.
 */
package com.elrorio.inet.email;

import java.util.Enumeration;
import java.util.Vector;

public class EmailAddressList {

  private static final char QUOTE = '"';
  private static final char COMMA = ',';
  private static final char SEMICOLON = ';';
  private static final char AT_SIGN = '@';
  private static final char OPEN_COMMENT = '(';
  private static final char CLOSE_COMMENT = ')';

  /**
   * Filled only by parseAddresses during construction; a null or blank input leaves it empty.
   */
  private Vector addresses = new Vector();

  public EmailAddressList(String addressList) {
    if (addressList != null) {
      parseAddresses(addressList);
    }
  }

  public Enumeration getEmailAddresses() {
    return addresses.elements();
  }

  // Splits on commas or semicolons that follow an '@', unless inside an open quote or comment.
  private void parseAddresses(String addressList) {
    // When this flag is zero each case below ends with its own break; otherwise control falls
    // through into the following cases and the outer loop stops after the first character.
    int flag = EmailAddress.checkFlag;

    char[] chars = addressList.toCharArray();
    boolean inComment = false;
    boolean commentClosed = false;
    boolean inQuote = false;
    boolean quoteClosed = false;
    boolean atSign = false;

    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      switch (c) {
        case AT_SIGN:
          atSign = true;
          sb.append(c);

          if (flag == 0) {
            break;
          }
        case OPEN_COMMENT:
          inComment = true;
          sb.append(c);
          if (flag == 0) {
            break;
          }
        case CLOSE_COMMENT:
          commentClosed = true;
          sb.append(c);
          if (flag == 0) {
            break;
          }
        case QUOTE:
          // The first quote opens a quoted part and a later one marks it closed; inQuote stays
          // true until the next address is emitted.
          if (!inQuote) {
            inQuote = true;
            if (flag != 0) {
              quoteClosed = true;
            }
          } else {
            quoteClosed = true;
          }
          sb.append(c);
          if (flag == 0) {
            break;
          }
        case COMMA:
        case SEMICOLON:
          if (atSign) {
            if (!inQuote && !inComment) {
              addresses.addElement(new EmailAddress(sb.toString().trim()));
              inComment = false;
              commentClosed = false;
              inQuote = false;
              quoteClosed = false;
              atSign = false;
              sb = new StringBuffer();
              if (flag == 0) {
                break;
              }
            }

            // A separator after '@' inside an unclosed quote or comment is kept as text, such as
            // the comma in "a@b, c" <d@e>.
            if (inQuote && !quoteClosed) {
              sb.append(c);
              if (flag == 0) {
                break;
              }
            }

            if (inComment && !commentClosed) {
              sb.append(c);
              if (flag == 0) {
                break;
              }
            }

            // Once a quote has closed, the next separator ends the address: for "A" <a@x>, b@y the
            // comma emits "A" <a@x> and the trimmed remainder later becomes b@y.
            if (inQuote && quoteClosed) {
              addresses.addElement(new EmailAddress(sb.toString().trim()));
              inComment = false;
              commentClosed = false;
              inQuote = false;
              quoteClosed = false;
              atSign = false;
              sb = new StringBuffer();
              if (flag == 0) {
                break;
              }
            }

            if (!inComment || !commentClosed) {
              break;
            }

            // Reached only with a comment both opened and closed, so the comma in (note) a@x, b@y
            // ends the first address.
            addresses.addElement(new EmailAddress(sb.toString().trim()));
            inComment = false;
            commentClosed = false;
            inQuote = false;
            quoteClosed = false;
            atSign = false;
            sb = new StringBuffer();
            if (flag == 0) {
              break;
            }
          }

          sb.append(c);
          if (flag == 0) {
            break;
          }
        default:
          sb.append(c);
      }

      if (flag != 0) {
        break;
      }
    }

    // Whatever follows the last separator becomes the final address; a trailing separator leaves
    // only blank text, which is dropped.
    String s = sb.toString().trim();
    if (s.length() > 0) {
      addresses.addElement(new EmailAddress(s));
    }
  }
}
