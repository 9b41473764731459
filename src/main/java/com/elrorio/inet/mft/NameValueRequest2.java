/*
 * An immutable name/value pair passed to a NameValueRequestHandler. accept always returns true
 * after the handler runs, and a request left unhandled throws RequestNotHandledException. toString
 * quotes both parts between two static labels, which the XOR helpers below build once at class
 * load.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NameValueRequest2
  implements Request<NameValueRequestHandler> {

  private final String name;
  private final String value;
   
  public NameValueRequest2(String name, String value) {
  	// The name only has to be non-null, while the value goes through the separate
  	// Assert.isValidString check.
  	Assert.notNull(name);
  	this.name = name;
  	
  	Assert.isValidString(value);
  	this.value = value;
  }
  
  public boolean accept(NameValueRequestHandler handler, EventContext cxt)
    throws RequestException {
    handler.handle(this, cxt);
    return true;
  }
  
  public void onNotHandled() throws RequestException {
    throw new RequestNotHandledException(this);
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
  
  public String toString() {
  	String[] a = texts;
  	// Here the labels run in array order, texts[0] before the name and texts[1] before the value.
  	// Each value is closed with a single quote.
  	return new StringBuilder().append(a[0])
  	                          .append(name)
  	                          .append('\'').append(a[1])
  	                          .append(value)
  	                          .append('\'').append('}')
  	                          .toString();
  }
  
  private static final String[] texts =  {decodeString(decodeChars("")), decodeString(decodeChars(""))};
  // decoding of the obfuscated string constants
  private static char[] decodeChars(String s) {
  	char[] a = s.toCharArray();
  	// A one-character input has its first char XORed with 30 before decodeString applies the
  	// cycling key; empty and longer inputs skip that step.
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
  		a[0] ^= 30;
  		return a;
  	}
	
  	private static int key(int index) {
  		// For example, index 3 gives 3 % 5 = 3 and returns 'a', and index 5 wraps back to case 0.
  		switch (index%5) {
  			case 0 : return ':';
  			case 1 : return 6;
  			case 2 : return '\"';
  			case 3 : return 'a';
  			default : return 30;
  		}
  	}	 
  	
}
