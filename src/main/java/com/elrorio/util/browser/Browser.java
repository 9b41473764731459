/*
 * Contract for opening a URL in an external viewer: callers check isAvailable first, and display
 * reports any failure as a BrowserException instead of returning a status.
 */
package com.elrorio.util.browser;

import java.net.URL;

public interface Browser
{
    boolean isAvailable();

    void display(URL url) throws BrowserException;

    /**
     * Fallback that never claims availability and fails every display call, for callers that need
     * a Browser when no real one exists.
     */
    class NullBrowser implements Browser
    {
        public boolean isAvailable()
        {
            return false;
        }

        public void display(URL url) throws BrowserException
        {
            throw new BrowserException();
        }
    }

    /**
     * Nested checked exception, so callers of display must catch it.
     */
    class BrowserException extends Exception
    {
        public BrowserException()
        {
        }

        public BrowserException(String s)
        {
            super(s);
        }

        public BrowserException(String s, Throwable throwable)
        {
            super(s, throwable);
        }

        public BrowserException(Throwable throwable)
        {
            super(throwable);
        }
    }
}
