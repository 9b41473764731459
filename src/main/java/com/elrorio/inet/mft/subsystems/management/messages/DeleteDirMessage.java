package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Request to remove the directory at path. The recursive flag is passed through to the handler
 * unchanged.
 */
public class DeleteDirMessage implements Message<DeleteDirMessage.Handler> {

    private String path;
    private boolean recursive;

    public DeleteDirMessage(String path, boolean recursive) {
        Assert.notNull(path);
        this.path = path;
        // recursive is not checked, because both boolean values are legal.
        this.recursive = recursive;
    }

    /**
     * path stays null and recursive stays false until they are set.
     */
    public DeleteDirMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        Assert.notNull(path);
        this.path = path;
    }

    public boolean getRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    @Override
    public String toString() {
        return "DeleteDirMessage{" + "path=" + path + ", " + "recursive=" + recursive + '}';
    }

    public static interface Handler extends Message.HandlerBase {
        void handle(DeleteDirMessage message, ManagementConnection connection);
    }
}
