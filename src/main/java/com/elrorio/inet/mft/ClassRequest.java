/*
 * Wraps a Class that must pass Assert.notNull, for dispatch to a VoidRequestHandler. accept calls
 * the handler and then always returns false, and a request left unhandled is silently dropped. The
 * label used by toString is a static string built once at class load by the XOR helpers below.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ClassRequest 
  implements Request<VoidRequestHandler> {
  
  private final Class type;
  
  public ClassRequest(Class type) {
    Assert.notNull(type);
    this.type = type;
  }
  
  public boolean accept(VoidRequestHandler handler, EventContext cxt) 
   throws RequestException {
    handler.handle(this, cxt);
    return false;
  }
  
  public void onNotHandled() throws RequestException {
    // NoOp
  }
  
  public Class getType() {
    return type;
  }
  
  public String toString() {
    String s = text;
    // The type prints through Class.toString between the static label and a closing brace.
    return new StringBuilder().append(s).append(type).append('}').toString();
  }
  
 /**
  * Runs during static initialisation: decodeChars comes first, then decodeString, whose result is
  * interned.
  */
 private static final String text = decodeString(decodeChars(""));

     // decoding of the obfuscated string constants
     private static char[] decodeChars(String s) {
     	char[] a = s.toCharArray();
     	// Only a one-character input has its first char XORed in decodeCharsImpl; an input of any
     	// other length passes through unchanged.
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
   		a[0] ^= 'R';
   		return a;
   	}
	
   	private static int key(int index) {
   		// The key repeats every five indices: for example, index 7 gives 7 % 5 = 2 and so the '%'
   		// value.
   		switch (index%5) {
   			case 0 : return 6;
   			case 1 : return '?';
   			case 2 : return '%';
   			case 3 : return 'K';
   			default : return 'R';
   		}
   	}	  
   
}
