/*
 * CommonBrowser variant that adds a system property prefix check in front of the inherited command
 * check.
 */
package com.elrorio.util.browser;

public class MacOpenBrowser extends CommonBrowser
{
  private static final String[] OPEN = { 
    decode(encode("")), 
    decode(encode("")), 
    decode(encode("")),
    decode(encode(""))
     };

  public MacOpenBrowser() 
  {
    // OPEN[1] is the verification command and OPEN[0] the browse pattern.
    super(OPEN[1], OPEN[0]);
  }

  public boolean isAvailable()
  {
    String prop = System.getProperty(OPEN[2]);
    // Short-circuit order means the verification process starts only when the prefix matches. An
    // unset property gives null and throws NullPointerException.
    return (prop.startsWith(OPEN[3])) && (super.isAvailable());
  }
  
  /**
   * Changes only one-character input, XORing it with 0xD.
   */
  private static char[] encode(String str) 
  {
    char[] cs = str.toCharArray();
    if (cs.length == 1)
      cs[0] = (char)(cs[0] ^ 0xD);
    return cs;
  }
    
  // XORs each character with a five-character rotating key
  private static String decode(char[] cs) 
  {
    // For index 2, 2 % 5 = 2, so the character is XORed with '3'.
    for (int i = 0; i < (cs).length; i++) 
    {
      switch (i % 5) 
      {
      case 0: 
        (cs)[i] = (char)(cs[i] ^ 0x1); 
        break;
      case 1: 
        (cs)[i] = (char)(cs[i] ^ 0x6); 
        break;
      case 2: 
        (cs)[i] = (char)(cs[i] ^ '3'); 
        break;
      case 3: 
        (cs)[i] = (char)(cs[i] ^ 'i'); 
        break;
      default: 
        (cs)[i] = (char)(cs[i] ^ 0xD); 
        break;
      }
    }
    return new String(cs).intern();
  }
  
}
