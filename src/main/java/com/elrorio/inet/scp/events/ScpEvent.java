/*
 * Base for SCP events: each keeps the non-null Scp that raised it and hands itself to a listener
 * through accept, which subclasses implement.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Assert;

public abstract class ScpEvent {

    private Scp source;

    protected ScpEvent(Scp source) {
        Assert.notNull(source);
        this.source = source;
    }

    public Scp getSource() {
        return source;
    }

    public abstract void accept(ScpEventListener listener);

    public static boolean toggleState = false;
}
