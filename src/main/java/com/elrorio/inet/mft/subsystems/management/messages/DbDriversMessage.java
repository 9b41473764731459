package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Arrays;

/**
 * Management message carrying driver names as plain strings.
 */
public class DbDriversMessage implements Message<DbDriversMessage.Handler> {

    private String[] drivers;

    /**
     * The array is kept by reference, not copied. An empty array is allowed.
     */
    public DbDriversMessage(String[] drivers) {
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    /**
     * Leaves drivers null until setDrivers is called.
     */
    public DbDriversMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String[] getDrivers() {
        return drivers;
    }

    public void setDrivers(String[] drivers) {
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    @Override
    public String toString() {
        return "DbDriversMessage{" + "drivers=" + Arrays.toString(drivers) + '}';
    }

    /**
     * Implemented by the receiver of this message and called from accept.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(DbDriversMessage message, ManagementConnection connection);
    }
}
