package com.elrorio.util;

import java.io.Serializable;

/**
 * Simple and customisable counter class.<br>
 * <br>
 * The class is MT-safe.<br>
 * <br>
 * Typical initialisation example:<br>
 * <br>
 * Counter counter = new Counter(0, 5, true);
 * for(int i = 0; i < 10; i++) {
 *     counter.increment();
 *     System.out.println(counter);
 * }
 *
 * This will print 1, 2, 3, 4, 5, 0, 1, 2, and so on to the standard output.<br>
 * <br>
 * Negative decrement operator example:<br>
 * <br>
 * Counter counter = new Counter(0, 5, false) and cnt.decrement() is called while cnt.getValue() == cntLowerBound.<br>
 * <br>
 *
 */
public final class Counter implements Serializable {

    private long lowerBound;
    private long upperBound;
    private long value;
    private boolean wrapped;

    private static final String[] messages;
    /**
     * Counter constructor. The following constraint applies:
     * <div class="de_constraints" style="margin-left:5pt">
     * <ul>
     *   <li>upperBound &gt;= lowerBound</li>
     * </ul>
     * </div>
     * @param lowerBound specifies counter's lower bound
     * @param upperBound specifies counter's upper bound
     * @param wrapped if true the counter wraps around when passing its bounds
     */
    public Counter(long lowerBound, long upperBound, boolean wrapped) {
        Assert.greaterOrEqual(upperBound, lowerBound, messages[1]);
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        reset();
        this.wrapped = wrapped;
    }

    /**
     * Copy constructor.
     * @param counter the Counter instance to take properties from
     */
    public Counter(Counter counter) {
        this(counter.lowerBound, counter.upperBound, counter.wrapped);
    }

    /**
     * Returns lower bound of this Counter.
     * @return Counter lower bound
     */
    public long getLowerBound() {
        return lowerBound;
    }

    /**
     * Returns upper bound of this Counter.
     * @return Counter upper bound
     */
    public long getUpperBound() {
        return upperBound;
    }

    /**
     * Returns true if it's possible to recycle this counter.
     * @return Counter's wrapped flag
     */
    public boolean isWrapped() {
        return wrapped;
    }

    /**
     * Returns current value of this Counter.
     * @return current value of this Counter
     */
    public synchronized long getValue() {
        return value;
    }

    /**
     * Returns true if it's possible to increment the value of this Counter.
     * This method should be called prior to invoke the increment method.
     * @return true if it's possible to increment the value of this Counter.
     * @see #increment()
     */
    public synchronized boolean incrementAllowed() {
        return wrapped || value != upperBound;
    }

    /**
     * Returns true if it's possible to decrement the value of this Counter.
     * This method should be called prior to invoke the decrement method.
     * @return true if it's possible to decrement the value of this Counter.
     * @see #decrement()
     */
    public synchronized boolean decrementAllowed() {
        return wrapped || value != lowerBound;
    }

    /**
     * Increments the value of this Counter. Assertion failure occurs if
     * incrementing is not allowed.
     * @see #incrementAllowed()
     */
    public synchronized void increment() {
        Assert.isValidState(incrementAllowed(), messages[0]);
        value++;

        /* should we reset counter value? */
        if(wrapped && value == upperBound + 1)
            value = lowerBound;
    }

    /**
     * Decrements value of this counter. Assertion failure occurs if
     * decrementing is not allowed.
     * @see #decrementAllowed()
     */
    public synchronized void decrement() {
        Assert.isValidState(decrementAllowed(), messages[2]);
        value--;

        /* should we reset counter value? */
        if(wrapped && value == lowerBound - 1)
            value = upperBound;
    }

    /**
     * Sets counter value to lower bound.
     */
    public synchronized void reset() {
        this.value = lowerBound;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        Counter counter = (Counter) o;

        if (lowerBound != counter.lowerBound)
            return false;

        if (upperBound != counter.upperBound)
            return false;

        return true;
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hash = (int) (lowerBound ^ (lowerBound >>> 32));
        int result = 29 * hash; //prime number

        return result + (int) (upperBound ^ (upperBound >>> 32));
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return Long.toString(value);
    }
    static {
        messages =
        new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
        };
    }
    /**
    * Converts an encoded string to characters; a single character gets an extra mask.
    */
    private static char[] toXorChars(String str) {

        char[] chars = str.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 63;

        return chars;

    }

    /**
    * Decodes the characters with a repeating five-value XOR key.
    */
    private static String xorDecode(final char[] chars) {

        for(int i = 0; i < chars.length; i++) {

            chars[i] ^=
            i % 5 == 0 ? 0x5B : (i % 5 == 1 ? 0x36 : (i % 5 == 2 ? 0x45 : (i % 5 == 3 ? 0x6A : 0x3F)));

        }

        return new String(chars).intern();

    }

}
