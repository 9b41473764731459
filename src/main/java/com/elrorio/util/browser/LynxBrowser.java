/*
 * CommonBrowser variant whose availability needs two commands to succeed: the inherited
 * verification command and then an extra check command, each required to exit with status 0.
 */
package com.elrorio.util.browser;

public class LynxBrowser extends CommonBrowser
{
    private static final String[] LYNX = new String[]{
            decode(encode("")),
            decode(encode("")),
            decode(encode(""))
    };
    public LynxBrowser()
    {
        // LYNX[2] is the verification command and LYNX[1] the browse pattern, so swapping the
        // indexes swaps their roles.
        super(LYNX[2], LYNX[1]);
    }

    public boolean isAvailable()
    {
        try
        {
            // The && short-circuits, so the extra command runs only if the inherited check passed.
            // Interruption or exec failure returns false.
            return super.isAvailable() && Runtime.getRuntime().exec(LYNX[0]).waitFor() == 0;
        }
        catch (Exception ignore)
        {
            return false;
        }
    }
  /**
   * Changes only a one-character input, XORing it with 0x16.
   */
  private static char[] encode(String str) 
  {
    char[] cs = str.toCharArray();
    if (cs.length == 1)
      cs[0] = (char)(cs[0] ^ 0x16);
    return cs;
  }
    
  // XORs each character with a five-character rotating key
  private static String decode(char[] cs) 
  {
    // The key cycles every five characters; index 6 gives 6 % 5 = 1 and so the 0x5C key.
    for (int i = 0; i < (cs).length; i++) 
    {
      switch (i % 5) 
      {
      case 0: 
        (cs)[i] = (char)(cs[i] ^ 0x7B); 
        break;
      case 1: 
        (cs)[i] = (char)(cs[i] ^ 0x5C); 
        break;
      case 2: 
        (cs)[i] = (char)(cs[i] ^ 0x12); 
        break;
      case 3: 
        (cs)[i] = (char)(cs[i] ^ 0x5E); 
        break;
      default: 
        (cs)[i] = (char)(cs[i] ^ 0x16); 
        break;
      }
    }
    return new String(cs).intern();
  }
  
}
