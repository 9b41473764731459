/*
 * Counter without bounds or synchronization. isZero is true only while the increments and
 * decrements made so far balance out.
 */
package com.elrorio.inet.mft.subsystems;

public class ReferenceCounter {

    private int count;

    public void increment() {
        count++;
    }

    public void decrement() {
        count--;
    }

    public boolean isZero() {
        return count == 0;
    }
}
