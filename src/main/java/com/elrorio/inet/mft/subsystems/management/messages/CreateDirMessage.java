package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

/**
 * Management message asking for a directory at the given path. The path is passed on unchanged.
 */
public class CreateDirMessage implements Message<CreateDirMessage.Handler> {

    private String path;

    public CreateDirMessage(String path) {
        Assert.notNull(path);
        this.path = path;
    }

    /**
     * Leaves path null until setPath is called.
     */
    public CreateDirMessage() {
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

    @Override
    public String toString() {
        return "CreateDirMessage{" + "path=" + path + '}';
    }

    /**
     * Implemented by the receiver of this message and called from accept.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(CreateDirMessage message, ManagementConnection connection);
    }
}
