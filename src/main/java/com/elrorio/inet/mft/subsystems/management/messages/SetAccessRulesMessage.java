package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class SetAccessRulesMessage implements Message<SetAccessRulesMessage.Handler> {

    private String domainName;
    private IPAccessRule rules[];

    public SetAccessRulesMessage(String domainName, IPAccessRule[] rules) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(rules);
        this.rules = rules;
    }

    public SetAccessRulesMessage() {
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

    /**
     * Returns the stored array itself, so changes made through it show up in this message.
     */
    public IPAccessRule[] getRules() {
        return rules;
    }

    public void setRules(IPAccessRule[] rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    public String toString() {
        // Arrays.toString lists each rule's toString in brackets, and prints null when rules is
        // unset.
        return new StringBuilder().append(labels[0]).append(domainName).append('\'').append(labels[1]).append(Arrays.toString(rules)).append('}').toString();
    }

    private static char[] toCharArrayPadded(String s) {
        char chars[] = s.toCharArray();
        // A single-char input is XORed with the same key that decodeXor uses in its default case,
        // before decodeXor applies its index 0 key.
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x31);
        return chars;
    }

    private static String decodeXor(char chars[]) {
        int i = chars.length;
        char decoded[] = chars;
        for(int j = 0; i > j; j++) {
            char c = decoded[j];
            switch(j % 5) {
            case 0:
                c = (char)(c ^ 0x17);
                break;

            case 1:
                c = (char)(c ^ 0x2f);
                break;

            case 2:
                c = (char)(c ^ 7);
                break;

            case 3:
                c = (char)(c ^ 0x2a);
                break;

            default:
                c = (char)(c ^ 0x31);
                break;
            }
            decoded[j] = c;
        }

        return (new String(decoded)).intern();
    }

    private static final String labels[];

    static  {
        // Both labels are filled before any toString call can read them, since the static block
        // runs at class initialization.
        labels = (new String[] {
            decodeXor(toCharArrayPadded("")), decodeXor(toCharArrayPadded(""))
        });
    }

    public static interface Handler extends com.elrorio.inet.mft.subsystems.management.Message.HandlerBase {

        public abstract void handle(SetAccessRulesMessage message, ManagementConnection connection);
    }

}
