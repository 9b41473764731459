/*
 * An immutable email message (sender, recipient, subject, body) handed to an
 * EmailMessageRequestHandler. accept always returns true after the handler runs, and a request
 * left unhandled throws RequestNotHandledException. The message can be built from explicit strings
 * or copied from an EmailResourceTemplate, and both paths go through the same checks. toString
 * prints the sender, recipient and subject between static labels but leaves out the body.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.EmailResourceTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class EmailMessageRequest 
  implements Request<EmailMessageRequestHandler> {
 
  private final String sender;
  private final String recipient;
  private final String subject;
  private final String body;
    
  public EmailMessageRequest(String sender, String recipient, String subject, String body) {
    Assert.notNull(sender);
    this.sender = sender;
    // Only the recipient goes through Assert.isValidString; the sender, subject and body get the
    // weaker notNull check.
    Assert.isValidString(recipient);
    this.recipient = recipient;  
    Assert.notNull(subject);
    this.subject = subject;
    Assert.notNull(body);
    this.body = body;
  }
  
  public EmailMessageRequest(EmailResourceTemplate template) {
  	// Delegates to the main constructor, so template values get the same argument checks. A null
  	// template throws NullPointerException at the first getter call.
  	this(template.getSender(), template.getRecipient(), template.getSubject(), template.getBody());
  }

  public boolean accept(EmailMessageRequestHandler handler, EventContext cxt)
    throws RequestException {
    handler.handle(this, cxt);
    return true;
  }
  
  public void onNotHandled() throws RequestException {
    throw new RequestNotHandledException(this);
  }

  public String getSender() {
    return sender;
  }

  public String getRecipient() {
    return recipient;
  }

  public String getSubject() {
    return subject;
  }

  public String getBody() {
    return body;
  }
  
  public String toString() {
    String[] a = texts;
    // The labels appear in the order texts[2], texts[0], texts[1], texts[3]. Each quoted value is
    // closed with a single quote before the next label.
    return new StringBuilder().append(a[2])
                              .append(sender)
                              .append('\'').append(a[0])
                              .append(recipient)
                              .append('\'').append(a[1])
                              .append(subject)
                              .append('\'').append(a[3])
                              .append('}')
                              .toString();
  }
  
  private static final String[] texts = { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
  // decoding of the obfuscated string constants
  private static char[] decodeChars(String s) {
  	char[] a = s.toCharArray();
  	return a.length == 1 ? decodeCharsImpl(a) : a;
  }
	
  	private static String decodeString(char[] s) {
  		int i;
  		int len;
  		char[] a = s;
  		for( i = 0, len = a.length; len > i; i++ ) {
  			a[i] = (char)(a[i] ^ key(i));
  		}
  		return new String(a).intern();
  	    }  

  	private static char[] decodeCharsImpl(char[] a) {
  		a[0] ^= 'X';
  		return a;
  	}
	
  	private static int key(int index) {
  		// The key cycles with a period of five: for example, index 6 gives 6 % 5 = 1, which
  		// returns 19.
  		switch (index%5) {
  			case 0 : return '!';
  			case 1 : return 19;
  			case 2 : return 19;
  			case 3 : return '}';
  			default : return 'X';
  		}
  	}	  
  
}
