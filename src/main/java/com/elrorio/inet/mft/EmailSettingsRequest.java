/*
 * Holds an EmailServiceConfiguration and a Properties set for an EmailSettingsRequestHandler. Both
 * fields start null and are assigned only by configure, which checks each one with Assert.notNull.
 * accept calls visitEmailSettingsRequest and always reports true, and it declares no checked
 * exception. A request left unhandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Properties;

public class EmailSettingsRequest 
  implements Request<EmailSettingsRequestHandler> {
  
  /**
   * Null until configure runs; the same holds for properties below.
   */
  private EmailServiceConfiguration configuration;
  
  private Properties properties;
  
  public boolean accept(EmailSettingsRequestHandler handler, EventContext cxt) {
    handler.visitEmailSettingsRequest(this, cxt);
    return true;
  }

  public void onNotHandled() throws RequestException {
    throw new RequestNotHandledException(this);
  }

  public EmailServiceConfiguration getConfiguration() {
    return configuration;
  }

  public Properties getProperties() {
    return properties;
  }
  
  /**
   * Checks and assigns the two values in sequence, configuration first and then properties.
   */
  public void configure(EmailServiceConfiguration configuration, Properties properties) {
    Assert.notNull(configuration);
    this.configuration = configuration;
    Assert.notNull(properties);
    this.properties = properties;
  }
  
  public String toString() {
    String[] a = texts;
    // Prints texts[1], the configuration, texts[0] and the properties. Both values print as "null"
    // until configure has run.
    return new StringBuilder().append(a[1])
                              .append(configuration).append(a[0])
                              .append(properties).append('}')
                              .toString();
  }
  
 private static final String[] texts =  { decodeString(decodeChars("")), decodeString(decodeChars(""))};
 // decoding of the obfuscated string constants
 private static char[] decodeChars(String s) {
 	char[] a = s.toCharArray();
 	// A one-character input gets an extra XOR with 23 on its first char; an input of any other
 	// length is returned as is.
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
 		a[0] ^= 23;
 		return a;
 	}
	
 	private static int key(int index) {
 		// For example, index 8 gives 8 % 5 = 3, so key returns 5.
 		switch (index%5) {
 			case 0 : return '/';
 			case 1 : return 7;
 			case 2 : return 31;
 			case 3 : return 5;
 			default : return 23;
 		}
 	}	 

}
