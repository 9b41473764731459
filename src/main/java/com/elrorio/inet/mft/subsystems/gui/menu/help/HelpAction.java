/*
 * Opens a fixed URL in a Browser when its menu entry is selected. Both collaborators are checked
 * for null and stored at construction. The constructor also flips AbstractEvent.flag whenever
 * HelpMenuItem.counter is non-zero.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.help;

import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;
import com.elrorio.util.Assert;
import com.elrorio.util.browser.Browser;
import com.elrorio.util.event.AbstractEvent;

import java.net.URL;

public class HelpAction
    implements SelectionListener
{

    private final Browser browser;
    private final URL url;

    public HelpAction(Browser browser, URL url)
    {
        int counter = HelpMenuItem.counter;
        Assert.notNull(browser);
        this.browser = browser;
        Assert.notNull(url);
        this.url = url;
        // The counter was read before the null checks, so a failed assertion leaves the flag
        // unchanged.
        if(counter != 0)
            AbstractEvent.flag = !AbstractEvent.flag;
    }

    public void handle(MenuEntry eventSource)
    {
        try
        {
            // Any exception from display is caught and dropped, so handle always returns normally.
            browser.display(url);
        }
        catch(Exception e) { }
    }
}
