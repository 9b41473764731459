/*
 * Holds a ResourcePool that starts null and is set only through setPool, which rejects null.
 * accept hands the request to a ResourcePoolRequestHandler and always returns true, and a request
 * left unhandled throws RequestNotHandledException. toString wraps the pool between a static label
 * and a closing brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.resources.ResourcePool;

public class ResourcePoolRequest 
  implements Request<ResourcePoolRequestHandler> {
  
  private ResourcePool pool;
  
  public boolean accept(ResourcePoolRequestHandler handler, EventContext cxt)
    throws RequestException {
    handler.handle(this, cxt);
    return true;
  }
  
  public void onNotHandled() throws RequestException {
    throw new RequestNotHandledException(this);
  }

  public ResourcePool getPool() {
    return pool;
  }

  public void setPool(ResourcePool pool) {
    Assert.notNull(pool);
    this.pool = pool;
  }
  
  public String toString() {
    String s = text;
    // Before setPool runs, the pool prints as "null".
    return new StringBuilder().append(s).append(pool).append('}').toString();
  }
  
 /**
  * Computed once at class initialisation, so the label costs nothing per toString call.
  */
 private static final String text = decodeString(decodeChars(""));

     // decoding of the obfuscated string constants
     private static char[] decodeChars(String s) {
     	char[] a = s.toCharArray();
     	// Only a one-character input gets the extra first-char XOR with 'S'.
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
   		a[0] ^= 'S';
   		return a;
   	}
	
   	private static int key(int index) {
   		// For example, index 9 gives 9 % 5 = 4, which falls to the default case and returns 'S'.
   		switch (index%5) {
   			case 0 : return 'q';
   			case 1 : return '@';
   			case 2 : return 't';
   			case 3 : return '@';
   			default : return 'S';
   		}
   	}	  
   
}
