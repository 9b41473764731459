/*
 * Delivers a domain name and a web theme name to the nested Handler: accept calls handler.handle
 * with itself and the ManagementConnection. The two-argument constructor and both setters pass
 * their values through Assert.notNull; the no-argument constructor assigns nothing, leaving the
 * fields null until they are set.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DeleteWebThemeMessage implements Message<DeleteWebThemeMessage.Handler> {

    private String domainName;
    private String themeName;

    public DeleteWebThemeMessage(String domainName, String themeName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(themeName);
        this.themeName = themeName;
    }

    public DeleteWebThemeMessage() {
        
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

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        Assert.notNull(themeName);
        this.themeName = themeName;
    }

    @Override
    public String toString() {
        // Puts labels[1] before domainName and labels[0] before themeName; both values are quoted
        // and a closing brace ends the text.
        return labels[1] + domainName + '\'' + labels[0] + themeName + '\'' + '}';
    }

    private static final String[] labels = { decodeString(encodeChars("")),
            decodeString(encodeChars("")) };

    /**
     * XORs each char in place with 92, 10, 60, 117 or 60 by index % 5, so indexes 2 and 4 share
     * key 60; index 7 gives 2 and therefore key 60. The result is interned.
     */
    private static final String decodeString(char[] array) {
        int length = array.length;
        for (int index = 0; length > index; index++) {
            int intermediateKey = 0;
            switch (index % 5) {
            case 0:
                intermediateKey = 92;
                break;
            case 1:
                intermediateKey = 10;
                break;
            case 2:
                intermediateKey = 60;
                break;
            case 3:
                intermediateKey = 117;
                break;
            default:
                intermediateKey = 60;
                break;
            }
            array[index] ^= intermediateKey;
        }
        return new String(array).intern();
    }

    /**
     * Only a one-character array is changed, XORed with 60; all others are returned untouched.
     */
    private static final char[] encodeChars(String clearString) {
        char[] array = clearString.toCharArray();
        if (array.length == 1) {
            array[0] ^= 60;
        }
        return array;
    }

    /**
     * The receiver implements this interface; accept is the only call site shown.
     */
    public static interface Handler extends Message.HandlerBase {

        void handle(DeleteWebThemeMessage message, ManagementConnection connection);

    }

}
