/*
 * Snapshot of server runtime figures: uptime, three memory counts, a thread count and a list of
 * per-domain statistics. Values are stored exactly as passed, with no checks, and the no-argument
 * constructor leaves the numbers at zero and the list null. getAllocatedMemory derives used memory
 * from the total and free counts, and toString prints every field after a label from the static
 * strings table.
 */
package com.elrorio.inet.mft;

import java.util.List;

public class ServerStatistics {

    private long uptime;
    private long maxMemory;
    private long totalMemory;
    private long freeMemory;
    private int threads;
    private List<DomainStatistics> domainStatistics;
    private static final String[] strings = {
            decode(toXorBuffer("")), decode(toXorBuffer("")),
            decode(toXorBuffer("")), decode(toXorBuffer("")),
            decode(toXorBuffer("")), decode(toXorBuffer(""))
    };

    /**
     * Keeps the given list itself rather than a copy, and a null list is accepted.
     */
    public ServerStatistics(long uptime,
                            long maxMemory,
                            long totalMemory,
                            long freeMemory,
                            int threads,
                            List<DomainStatistics> domainStatistics) {
        this.uptime = uptime;
        this.maxMemory = maxMemory;
        this.totalMemory = totalMemory;
        this.freeMemory = freeMemory;
        this.threads = threads;
        this.domainStatistics = domainStatistics;
    }

    public ServerStatistics() {
    }

    public long getUptime() {
        return uptime;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    public long getMaxMemory() {
        return maxMemory;
    }

    public void setMaxMemory(long maxMemory) {
        this.maxMemory = maxMemory;
    }

    public long getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public int getThreads() {
        return threads;
    }

    public void setThreads(int threads) {
        this.threads = threads;
    }

    /**
     * Subtracts free from total, for example total 512 and free 128 give 384; nothing checks the
     * inputs, so a free count above the total yields a negative result.
     */
    public long getAllocatedMemory() {
        return totalMemory - freeMemory;
    }

    public List<DomainStatistics> getDomainStatistics() {
        return domainStatistics;
    }

    public void setDomainStatistics(List<DomainStatistics> domainStatistics) {
        this.domainStatistics = domainStatistics;
    }

    @Override
    public String toString() {
        // Labels come in a fixed non-sequential index order; the list prints through its own
        // toString, or as null when unset.
        return strings[3] + uptime +
                strings[1] + maxMemory +
                strings[5] + totalMemory +
                strings[2] + freeMemory +
                strings[0] + threads +
                strings[4] + domainStatistics +
                '}';
    }

    // first step of decoding an XOR-encoded string literal
    private static char[] toXorBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decode(char[] chars) {
        // Index i takes the key for i % 5, so index 3 and index 8 share the case 3 key; a
        // one-character literal was already XORed once in toXorBuffer, so its only character is
        // XORed twice.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
