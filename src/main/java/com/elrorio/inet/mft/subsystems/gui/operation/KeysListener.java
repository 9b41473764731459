/*
 * Callbacks through which a KeysTask returns loaded Keys or reports a cancelled load.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.Keys;

public interface KeysListener {

    public void onKeysLoaded(KeysTask task, Keys keys);

    public void onKeysCancelled(KeysTask task);


}
