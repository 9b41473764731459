/*
 * Browser driven by two command lines. isAvailable runs the verification command and trusts its
 * exit status, and display fills the URL into the browse command pattern and launches it.
 */
package com.elrorio.util.browser;

import com.elrorio.util.Assert;

import java.net.URL;
import java.text.MessageFormat;

public class CommonBrowser implements Browser
{
    private final String verificationCommand;
    private final String browseCommand;
    public static boolean toggleFlag;

    public CommonBrowser(String verificationCommand, String browseCommand)
    {
        Assert.isValidString(verificationCommand);
        this.verificationCommand = verificationCommand;
        Assert.isValidString(browseCommand);
        this.browseCommand = browseCommand;
    }

    public boolean isAvailable()
    {
        try
        {
            // Waits for the check process; exit status 0 means available, and any nonzero status
            // or exec failure gives false.
            return Runtime.getRuntime().exec(verificationCommand).waitFor() == 0;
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
            // The browse command is a MessageFormat pattern; with a pattern like "view {0}", the
            // URL replaces {0}.
            MessageFormat format = new MessageFormat(browseCommand);
            String cmd = format.format(new Object[]{url});
            // The launched process is not waited on, so display returns as soon as the command
            // starts, not when the page is shown.
            Runtime.getRuntime().exec(cmd);
            return;
        }
        catch (Exception e)
        {
            throw new BrowserException(e);
        }
    }
}
