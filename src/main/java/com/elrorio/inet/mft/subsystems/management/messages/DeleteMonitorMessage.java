/*
 * Carries a domain name and a monitor name to the nested Handler: accept calls handler.handle with
 * this message and the ManagementConnection, so the handler gets the concrete type without a cast.
 * The two-argument constructor and both setters pass each value through Assert.notNull before
 * assigning it, while the no-argument constructor sets nothing.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DeleteMonitorMessage implements Message<DeleteMonitorMessage.Handler> {

    private String domainName;
    private String monitorName;

    public DeleteMonitorMessage(String domainName, String monitorName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    /**
     * Both fields stay null here, so the getters return null until the setters run.
     */
    public DeleteMonitorMessage() {
        
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public void setMonitorName(String monitorName) {
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    @Override
    public String toString() {
        // Builds labels[0], domainName, a quote, labels[1], monitorName, a quote and a closing
        // brace; a null field prints as null.
        return labels[0] + domainName + '\'' + labels[1] + monitorName + '\'' + '}';
    }

    /**
     * Built once at class initialisation, before any toString call.
     */
    private static final String[] labels = { decodeString(encodeChars("")),
            decodeString(encodeChars("")) };

    /**
     * The key cycles through 40, 35, 22, 62 and 68 by index % 5; index 3 uses 62, and index 8
     * gives 8 % 5 = 3, so 62 again. Chars are XORed in place and the resulting string is interned.
     */
    private static final String decodeString(char[] array) {
        int length = array.length;
        for (int index = 0; length > index; index++) {
            int intermediateKey = 0;
            switch (index % 5) {
            case 0:
                intermediateKey = 40;
                break;
            case 1:
                intermediateKey = 35;
                break;
            case 2:
                intermediateKey = 22;
                break;
            case 3:
                intermediateKey = 62;
                break;
            default:
                intermediateKey = 68;
                break;
            }
            array[index] ^= intermediateKey;
        }
        return new String(array).intern();
    }

    private static final char[] encodeChars(String clearString) {
        char[] array = clearString.toCharArray();
        if (array.length == 1) {
            array[0] ^= 68;
        }
        return array;
    }

    public static interface Handler extends Message.HandlerBase {

        void handle(DeleteMonitorMessage message, ManagementConnection connection);

    }

}
