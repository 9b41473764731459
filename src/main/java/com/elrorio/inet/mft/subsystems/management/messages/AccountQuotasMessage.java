/*
 * Carries a map of account quotas across a management connection. accept passes the message and
 * the connection to Handler.handle for typed dispatch. The map is a raw type, so its key and value
 * types are not checked here. The constructor that takes a map and setQuotas reject null, while
 * the no-argument constructor leaves quotas null.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Map;

public class AccountQuotasMessage implements Message<AccountQuotasMessage.Handler> {

    /**
     * Prefix for toString output, derived once at class load from the literal through decodeChars
     * and decodeString.
     */
    private static final String prefix = decodeString(decodeChars(""));
    private Map quotas;

    public AccountQuotasMessage(Map quotas) {
        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    public AccountQuotasMessage() {
    }

    public void accept(AccountQuotasMessage.Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    /**
     * Returns the stored map itself, so changes made by the caller show up in this message.
     */
    public Map getQuotas() {
        return quotas;
    }

    public void setQuotas(Map quotas) {
        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        // The map's own toString supplies the entries; a message that was never given a map prints
        // "null" here.
        builder.append(quotas);
        builder.append('}');

        return builder.toString();
    }

    // Single-character strings get an extra XOR before decodeString
    private static char[] decodeChars(String string) {
        char[] data = string.toCharArray();

        // An empty literal does not have length 1, so it passes through untouched as an empty
        // array.
        if (1 == data.length) {
            data[0] ^= 11;
        }

        return data;
    }

    // XORs each character with a five-value rotating key
    private static String decodeString(char data[]) {
        int i = 0;
        // Each index picks its key by i % 5, so index 5 uses case 0 again; case 4 and default
        // share one key. The array is modified in place and the string is interned.
        for (int k = (data).length; k > i; i++) {
            char j;

            switch (i % 5) {
                case 0:
                    j = 89;
                    break;

                case 1:
                    j = 98;
                    break;

                case 2:
                    j = 3;
                    break;

                case 3:
                    j = 16;
                    break;

                case 4:
                    // fall through
                default:
                    j = 11;
                    break;
            }

            data[i] ^= j;
        }

        return (new String(data)).intern();
    }

    /**
     * Typed callback for consumers of quota messages, invoked from accept.
     */
    public interface Handler extends Message.HandlerBase {

        void handle(AccountQuotasMessage message, ManagementConnection connection);
    }
}
