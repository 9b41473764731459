/*
 * Starts a trigger run by name and reports its outcome to the given TriggerRunListener.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

public interface TriggerRunner {

    void execute(TriggerRunListener listener, String triggerName, String namespace);

}
