/*
 * Receives the key provider controller's outcome: the provider built on accept, or a cancel
 * notice.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.KeyProvider;

public interface KeyProviderListener {
    void onKeyProviderSelected(KeyProviderController keyProviderController, KeyProvider keyProvider);

    void cancel(KeyProviderController keyProviderController);
}
