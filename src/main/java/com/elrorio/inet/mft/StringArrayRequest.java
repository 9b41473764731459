/*
 * Holds a String array that starts null and is set only through setValues, which rejects null.
 * accept hands the request to a StringArrayRequestHandler and always returns true, and it declares
 * no checked exception. A request left unhandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Arrays;

public class StringArrayRequest
  implements Request<StringArrayRequestHandler> {
    
  private String[] values;
  
  public boolean accept(StringArrayRequestHandler handler, EventContext cxt) {
    handler.handle(this, cxt);
    return true;
  }
  
  public void onNotHandled() throws RequestException {
    throw new RequestNotHandledException(this);
  }

  public String[] getValues() {
    return values;
  }

  /**
   * The array reference is stored as given, so changes the caller makes to its elements afterwards
   * are seen through getValues.
   */
  public void setValues(String[] values) {
    Assert.notNull(values);
    this.values = values;
  }
  
  public String toString() {
    String s = text;
    // Arrays.toString formats the values: {"a","b"} becomes "[a, b]", and an array that is not yet
    // set prints as "null".
    return new StringBuilder().append(s).append(Arrays.toString(values)).append('}').toString();
  }
  
  private static final String text = decodeString(decodeChars(""));

     // decoding of the obfuscated string constants
     private static char[] decodeChars(String s) {
     	char[] a = s.toCharArray();
     	// Only a one-character input gets the extra first-char XOR with '+'.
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
   		a[0] ^= '+';
   		return a;
   	}
	
   	private static int key(int index) {
   		// For example, index 2 gives 2 % 5 = 2 and returns 5.
   		switch (index%5) {
   			case 0 : return 'S';
   			case 1 : return 5;
   			case 2 : return 5;
   			case 3 : return '\"';
   			default : return '+';
   		}
   	}	  
   
}
