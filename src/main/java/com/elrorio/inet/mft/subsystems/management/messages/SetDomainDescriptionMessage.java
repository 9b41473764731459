package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class SetDomainDescriptionMessage implements Message<SetDomainDescriptionMessage.Handler> {

    private String domainName;
    private String description;

    public SetDomainDescriptionMessage(String domainName, String description) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(description);
        this.description = description;
    }

    public SetDomainDescriptionMessage() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public String toString() {
        // Output order is labels[0], domainName, quote, labels[1], description, quote, brace; a
        // null field is appended as the text null.
        return new StringBuilder()
                .append(labels[0])
                .append(domainName)
                .append('\'')
                .append(labels[1])
                .append(description)
                .append('\'')
                .append('}')
                .toString();
    }

    private static char[] toCharArrayPadded(String s) {
        char chars[] = s.toCharArray();
        // Only one-char strings are changed here; strings of any other length pass through
        // untouched.
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x4e);
        return chars;
    }

    private static String decodeXor(char chars[]) {
        int i = chars.length;
        char decoded[] = chars;
        for(int j = 0; i > j; j++) {
            char c = decoded[j];
            switch(j % 5) {
            case 0:
                c = (char)(c ^ 0x11);
                break;

            case 1:
                c = (char)(c ^ 0x2b);
                break;

            case 2:
                c = (char)(c ^ 0x45);
                break;

            case 3:
                c = (char)(c ^ 0x16);
                break;

            default:
                c = (char)(c ^ 0x4e);
                break;
            }
            decoded[j] = c;
        }

        return (new String(decoded)).intern();
    }

    /**
     * labels[0] precedes the domain name and labels[1] the description in toString; both are set
     * once in the static block.
     */
    private static final String labels[];

    static  {
        labels = (new String[] {
            decodeXor(toCharArrayPadded("")), decodeXor(toCharArrayPadded(""))
        });
    }

    public static interface Handler extends com.elrorio.inet.mft.subsystems.management.Message.HandlerBase {

        public abstract void handle(SetDomainDescriptionMessage message, ManagementConnection connection);
    }

}
