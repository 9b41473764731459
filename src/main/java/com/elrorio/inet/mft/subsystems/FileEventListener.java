package com.elrorio.inet.mft.subsystems;

public interface FileEventListener
{
    void onCreated(MessageDialogs dialogs);
    void onDeleted(MessageDialogs dialogs);
    void onModified(MessageDialogs dialogs);
    void onRenamed(MessageDialogs dialogs);
    void onMoved(MessageDialogs dialogs, String name);
    void onStarted(MessageDialogs dialogs);
    void onStopped(MessageDialogs dialogs);
}
