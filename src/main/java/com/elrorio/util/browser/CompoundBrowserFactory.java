/*
 * Picks a browser by probing candidates in order. defaultFactory builds a fixed list, beginning
 * with the reflective and OS-specific browsers, then several CommonBrowser command pairs, and
 * ending with LynxBrowser. create asks each candidate's isAvailable and returns the first that
 * answers true. CommonBrowser.toggleFlag is read as shared static state: it limits create to the
 * first candidate and, in defaultFactory, toggles AbstractEvent.flipped.
 */
package com.elrorio.util.browser;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;

import java.util.Collection;

public class CompoundBrowserFactory implements BrowserFactory
{
    private final Collection<Browser> browsers;

    public static CompoundBrowserFactory defaultFactory()
    {
        boolean toggleFlag = CommonBrowser.toggleFlag;
        // Order is priority, since create returns the first available entry. Each CommonBrowser
        // gets a verification command and a browse command by STRINGS index, so the index pairs
        // must stay matched.
        CompoundBrowserFactory factory = new CompoundBrowserFactory(
                new DesktopBrowser(),
                new WindowsCmdBrowser(),
                new SunOSBrowser(),
                new MacOpenBrowser(),
                new MacMRJFileUtilsBrowser(),
                new MacNSWorkspaceBrowser(),
                new CommonBrowser(STRINGS[8], STRINGS[2]),
                new CommonBrowser(STRINGS[7], STRINGS[5]),
                new CommonBrowser(STRINGS[9], STRINGS[11]),
                new CommonBrowser(STRINGS[3], STRINGS[0]),
                new CommonBrowser(STRINGS[10], STRINGS[1]),
                new CommonBrowser(STRINGS[4], STRINGS[6]),
                new LynxBrowser()
        );
        // Each call to defaultFactory with toggleFlag set inverts AbstractEvent.flipped again, so
        // two calls restore the first value.
        if (toggleFlag)
        {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return factory;
    }

    public CompoundBrowserFactory(Browser... browsers)
    {
        // Argument order is kept as the probe order create walks.
        this.browsers = CollectionTools.list(browsers);
    }

    public Browser create() throws CreationException 
    {
        boolean toggleFlag = CommonBrowser.toggleFlag;
        // Each isAvailable may start a process or load a class, so later entries cost more to
        // reach.
        for (Browser pBrowser : browsers) {
          if (pBrowser.isAvailable()) {
            return pBrowser;
          }
          // With toggleFlag set, only the first candidate is checked; if it is unavailable, create
          // fails at once.
          if (toggleFlag) {
            break;
          }
        }
        // Reached both when no candidate is available and when the toggleFlag break stops the loop
        // early.
        throw new BrowserFactory.CreationException(STRINGS[12]);
    }

    /**
     * Built once at class load by passing each literal through encode then decode. Entries are
     * read only by position, in defaultFactory and create.
     */
    private static final String[] STRINGS = new String[]{
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
    };
    
    /**
     * Only a one-character input is changed, XORed with 0x21. Empty or longer inputs come back as
     * their plain character arrays.
     */
    private static char[] encode(String str) 
  {
    char[] cs = str.toCharArray();
    if (cs.length == 1)
      cs[0] = (char)(cs[0] ^ 0x21);
    return cs;
  }
    
  // XORs each character with a five-character rotating key
  private static String decode(char[] cs) 
  {
    // The key for each character depends on i % 5. For example, index 7 gives 7 % 5 = 2, so that
    // character is XORed with 0x29. The array is changed in place.
    for (int i = 0; i < (cs).length; i++) 
    {
      switch (i % 5) 
      {
      case 0: 
        (cs)[i] = (char)(cs[i] ^ 0x44); 
        break;
      case 1: 
        (cs)[i] = (char)(cs[i] ^ 0x4); 
        break;
      case 2: 
        (cs)[i] = (char)(cs[i] ^ 0x29); 
        break;
      case 3: 
        (cs)[i] = (char)(cs[i] ^ 0x7B); 
        break;
      default: 
        (cs)[i] = (char)(cs[i] ^ 0x21); 
        break;
      }
    }
    // Interning makes equal results share one String instance.
    return new String(cs).intern();
  }
  
}
