/*
 * Declares a single close operation that implementing types supply.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.triggers;

public interface Dismissable {

    public abstract void close();

}
