/*
 * Carries a domain name and a LogSearch between the ends of a management connection. accept routes
 * the message to the matching Handler: it calls handle with this message and the connection it
 * came on. The two-argument constructor and both setters pass each value to Assert.notNull before
 * storing it. The no-argument constructor leaves both fields null until the setters run. toString
 * joins the field values with two static labels, which toChars and decrypt build once when the
 * class initializes.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class NewLogSearchMessage implements Message<NewLogSearchMessage.Handler> {

    private String domainName;

    private LogSearch search;

    public NewLogSearchMessage(String domainName, LogSearch search) {
        Assert.notNull(domainName);

        this.domainName = domainName;
        Assert.notNull(search);

        this.search = search;
    }

    public NewLogSearchMessage() {
    }

    /**
     * Because Handler declares one handle method typed for this class, this call reaches that
     * method directly with no cast or type test.
     */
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

    public LogSearch getSearch() {
        return search;
    }

    public void setSearch(LogSearch search) {
        Assert.notNull(search);
        this.search = search;
    }

    @Override
    public String toString() {
        return labels[1] + domainName + '\'' +
                labels[0] + search +
                '}';
    }

    /**
     * toString puts labels[1] before the domain name and labels[0] before the search, so
     * reordering this array changes the printed text.
     */
    private static final String[] labels = {
            decrypt(toChars("")),
            decrypt(toChars(""))
    };
    public interface Handler extends HandlerBase {
        public void handle(NewLogSearchMessage message, ManagementConnection connection);
    }

    /*
     * XOR decoding of the obfuscated string constants above.
     */
    private static char[] toChars(String s) {
        char[] dst = s.toCharArray();
        // Only a one-character input gets this extra XOR, so such a character is XORed twice: once
        // here and once more in decrypt at index 0.
        if (dst.length == 1) {
            dst[0] ^= 'V';
        }
        return dst;
    }

    private static String decrypt(char[] dst) {
        // The XOR key is chosen by position modulo 5; for example, index 7 gives 7 % 5 = 2 and
        // uses 54. Running the same keys over the result again restores the input.
        for (int i = 0, len = dst.length; i < len; i++) {
            int c = dst[i];
            switch (i % 5) {
                case 0:
                    c ^= 127;
                    break;
                case 1:
                    c ^= 88;
                    break;
                case 2:
                    c ^= 54;
                    break;
                case 3:
                    c ^= 69;
                    break;
                default:
                    c ^= 86;
            }

            dst[i] = (char) c;
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(dst).intern();
    }

}
