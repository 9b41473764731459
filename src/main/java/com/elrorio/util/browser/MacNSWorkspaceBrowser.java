/*
 * Browser gated by a system property prefix and by loading a class either from the default
 * classpath or from a fixed file location. display gets an instance through a static method on
 * that class and passes it the URL. After a successful display, it may invert
 * CommonBrowser.toggleFlag, depending on AbstractEvent.flipped.
 */
package com.elrorio.util.browser;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.reflection.MethodInvoker;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

public class MacNSWorkspaceBrowser implements Browser
{
  private static final String[] NSW = new String[] { 
	  decode(encode("")), 
	  decode(encode("")), 
	  decode(encode("")), 
	  decode(encode("")), 
	  decode(encode("")), 
	  decode(encode(""))};

  public boolean isAvailable() 
  {
    // The property must be set; a null value makes startsWith throw NullPointerException before
    // the try.
    String prop = System.getProperty(NSW[4]);
    if (!prop.startsWith(NSW[5])) {
      return false;
    }
    try 
    {
      loadNSWorkspaceClass();
      return true;
    }
    catch (Exception e) 
    {
    }
    return false;
  }

  public void display(URL url) throws BrowserException
  {
	// Captured before the call so that the later update is based on the value at entry.
	boolean toggleFlag = CommonBrowser.toggleFlag;
    try
    {
      Class<?> nsWorkspaceClass = loadNSWorkspaceClass();
      Object nsWorkspace = MethodInvoker.invoke(nsWorkspaceClass, NSW[0]);
      MethodInvoker.invoke(nsWorkspace, NSW[1], new Class[] { URL.class }, new Object[] { url });
    }
    catch (Exception e) {
      // Failure exits here, so the toggleFlag update below runs only after a successful display.
      throw new BrowserException(e);
    }
	// When flipped is set, toggleFlag becomes the inverse of its value at entry. When flipped is
	// clear, toggleFlag is left alone.
	if (AbstractEvent.flipped) {
		CommonBrowser.toggleFlag = !toggleFlag;
	}
  }
  
  /**
   * Tries the default class loader first and falls back to a URLClassLoader rooted at NSW[3], so
   * isAvailable and display both find the class the same way.
   */
  private Class<?> loadNSWorkspaceClass() throws Exception {
    try {
      return Class.forName(NSW[2]);
    } catch (Exception e) {
      // A new loader is built on every fallback call, so the class is loaded again each time
      // rather than cached.
      URLClassLoader loader = new URLClassLoader(new URL[] { 
        new File(NSW[3]).toURI().toURL() });
      return Class.forName(NSW[2], true, loader);
    }
  }
    
  /**
   * Only one-character input changes, XORed with 0x7.
   */
  private static char[] encode(String str) 
  {
    char[] cs = str.toCharArray();
    if (cs.length == 1)
      cs[0] = (char)(cs[0] ^ 0x7);
    return cs;
  }
  
  // XORs each character with a five-character rotating key
  private static String decode(char[] cs) 
  {
    // Index 4 gives 4 % 5 = 4, so the default branch applies the 0x7 key.
    for (int i = 0; i < (cs).length; i++) 
    {
      switch (i % 5) 
      {
      case 0: 
        (cs)[i] = (char)(cs[i] ^ 0x16); 
        break;
      case 1: 
        (cs)[i] = (char)(cs[i] ^ 'M'); 
        break;
      case 2: 
        (cs)[i] = (char)(cs[i] ^ '~'); 
        break;
      case 3: 
        (cs)[i] = (char)(cs[i] ^ 's'); 
        break;
      default: 
        (cs)[i] = (char)(cs[i] ^ 0x7); 
        break;
      }
    }
    return new String(cs).intern();
  }
  
}
