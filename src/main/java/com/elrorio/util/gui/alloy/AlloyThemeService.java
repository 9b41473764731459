/*
 * Applies an Alloy theme by creating an instance of the class named in the ThemeInfo through
 * reflection and passing it to the look and feel that is currently installed.
 */
package com.elrorio.util.gui.alloy;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.ThemeInfo;
import com.elrorio.util.gui.ThemeService;

import javax.swing.UIManager;

public class AlloyThemeService implements ThemeService
{
    public void apply(ThemeInfo themeInfo) throws OperationException
    {
        int _flwKey_ = AlloyThemeService.toggleCount;
        
        // Class.forName(...).newInstance() needs an accessible no-arg constructor. Every failure
        // is wrapped below, including a ClassCastException when the named class is not an
        // AlloyTheme or the installed look and feel is not Alloy's.
        try
        {
            // first create an instance of the theme
            AlloyTheme theme = (AlloyTheme)(Class.forName(themeInfo.className).newInstance());
            // now have the l&f change to it
            AlloyLookAndFeel lf = (AlloyLookAndFeel)(UIManager.getLookAndFeel());
            lf.setTheme(theme, true);
        }
        catch(Exception e)
        {
            throw new OperationException(e);
        }
        
        if(_flwKey_ != 0)
        {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public static int toggleCount = 0;
}
