/*
 * CommonBrowser variant whose availability comes only from a system property prefix. display still
 * uses the inherited browse pattern.
 */
package com.elrorio.util.browser;

public class SunOSBrowser extends CommonBrowser
{
    private static final String[] SUNOS = new String[]{
            decode(encode("")),
            decode(encode("")),
            decode(encode(""))
    };
    public SunOSBrowser()
    {
        // The single-space verification command is not used by this class's isAvailable, which
        // replaces the command check.
        super(" ", SUNOS[2]);
    }

    public boolean isAvailable()
    {
        String prop = System.getProperty(SUNOS[0]);
        // No process runs here. A matching prefix is enough, and an unset property throws
        // NullPointerException.
        return prop.startsWith(SUNOS[1]);
    }
  /**
   * Only a one-character input changes, XORed with 0x49.
   */
  private static char[] encode(String str) 
  {
    char[] cs = str.toCharArray();
    if (cs.length == 1)
      cs[0] = (char)(cs[0] ^ 0x49);
    return cs;
  }
    
  // XORs each character with a five-character rotating key
  private static String decode(char[] cs) 
  {
    // Index 9 gives 9 % 5 = 4, so the default branch XORs it with 'I'.
    for (int i = 0; i < (cs).length; i++) 
    {
      switch (i % 5) 
      {
      case 0: 
        (cs)[i] = (char)(cs[i] ^ '^'); 
        break;
      case 1: 
        (cs)[i] = (char)(cs[i] ^ '/'); 
        break;
      case 2: 
        (cs)[i] = (char)(cs[i] ^ 0x34); 
        break;
      case 3: 
        (cs)[i] = (char)(cs[i] ^ '_'); 
        break;
      default: 
        (cs)[i] = (char)(cs[i] ^ 'I'); 
        break;
      }
    }
    return new String(cs).intern();
  }
  
}
