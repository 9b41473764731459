/*
 * Static hook for posting work to the UI thread. setProvider must be called before post, because
 * provider starts out null.
 */
package com.elrorio.util.gui.background;

import com.elrorio.util.Assert;

public class EDT
{
    public static Provider getProvider()
    {
        return provider;
    }

    /**
     * Rejects null, so once a provider is set it can only be replaced, never cleared.
     */
    public static void setProvider(Provider provider)
    {
        Assert.notNull(provider);
        EDT.provider = provider;
    }

    public static void post(Runnable runnable)
    {
        provider.post(runnable);
    }

    private static Provider provider;

    public static interface Provider
    {
        void post(Runnable runnable);
    }
}
