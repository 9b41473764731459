/*
 * Holds a required name and a Domain slot for a DomainRequestHandler. The domain starts null and
 * is set only through setDomain, which rejects null with Assert.notNull. accept hands the request
 * to handleDomainRequest and always reports true, and a request left unhandled throws
 * RequestNotHandledException. toString joins the name and the current domain between two static
 * labels.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class DomainRequest2 
  implements Request<DomainRequestHandler> {
  
  private final String name;
  
  /**
   * This is the only non-final field, so getDomain returns null until setDomain has run.
   */
  private Domain   domain;
  
  public DomainRequest2(String name) {
    Assert.notNull(name);
    this.name = name;
  }

  public boolean accept(DomainRequestHandler handler, EventContext cxt) 
   throws RequestException {
    handler.handleDomainRequest(this, cxt);
    return true;
  }
  
  public void onNotHandled() throws RequestException{
    throw new RequestNotHandledException(this);
  }

  public String getName() {
    return name;
  }

  public Domain getDomain() {
    return domain;
  }

  public void setDomain(Domain domain) {
    Assert.notNull(domain);
    this.domain = domain;
  }
  
  public String toString() {
    String[] a = texts;
    // The labels are used out of array order: texts[1] comes before the name and texts[0] before
    // the domain. A domain that is still unset prints as "null".
    return new StringBuilder().append(a[1])
                              .append(name)
                              .append('\'').append(a[0])
                              .append(domain).append('}')
                              .toString();
  }
  
  private static final String[] texts = { decodeString(decodeChars("")), decodeString(decodeChars(""))};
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
  			// Each char is XORed with key(i). Applying the same key a second time restores the
  			// char, because XOR is its own inverse.
  			a[i] = (char)(a[i] ^ key(i));
  		}
  		return new String(a).intern();
  	    }  

  	private static char[] decodeCharsImpl(char[] a) {
  		a[0] ^= 'J';
  		return a;
  	}
	
  	private static int key(int index) {
  		switch (index%5) {
  			case 0 : return 14;
  			case 1 : return 97;
  			case 2 : return '[';
  			case 3 : return '/';
  			default : return 'J';
  		}
  	}	  

}
