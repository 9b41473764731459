/*
 * Event that carries a name string alongside its source; the name is stored as given, even if
 * null.
 */
package com.elrorio;

import java.util.EventObject;

public class NamedEvent extends EventObject {
    String name = null;

    public NamedEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
