package com.elrorio.inet.mft.security;

import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class TransferQuota {

    private long value;
    private long resetPeriod;
    private volatile long transferredBytes;
    private long nextResetTime;
    private final static String[] messages = new String[] {
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars(""))
    };

    public TransferQuota() {
    }

    public TransferQuota(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
        onTimer();
    }

    public TransferQuota(Quota quota) {
        this(quota.getBytes(), quota.getResetPeriod(), 0L, 0L);
    }

    public TransferQuota(TransferQuota previous, Quota quota) {
        this(quota.getBytes(), quota.getResetPeriod(), previous.getTransferredBytes(), previous.getNextResetTime());
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, messages[0]);
        this.value = value;
    }

    public long getResetPeriod() {
        return resetPeriod;
    }

    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0L, messages[0]);
        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        Assert.greaterOrEqual(transferredBytes, 0L, messages[0]);
        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        this.nextResetTime = nextResetTime;
    }

    public boolean isExceeded() {
        return transferredBytes >= value;
    }

    public synchronized void onTimer() {
        long ts = System.currentTimeMillis();
        if (nextResetTime <= ts) {
            nextResetTime = ts + resetPeriod;
            transferredBytes = 0;
        }
    }

    public synchronized void onBytesTransferred(long n) {
        transferredBytes += n;
    }

    public String toString() {
        int calls = IPAccessRule.toStringCalls;
        String result = messages[1] + value + messages[2] + resetPeriod +
                messages[4] + transferredBytes + messages[3] + nextResetTime + '}';
        if (calls != 0) {
            AbstractEvent.toStringCounting = !AbstractEvent.toStringCounting;
        }
        return result;
    }

    private static char[] toScrambledChars(String input) {
        char[] result = input.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 'g');
        }

        return result;
    }

    private static String decodeString(char[] input) {
        for (int i = 0, length = input.length; i < length; i++) {
            input[i] = (char) (input[i] ^ switch (i % 5) {
                case 0 -> 'z';
                case 1 -> 18;
                case 2 -> '9';
                case 3 -> 5;
                case 4 -> 'g';
                default -> '\u0000';
            });
        }

        return new String(input).intern();
    }
}
