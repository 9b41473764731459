package com.elrorio.inet.mft.subsystems;

public interface SubsystemListener {
    
    void onAdded(NotificationDialogs dialogs);

    void onRemoved(NotificationDialogs dialogs);

    void onUpdated(NotificationDialogs dialogs);

    void onRenamed(NotificationDialogs dialogs, String name);

    void onEnabled(NotificationDialogs dialogs);

    void onDisabled(NotificationDialogs dialogs);

    void onError(NotificationDialogs dialogs);
}
