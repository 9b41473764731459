/*
 * A callback interface for outcomes of NotificationDialogs: dismissal of empty-name,
 * duplicate-name, empty-host and test-success messages, confirmation carrying a name, decline, and
 * disable.
 */
package com.elrorio.inet.mft.subsystems;

public interface SubsystemListener {
    
    void onEmptyNameErrorDismissed(NotificationDialogs dialogs);

    void onDuplicateNameErrorDismissed(NotificationDialogs dialogs);

    void onEmptyHostErrorDismissed(NotificationDialogs dialogs);

    void onConfirmed(NotificationDialogs dialogs, String name);

    void onDeclined(NotificationDialogs dialogs);

    void onDisabled(NotificationDialogs dialogs);

    void onTestSuccessDismissed(NotificationDialogs dialogs);
}
