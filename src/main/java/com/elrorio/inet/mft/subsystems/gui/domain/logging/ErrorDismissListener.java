/*
 * Callback that ErrorNotifier invokes after the user closes its error dialog.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public interface ErrorDismissListener {
    public abstract void onDismissed();
}
