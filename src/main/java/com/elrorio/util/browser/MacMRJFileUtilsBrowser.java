/*
 * Browser gated by a system property prefix and a reflectively loaded class. isAvailable needs
 * both the prefix match and a successful class load. display calls a static method on that class,
 * passing the URL as a String.
 */
package com.elrorio.util.browser;

import com.elrorio.util.reflection.MethodInvoker;

import java.net.URL;

public class MacMRJFileUtilsBrowser implements Browser
{
    private static final String[] MRJ = new String[]{
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode(""))
    };
    public boolean isAvailable()
    {
        // The property must be set. If it is not, getProperty returns null and startsWith throws
        // NullPointerException outside the try.
        String prop = System.getProperty(MRJ[2]);
        if (!prop.startsWith(MRJ[3]))
        {
            return false;
        }

        try
        {
            // Only loads the class; it does not check that the method used by display exists.
            Class.forName(MRJ[0]);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public void display(URL url) throws BrowserException
    {
        try
        {
            Class macUtilClass = Class.forName(MRJ[0]);
            // The explicit String.class parameter type picks the one-argument String overload. The
            // URL is passed in its toString form.
            MethodInvoker.invoke(macUtilClass, MRJ[1], new Class[]{String.class}, new Object[]{url.toString()});
        }
        catch (Exception e)
        {
            throw new BrowserException(e);
        }
    }
  /**
   * Touches only one-character input, XORing it with 0x46.
   */
  private static char[] encode(String str) 
  {
    char[] cs = str.toCharArray();
    if (cs.length == 1)
      cs[0] = (char)(cs[0] ^ 0x46);
    return cs;
  }
    
  // XORs each character with a five-character rotating key
  private static String decode(char[] cs) 
  {
    // Index 8 gives 8 % 5 = 3, so that character is XORed with ']'.
    for (int i = 0; i < (cs).length; i++) 
    {
      switch (i % 5) 
      {
      case 0: 
        (cs)[i] = (char)(cs[i] ^ 0xE); 
        break;
      case 1: 
        (cs)[i] = (char)(cs[i] ^ '_'); 
        break;
      case 2: 
        (cs)[i] = (char)(cs[i] ^ 0x1D); 
        break;
      case 3: 
        (cs)[i] = (char)(cs[i] ^ ']'); 
        break;
      default: 
        (cs)[i] = (char)(cs[i] ^ 'F'); 
        break;
      }
    }
    return new String(cs).intern();
  }
  
}
