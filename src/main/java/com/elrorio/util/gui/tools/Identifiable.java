package com.elrorio.util.gui.tools;

/**
 * Implemented by objects that can be told apart by a string id.
 */
public interface Identifiable {
    String getId();
}
