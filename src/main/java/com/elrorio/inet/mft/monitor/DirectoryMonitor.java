/*
 * Describes one watched directory: its name, path, timeout, which changes to report (additions,
 * changes, deletions), whether to recurse, and an optional quota, latency period and owner. The
 * full constructor calls every setter, so objects built with it meet the setter checks: name and
 * pathname are non-null, and timeout is above zero. The no-arg constructor skips these checks. The
 * event classes in this package carry a monitor, and the quota event reads its quota. toString
 * labels fields with strings built once at class load.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;

public class DirectoryMonitor {

    private String name;
    private String pathname;
    private long timeout;
    private boolean monitorAdding;
    private boolean monitorChanging;
    private boolean monitorDeleting;
    private boolean monitorRecursively;
    private DirectoryQuota quota;
    private Long latencyPeriod;
    private String owner;

    /**
     * Setters run in order, so a failed assertion, for example a null pathname, stops construction
     * before the later fields are set.
     */
    public DirectoryMonitor(String name, String pathname, long timeout, boolean monitorAdding, boolean monitorChanging,
                            boolean monitorDeleting, boolean monitorRecursively, DirectoryQuota quota,
                            Long latencyPeriod, String owner) {
        setName(name);
        setPathname(pathname);
        setTimeout(timeout);
        setMonitorAdding(monitorAdding);
        setMonitorChanging(monitorChanging);
        setMonitorDeleting(monitorDeleting);
        setMonitorRecursively(monitorRecursively);
        setQuota(quota);
        setLatencyPeriod(latencyPeriod);
        setOwner(owner);
    }

    /**
     * Leaves name and pathname null and timeout at 0, a value that setTimeout itself would reject.
     */
    public DirectoryMonitor() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getPathname() {
        return pathname;
    }

    public void setPathname(String pathname) {
        Assert.notNull(pathname);
        this.pathname = pathname;
    }

    public boolean getMonitorAdding() {
        return monitorAdding;
    }

    public void setMonitorAdding(boolean monitorAdding) {
        this.monitorAdding = monitorAdding;
    }

    public boolean getMonitorChanging() {
        return monitorChanging;
    }

    public void setMonitorChanging(boolean monitorChanging) {
        this.monitorChanging = monitorChanging;
    }

    public boolean getMonitorDeleting() {
        return monitorDeleting;
    }

    public void setMonitorDeleting(boolean monitorDeleting) {
        this.monitorDeleting = monitorDeleting;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * The timeout must be strictly greater than zero, so 0 fails and 1 passes; strings[0] is the
     * message passed to the assertion.
     */
    public void setTimeout(long timeout) {
        Assert.greater(timeout, 0L, strings[0]);
        this.timeout = timeout;
    }

    public DirectoryQuota getQuota() {
        return quota;
    }

    /**
     * quota may be null; the quota-exceeded event then reports 0.
     */
    public void setQuota(DirectoryQuota quota) {
        this.quota = quota;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean getMonitorRecursively() {
        return monitorRecursively;
    }

    public void setMonitorRecursively(boolean monitorRecursively) {
        this.monitorRecursively = monitorRecursively;
    }

    public Long getLatencyPeriod() {
        return latencyPeriod;
    }

    /**
     * A boxed Long, so null can stand for no latency period, unlike the primitive timeout.
     */
    public void setLatencyPeriod(Long latencyPeriod) {
        this.latencyPeriod = latencyPeriod;
    }

    @Override
    public String toString() {
        // Label indices here are out of order, so adding or moving a field needs the matching
        // strings entry.
        return strings[8] + name + '\'' + strings[9] + pathname + '\'' + strings[1] + timeout + strings[10]
                + monitorAdding + strings[5] + monitorChanging + strings[4] + monitorDeleting + strings[3]
                + monitorRecursively + strings[6] + quota + strings[2] + latencyPeriod + strings[7] + owner
                + '\'' + '}';
    }

    /**
     * Only a one-character input is XORed, with 0x52; other inputs are returned as plain
     * characters.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        int len = chars.length;
        if (len == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    /**
     * The mask comes from the index mod 5, and cases 1 and 2 share 0xe; for example, index 6 gives
     * 6 % 5 = 1 and uses 0xe.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; len > i; i++) {
            char c = chars[i];
            int mask;

            switch (i % 5) {
                case 0:
                    mask = 0x3c;
                    break;
                case 1:
                    mask = 0xe;
                    break;
                case 2:
                    mask = 0xe;
                    break;
                case 3:
                    mask = 0x13;
                    break;
                default:
                    mask = 0x52;
                    break;
            }

            chars[i] = (char) (c ^ mask);
        }

        return new String(chars).intern();
    }

    /**
     * Eleven labels: index 0 serves setTimeout's assertion and the rest serve toString, so their
     * positions must stay as they are.
     */
    private static final String strings[] = new String[] {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

}
