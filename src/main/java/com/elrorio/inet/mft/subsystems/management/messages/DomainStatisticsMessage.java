/*
 * Carries one DomainStatistics value and hands it to a matching Handler through double dispatch: a
 * caller holding a generic Message calls accept, which calls handle with this message and the same
 * connection. The value comes from the one-argument constructor or from setStatistics, and both
 * check it with Assert.notNull.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DomainStatisticsMessage implements Message<DomainStatisticsMessage.Handler> {

    private DomainStatistics statistics;

    public DomainStatisticsMessage(DomainStatistics statistics) {
        Assert.notNull(statistics);
        this.statistics = statistics;
    }

    /**
     * Leaves statistics null, so getStatistics returns null and toString prints "null" until
     * setStatistics runs.
     */
    public DomainStatisticsMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public DomainStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(DomainStatistics statistics) {
        Assert.notNull(statistics);
        this.statistics = statistics;
    }

    @Override
    public String toString() {
        return label + statistics + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(DomainStatisticsMessage message, ManagementConnection connection);
    }

    private static final String label= unscramble(toMaskedChars("" + "" + ""));

    private static char[] toMaskedChars(String value) {
        char[] chars= value.toCharArray();
        // Arrays of any other length pass through untouched, while a single character is XORed
        // with 0x0a before unscramble applies its own key.
        if (chars.length == 1) {
            chars[0] ^= 0x0a;
        }
        return chars;
    }

    // Decodes the XOR-obfuscated label text.
    private static String unscramble(char[] scrambled) {
        int count = scrambled.length;
        for (int i=0; i < count; i++) {
            // The key cycles with a period of five by index, so index 7 gives 7 % 5 = 2 and key
            // 0x09, and the array is changed in place.
            scrambled[i] ^=
                    switch (i % 5) {
                        case 0 -> 0x2d;
                        case 1 -> 0x0f;
                        case 2 -> 0x09;
                        case 3 -> 0x64;
                        default -> 0x0a;
                    };
        }
        return new String(scrambled).intern();
    }
}
