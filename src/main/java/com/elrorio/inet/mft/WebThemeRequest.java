/*
 * Names a web theme and collects a WebTheme back from a WebThemeRequestHandler through setTheme.
 * accept reports true after the handler returns. toString combines the name and the theme with two
 * labels that are XOR-decoded once, at class load.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class WebThemeRequest implements Request<WebThemeRequestHandler> {

    private final String name;
    /**
     * Null until a handler calls setTheme, so toString prints "null" for the theme until then.
     */
    private WebTheme theme;
    
    private static final String[] strings = {xorDecode(toXorChars("")),
                                          xorDecode(toXorChars(""))};

    
    public WebThemeRequest(String name) {

        Assert.notNull(name);
        this.name = name;
    }


    public boolean accept(WebThemeRequestHandler handler, EventContext context) throws RequestException {

        handler.handle(this, context);

        return true;
    }


    public void onNotHandled() throws RequestException {

        throw new RequestNotHandledException(this);
    }


    public String getName() {

        return name;
    }


    public WebTheme getTheme() {

        return theme;
    }


    public void setTheme(WebTheme theme) {

        Assert.notNull(theme);
        this.theme = theme;
    }


    @Override
    public String toString() {

        // strings[0] goes before the name and strings[1] before the theme, matching the array
        // order.
        return strings[0] + name + '\'' + strings[1] + theme + '}';
    }
    
    
    // Single-character strings get an extra XOR before decoding
    private static char[] toXorChars(String text) {
        
    // A one-character string is XORed here with the position 4 key, and then with the position 0
    // key in xorDecode.
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
        chars[0] ^= '\26';
    }
    return chars;
    }
   
    // XORs each character with a key cycling over five values
    private static String xorDecode(char[] chars) {
        
    char[] result = chars;
    for (int i = 0, length = chars.length; i < length; i++) {
        
            int key;
            // The key repeats every five characters: position 2 gives 2 % 5 = 2, so it uses case
            // 2, and position 7 lands on the same key.
            switch(i % 5) {
                case 0:
                    key = 'b';
                    break;
                  
                case 1:
                    key = 'm';
                    break;
                  
                case 2:
                    key = 'P';
                    break;
                  
                case 3:
                    key = 'V';
                    break;
                  
                default:
                    key = '\26';
            }
            result[i] ^= key ;
        }
        return new String(result).intern();
    }

 

}
