/*
 * Contract for objects that can reload their displayed state on request.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.failover;

public interface Refreshable {

    void refresh();

}
