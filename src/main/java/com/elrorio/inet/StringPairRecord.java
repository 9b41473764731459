package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Console command naming a remote file (name) and a local file (label).
 */
public class StringPairRecord implements VisitableMessage<ClientListener> {

    public final String name;
    public final String label;

    /**
     * Rejects a null name or label before storing it.
     */
    public StringPairRecord(String name, String label) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(label);
        this.label = label;
    }

    /**
     * Routes to the listener's handle overload for this type.
     */
    public void accept(ClientListener listener) {
        listener.handle(this);
    }
}
