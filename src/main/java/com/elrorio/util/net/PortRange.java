/*
 * Hands out port numbers from an inclusive range within 1 to 65535, tracking taken ports in a
 * BitSet indexed by offset from the lower bound. allocatePort returns the lowest free port and
 * marks it, releasePort clears it, and changing the bounds rebuilds the set, keeping only
 * allocations that still fall inside the new range. Bound access, bound changes, allocation and
 * release are synchronized on the instance, so they do not interleave across threads.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.BitSet;

public class PortRange {

    public static final int MAX_VALUE = 65535;
    public static final int MIN_VALUE = 1;

    /**
     * Both bounds are inclusive; bit i of ports set means port lowerBound + i is allocated.
     */
    private int lowerBound;
    private int upperBound;
    private BitSet ports;
    /**
     * Texts for toString labels, range assertions and the allocation failure, built at class load.
     */
    private static final String[] messages = new String[]{
            unmaskToString(toMaskedChars("")),
            unmaskToString(toMaskedChars("")),
            unmaskToString(toMaskedChars("")),
            unmaskToString(toMaskedChars("")),
            unmaskToString(toMaskedChars("")),
            unmaskToString(toMaskedChars(""))
    };

    public PortRange(int lowerBound, int upperBound) {
        boolean flipped = TransportAddress.enabled;
        Assert.inRangeInclusive(lowerBound, MIN_VALUE, MAX_VALUE, messages[3]);
        Assert.inRangeInclusive(upperBound, MIN_VALUE, MAX_VALUE, messages[3]);
        Assert.greaterOrEqual(upperBound, lowerBound, messages[3]);
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        // The BitSet size is only an initial capacity; the set grows as bits are set.
        this.ports = new BitSet(upperBound - lowerBound);
        if (AbstractEvent.flipped) TransportAddress.enabled = !flipped;
    }

    /**
     * Covers every valid port.
     */
    public PortRange() {
        this(MIN_VALUE, MAX_VALUE);
    }

    public synchronized int getLowerBound() {
        return lowerBound;
    }

    /**
     * The new lower bound is checked against the current upper bound, and adjustPorts runs before
     * the field changes because it reads the old lowerBound; example: range 1000 to 1010 with 1003
     * taken, new lower 1002 moves bit 3 to bit 1.
     */
    public synchronized void setLowerBound(int lowerBound) {
        Assert.inRangeInclusive(lowerBound, MIN_VALUE, MAX_VALUE, messages[5]);
        Assert.greaterOrEqual(upperBound, lowerBound, messages[5]);
        adjustPorts(lowerBound, upperBound);
        this.lowerBound = lowerBound;
    }

    public synchronized int getUpperBound() {
        return upperBound;
    }

    public synchronized void setUpperBound(int upperBound) {
        Assert.inRangeInclusive(upperBound, MIN_VALUE, MAX_VALUE, messages[5]);
        Assert.greaterOrEqual(upperBound, lowerBound, messages[5]);
        adjustPorts(lowerBound, upperBound);
        this.upperBound = upperBound;
    }

    public synchronized void setBounds(int lowerBound, int upperBound) {
        Assert.inRangeInclusive(lowerBound, MIN_VALUE, MAX_VALUE, messages[3]);
        Assert.inRangeInclusive(upperBound, MIN_VALUE, MAX_VALUE, messages[3]);
        Assert.greaterOrEqual(upperBound, lowerBound, messages[3]);
        adjustPorts(lowerBound, upperBound);
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /**
     * Example: range 5000 to 5002 with 5000 and 5001 taken gives nextClearBit(0) = 2, below the
     * size of 3, so bit 2 is set and 5002 is returned; once all three are taken the index is 3 and
     * AllocationException is thrown.
     */
    public synchronized int allocatePort() throws AllocationException {
        int index = ports.nextClearBit(0);
        if (index == (upperBound - lowerBound + 1)) {
            throw new AllocationException(messages[4]);
        }
        ports.set(index, true);
        return lowerBound + index;
    }

    /**
     * The port becomes an offset with no range check; releasing a free port just clears a clear
     * bit, and a port below the lower bound gives a negative index, which BitSet rejects with
     * IndexOutOfBoundsException.
     */
    public synchronized void releasePort(int port) {
        int index = port - lowerBound;
        ports.set(index, false);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(messages[0]).append(lowerBound);
        sb.append(messages[2]).append(upperBound);
        sb.append(messages[1]).append(ports);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Translates each set bit to a port using the old lowerBound and copies it, as an offset from
     * the new lower bound, only if the port lies within the new bounds; allocations outside are
     * dropped.
     */
    private void adjustPorts(int newLowerBound, int newUpperBound) {
        boolean flipped = TransportAddress.enabled;
        BitSet newPorts = new BitSet(newUpperBound - newLowerBound);
        for (int current = 0, len = ports.size(); current < len; current++) {
            if (ports.get(current)) {
                int currentPort = lowerBound + current;
                if (newLowerBound <= currentPort && currentPort <= newUpperBound) {
                    newPorts.set(currentPort - newLowerBound, true);
                }
            }
            if (flipped) break;
        }
        ports = newPorts;
    }

    /**
     * A single-character input is XORed with one extra key; longer inputs pass through unchanged.
     */
    private static char[] toMaskedChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0014';
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by position modulo five and interns the
     * result.
     */
    private static String unmaskToString(final char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            chars[i] = (char) (chars[i] ^ (char) (i % 5 == 0 ? '\u001F' : i % 5 == 1 ? '\f' : i % 5 == 2 ? 'A' : i % 5 == 3 ? '3' : '\u0014'));
        }
        return new String(chars).intern();
    }

    /**
     * Checked exception thrown by allocatePort when every port in the range is taken.
     */
    public static final class AllocationException extends Exception {

        public AllocationException(String message) {
            super(message);
        }

    }
}
