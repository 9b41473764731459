package com.elrorio.inet;

import java.util.EventObject;

/**
 * An event which carries a name.
 */
public class NameEvent extends EventObject {

    private String name;

    /**
     * Constructs a NameEvent object.
     *
     * @param src  The object on which the Event initially occurred.
     * @param name the name carried by this event.
     */
    public NameEvent(Object src, String name) {
        super(src);
        this.name = name;
    }

    /**
     * Returns the name.
     *
     * @return the name carried by this event.
     */
    public String getName() {
        return name;
    }
}
