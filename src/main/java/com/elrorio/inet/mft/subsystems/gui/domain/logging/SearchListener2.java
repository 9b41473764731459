/*
 * Receives notice that a LogDialog was created, updated or removed; each method is given the
 * dialog concerned.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public interface SearchListener2
{

    public abstract void onCreated(LogDialog dialog);

    public abstract void onUpdated(LogDialog dialog);

    public abstract void onRemoved(LogDialog dialog);
}
