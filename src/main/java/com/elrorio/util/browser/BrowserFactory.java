/*
 * Contract for producing a usable Browser, with CreationException signalling that none could be
 * made.
 */
package com.elrorio.util.browser;

public interface BrowserFactory
{
    /**
     * Throws instead of returning null when no browser fits.
     */
    Browser create() throws CreationException;

    class CreationException extends Exception
    {
        public CreationException()
        {
        }

        public CreationException(String s)
        {
            super(s);
        }

        public CreationException(String s, Throwable throwable)
        {
            super(s, throwable);
        }

        public CreationException(Throwable throwable)
        {
            super(throwable);
        }
    }
}
