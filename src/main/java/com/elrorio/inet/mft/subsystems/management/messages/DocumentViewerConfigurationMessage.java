/*
 * Wraps one DocumentViewerConfiguration for delivery to the nested Handler: accept calls
 * handler.handle(this, connection). The constructor and setConfiguration run Assert.notNull and
 * keep the same object reference, while the no-argument constructor leaves the field null until
 * the setter runs.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DocumentViewerConfigurationMessage implements Message<DocumentViewerConfigurationMessage.Handler> {

    private DocumentViewerConfiguration configuration;

    public DocumentViewerConfigurationMessage(DocumentViewerConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public DocumentViewerConfigurationMessage() {
        
    }

    /**
     * Gives the handler the concrete message type without a cast.
     */
    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public DocumentViewerConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(DocumentViewerConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    @Override
    public String toString() {
        // The configuration is rendered by its own toString, unquoted, between the label and a
        // closing brace.
        return label + configuration + '}';
    }

    /**
     * Computed once, when the class initialises.
     */
    private static final String label = decodeString(encodeChars(""));

    /**
     * XORs char i in place with 26, 86, 23, 81 or 69 for i % 5 of 0 to 4 (for i = 6 that is 86),
     * then returns the interned string.
     */
    private static final String decodeString(char[] array) {
        int length = array.length;
        for (int index = 0; length > index; index++) {
            int intermediateKey = 0;
            switch (index % 5) {
            case 0:
                intermediateKey = 26;
                break;
            case 1:
                intermediateKey = 86;
                break;
            case 2:
                intermediateKey = 23;
                break;
            case 3:
                intermediateKey = 81;
                break;
            default:
                intermediateKey = 69;
                break;
            }
            array[index] ^= intermediateKey;
        }
        return new String(array).intern();
    }

    /**
     * Alters only a one-char array, XORing it with 69; arrays of other lengths pass through
     * unchanged.
     */
    private static final char[] encodeChars(String clearString) {
        char[] array = clearString.toCharArray();
        if (array.length == 1) {
            array[0] ^= 69;
        }
        return array;
    }

    public static interface Handler extends Message.HandlerBase {

        void handle(DocumentViewerConfigurationMessage message, ManagementConnection connection);

    }

}
