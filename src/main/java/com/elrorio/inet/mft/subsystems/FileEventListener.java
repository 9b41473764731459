/*
 * Callbacks through which message dialogs report how the user closed them: an error kind
 * dismissed, a confirmation carrying a name, a decline, or a stop.
 */
package com.elrorio.inet.mft.subsystems;

public interface FileEventListener
{
    void onEmptyNameErrorDismissed(MessageDialogs dialogs);
    void onDuplicateNameErrorDismissed(MessageDialogs dialogs);
    void onMissingLogoErrorDismissed(MessageDialogs dialogs);
    void onExceptionDismissed(MessageDialogs dialogs);
    void onConfirmed(MessageDialogs dialogs, String name);
    void onDeclined(MessageDialogs dialogs);
    void onStopped(MessageDialogs dialogs);
}
