/*
 * An immutable pair of a required name and a long timeout, handed to a TimedNameRequestHandler.
 * accept always returns true after the handler runs, and a request left unhandled throws
 * RequestNotHandledException. toString quotes the name and appends the timeout between two static
 * labels.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class TimedNameRequest 
  implements Request<TimedNameRequestHandler> {

  private final String name;
  private final long   timeout;
  
  public TimedNameRequest(String name, long timeout) {
    Assert.notNull(name);
    this.name    = name;
    // The timeout has no range check here, so a zero or negative value reaches the handler
    // unchanged.
    this.timeout = timeout;
  }

  public boolean accept(TimedNameRequestHandler handler, EventContext cxt) 
   throws RequestException {
    handler.handle(this, cxt);
    return true;
  }
  
  public void onNotHandled() throws RequestException{
    throw new RequestNotHandledException(this);
  }

  public String getName() {
    return name;
  }

  public long getTimeout() {
    return timeout;
  }

  public String toString() {
    String[] a = texts;
    // texts[0] comes before the quoted name and texts[1] before the timeout. The long prints in
    // decimal, for example 5000 becomes "5000".
    return new StringBuilder().append(a[0])
                              .append(name)
                              .append('\'').append(a[1])
                              .append(timeout).append('}')
                              .toString();
  }
  
  private static final String[] texts = { decodeString(decodeChars("")), decodeString(decodeChars(""))};
  // decoding of the obfuscated string constants
  private static char[] decodeChars(String s) {
  	char[] a = s.toCharArray();
  	// Only a one-character input gets the extra first-char XOR with 'h'; other lengths pass
  	// straight to decodeString.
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
  		a[0] ^= 'h';
  		return a;
  	}
	
  	private static int key(int index) {
  		// For example, index 10 gives 10 % 5 = 0 and returns 'n', the same as index 0.
  		switch (index%5) {
  			case 0 : return 'n';
  			case 1 : return '~';
  			case 2 : return 5;
  			case 3 : return '{';
  			default : return 'h';
  		}
  	}	  

}
