package com.elrorio.inet.mft.subsystems;

public interface FileEventListener
{
    void onCreated(MessageDialogs aFileEvent);
    void onDeleted(MessageDialogs aFileEvent);
    void onModified(MessageDialogs aFileEvent);
    void onRenamed(MessageDialogs aFileEvent);
    void onMoved(MessageDialogs aFileEvent, String sourceDirectory);
    void onStarted(MessageDialogs aFileEvent);
    void onStopped(MessageDialogs aFileEvent);
}
