/*
 * Browser driven entirely by reflection on a class named in STRINGS. isAvailable calls a static
 * boolean method on that class, obtains an instance through another static method, and asks the
 * instance about an enum constant looked up by name. display obtains the same instance and passes
 * it the URL as a URI. Any failure during probing is reported as unavailable.
 */
package com.elrorio.util.browser;

import com.elrorio.util.reflection.MethodInvoker;

import java.net.URL;

public class DesktopBrowser implements Browser
{
    private static final String[] STRINGS = new String[]{
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode(""))
    };

    public boolean isAvailable()
    {
        try
        {
            // Class lookup fails with an exception, caught below as unavailable, when the named
            // class is not on the classpath.
            Class<?> targetClass = Class.forName(STRINGS[2]);
            Boolean val = (Boolean) MethodInvoker.invoke(targetClass, STRINGS[3]);
            // A null result would throw NullPointerException on unboxing; the catch turns that
            // into false too.
            if (!val)
            {
                return false;
            }
            Object instance = MethodInvoker.invoke(targetClass, STRINGS[0]);
            Class enumClass = Class.forName(STRINGS[4]);
            // Enum.valueOf on a raw Class resolves the constant by name and throws if it is
            // absent, which also yields false.
            val = (Boolean) MethodInvoker.invoke(instance, STRINGS[6],
                    Enum.valueOf(enumClass, STRINGS[5]));
            return val;
        }
        catch (Exception ignore)
        {
            return false;
        }
    }

    public void display(URL url) throws BrowserException
    {
        try
        {
            Class<?> targetClass = Class.forName(STRINGS[2]);
            Object instance = MethodInvoker.invoke(targetClass, STRINGS[0]);
            // url.toURI can throw URISyntaxException for URLs that are not valid URIs; it is
            // wrapped in BrowserException like the reflective errors.
            MethodInvoker.invoke(instance, STRINGS[1], url.toURI());
            return;
        }
        catch (Exception e)
        {
            throw new BrowserException(e);
        }
    }

  /**
   * Alters only one-character input, XORing it with 0x34.
   */
  private static char[] encode(String str) 
  {
    char[] cs = str.toCharArray();
    if (cs.length == 1)
      cs[0] = (char)(cs[0] ^ 0x34);
    return cs;
  }
  
  // XORs each character with a five-character rotating key
  private static String decode(char[] cs) 
  {
    // For index 3, 3 % 5 = 3, so the character is XORed with 0x6B; index 5 returns to the case 0
    // key.
    for (int i = 0; i < (cs).length; i++) 
    {
      switch (i % 5) 
      {
      case 0: 
        (cs)[i] = (char)(cs[i] ^ 0x7D); 
        break;
      case 1: 
        (cs)[i] = (char)(cs[i] ^ 0x6C); 
        break;
      case 2: 
        (cs)[i] = (char)(cs[i] ^ 0x3E); 
        break;
      case 3: 
        (cs)[i] = (char)(cs[i] ^ 0x6B); 
        break;
      default: 
        (cs)[i] = (char)(cs[i] ^ 0x34); 
        break;
      }
    }
    return new String(cs).intern();
  }
  
}
