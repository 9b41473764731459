/*
 * CommonBrowser variant whose availability is a system property prefix test. It launches through
 * the inherited browse pattern WDB[2].
 */
package com.elrorio.util.browser;

public class WindowsDllBrowser extends CommonBrowser
{
  private static final String[] WDB = new String[] { 
    decode(encode("")), 
    decode(encode("")), 
    decode(encode(""))};

  public WindowsDllBrowser() {
    // The single-space verification command has no effect, since isAvailable does not call the
    // inherited check.
    super(" ", WDB[2]);
  }

  public boolean isAvailable() 
  {
    String prop = System.getProperty(WDB[1]);
    // Here index 1 names the property and index 0 the prefix, the reverse of WindowsCmdBrowser. An
    // unset property throws NullPointerException.
    return prop.startsWith(WDB[0]);
  }
  /**
   * Only one-character input is changed, XORed with 0x6C.
   */
  private static char[] encode(String str) 
  {
    char[] cs = str.toCharArray();
    if (cs.length == 1)
      cs[0] = (char)(cs[0] ^ 0x6C);
    return cs;
  }
    
  // XORs each character with a five-character rotating key
  private static String decode(char[] cs) 
  {
    // Index 5 wraps to 5 % 5 = 0, so that character is XORed with 0x19.
    for (int i = 0; i < (cs).length; i++) 
    {
      switch (i % 5) 
      {
      case 0: 
        (cs)[i] = (char)(cs[i] ^ 0x19); 
        break;
      case 1: 
        (cs)[i] = (char)(cs[i] ^ 'P'); 
        break;
      case 2: 
        (cs)[i] = (char)(cs[i] ^ 0x12); 
        break;
      case 3: 
        (cs)[i] = (char)(cs[i] ^ 'L'); 
        break;
      default: 
        (cs)[i] = (char)(cs[i] ^ 'l'); 
        break;
      }
    }
    return new String(cs).intern();
  }
  
}
