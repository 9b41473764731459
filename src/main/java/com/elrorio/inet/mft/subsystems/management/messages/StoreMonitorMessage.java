/*
 * Pairs a domain name with a DirectoryMonitor and hands itself through accept to a
 * StoreMonitorMessage.Handler together with a caller-supplied ManagementConnection. Both the
 * two-argument constructor and the setters reject null through Assert.notNull, and the no-argument
 * constructor leaves both fields null. toString joins the two values with labels that the private
 * static helpers compute once at class initialisation.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StoreMonitorMessage implements Message<StoreMonitorMessage.Handler> {

    private String domainName;
    private DirectoryMonitor monitor;

    /**
     * Creates a new {@link StoreMonitorMessage}.
     *
     * @param domainName domainName
     * @param monitor    monitor
     */
    public StoreMonitorMessage(String domainName, DirectoryMonitor monitor) {
        // Each check runs just before its assignment, so the domain name is stored before the
        // monitor is checked.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    /**
     * The getters return null until setDomainName and setMonitor have been called.
     */
    public StoreMonitorMessage() {
    }

    /**
     * The handler receives this concrete type along with the connection.
     */
    public void accept(StoreMonitorMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    public void setMonitor(DirectoryMonitor monitor) {
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    @Override
    public String toString() {
        // The output order is labels[1], the domain name, a quote, labels[0], the monitor and a
        // closing brace.
        return labels[1] +
                domainName +
                '\'' +
                labels[0] +
                monitor +
                '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(StoreMonitorMessage message, ManagementConnection connection);
    }

    /**
     * Evaluated once during static initialisation, before any toString call.
     */
    private static final String[] labels = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // A single-character source is XORed with '\r', which is the same value as decodeString's
        // key at index 4; longer sources pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= '\r';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed with the key for index % 5; for example, index 13 gives 13 % 5 =
        // 3, which selects key 12. Running the method twice restores the input.
        for (int i = 0, l = chars.length; l > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] =  (char) (chars[i] ^ key);
        }
        // Returns the interned String for these characters.
        return new String(chars).intern();
    }

}
