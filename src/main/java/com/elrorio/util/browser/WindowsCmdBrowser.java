/*
 * CommonBrowser variant chosen by a system property prefix alone, launching URLs through the
 * inherited browse pattern.
 */
package com.elrorio.util.browser;

public class WindowsCmdBrowser extends CommonBrowser
{
  private static final String[] WCB = new String[] { 
    decode(encode("")), 
    decode(encode("")), 
    decode(encode(""))};

  public WindowsCmdBrowser() {
    // The verification command goes unused because isAvailable is overridden below.
    super(" ", WCB[2]);
  }

  public boolean isAvailable() 
  {
    String prop = System.getProperty(WCB[0]);
    // Availability is a pure prefix test with no process check. The property must be set, or
    // startsWith throws NullPointerException.
    return prop.startsWith(WCB[1]);
  }
  /**
   * Alters only one-character input, XORing it with 0xA.
   */
  private static char[] encode(String str) 
  {
    char[] cs = str.toCharArray();
    if (cs.length == 1)
      cs[0] = (char)(cs[0] ^ 0xA);
    return cs;
  }
    
  // XORs each character with a five-character rotating key
  private static String decode(char[] cs) 
  {
    // Index 1 gives 1 % 5 = 1, so that character is XORed with 'R'.
    for (int i = 0; i < (cs).length; i++) 
    {
      switch (i % 5) 
      {
      case 0: 
        (cs)[i] = (char)(cs[i] ^ 0x1E); 
        break;
      case 1: 
        (cs)[i] = (char)(cs[i] ^ 'R'); 
        break;
      case 2: 
        (cs)[i] = (char)(cs[i] ^ '*'); 
        break;
      case 3: 
        (cs)[i] = (char)(cs[i] ^ 't'); 
        break;
      default: 
        (cs)[i] = (char)(cs[i] ^ 0xA); 
        break;
      }
    }
    return new String(cs).intern();
  }
  
}
