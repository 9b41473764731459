/*
 * Callback interface through which a ConfigDialog reports being accepted or cancelled.
 */
package com.elrorio.inet.mft.subsystems;

public interface DialogListener2 {

    void onAccepted(ConfigDialog callback);

    void onCancelled(ConfigDialog callback);
}
