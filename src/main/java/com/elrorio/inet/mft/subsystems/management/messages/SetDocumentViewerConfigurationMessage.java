package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class SetDocumentViewerConfigurationMessage implements Message<SetDocumentViewerConfigurationMessage.Handler> {

    /**
     * Null only when the no-argument constructor was used and setConfiguration has not yet run.
     */
    private DocumentViewerConfiguration configuration;

    public SetDocumentViewerConfigurationMessage(DocumentViewerConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public SetDocumentViewerConfigurationMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public DocumentViewerConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(DocumentViewerConfiguration configuration) {
        // The check runs before the assignment, so the field keeps its old value if the check
        // stops the call.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public String toString() {
        return prefix + configuration + '}';
    }

    private static char[] toCharArrayPadded(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x55);
        return chars;
    }

    private static String decodeXor(char chars[]) {
        int i = chars.length;
        char decoded[] = chars;
        for(int j = 0; i > j; j++) {
            char c = decoded[j];
            // Keys repeat every five positions: indices 0, 5 and 10 all use the case 0 key, and
            // indices 4, 9 and 14 use the default case.
            switch(j % 5) {
            case 0:
                c = (char)(c ^ 0x72);
                break;

            case 1:
                c = (char)(c ^ 0x26);
                break;

            case 2:
                c = (char)(c ^ 0x60);
                break;

            case 3:
                c = (char)(c ^ 0x36);
                break;

            default:
                c = (char)(c ^ 0x55);
                break;
            }
            decoded[j] = c;
        }

        return (new String(decoded)).intern();
    }

    private static final String prefix;

    static  {
        prefix = decodeXor(toCharArrayPadded(""));
    }

    public static interface Handler extends com.elrorio.inet.mft.subsystems.management.Message.HandlerBase {

        public abstract void handle(SetDocumentViewerConfigurationMessage message, ManagementConnection connection);
    }

}
