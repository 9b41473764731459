/*
 * Pairs a Domain with a ServiceDescriptor, both checked with Assert.notNull, and hands them to a
 * BooleanRequestHandler's handleStart. Both fields are final, so the request never changes after
 * construction. onNotHandled throws RequestNotHandledException. toString puts texts[0] before the
 * domain and texts[1] before the descriptor.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ServiceDescriptorRequest 
  implements Request<BooleanRequestHandler> {
  
  private final Domain domain;
  private final ServiceDescriptor descriptor;
  
  public ServiceDescriptorRequest(Domain domain, ServiceDescriptor descriptor) {
    Assert.notNull(domain);
    this.domain = domain;
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public boolean accept(BooleanRequestHandler handler, EventContext cxt)
   throws RequestException {
    // The result comes from the handler rather than being fixed, so a false returned by
    // handleStart is passed back to the caller of accept.
    return handler.handleStart(this, cxt);
  }
  
  public void onNotHandled() throws RequestException{
    throw new RequestNotHandledException(this);
  }

  public Domain getDomain() {
    return domain;
  }

  public ServiceDescriptor getDescriptor() {
    return descriptor;
  }
  
  public String toString() {
    String[] a = texts;
    return new StringBuilder().append(a[0])
                              .append(domain).append(a[1])
                              .append(descriptor).append('}')
                              .toString();
  }
  
 /**
  * Both labels are built at class initialisation through decodeChars and then decodeString, and
  * each result is interned.
  */
 private static final String[] texts = { decodeString(decodeChars("")), decodeString(decodeChars(""))};
 // decoding of the obfuscated string constants
 private static char[] decodeChars(String s) {
 	char[] a = s.toCharArray();
 	// Only a one-character input has its first char XORed with 'I'; an input of any other length
 	// is returned untouched.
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
 		a[0] ^= 'I';
 		return a;
 	}
	
 	private static int key(int index) {
 		// The key cycles every five indices: for example, index 6 gives 6 % 5 = 1 and returns 68.
 		switch (index%5) {
 			case 0 : return 'n';
 			case 1 : return 68;
 			case 2 : return 'D';
 			case 3 : return '(';
 			default : return 'I';
 		}
 	}	  

}
