/*
 * Offers a 32-bit left rotation of an int, built from two shifts joined with OR.
 */
package com.elrorio;

public final class BitRotate {

    private BitRotate() {
    }

    public static int rotateLeft(int value, int rotation) {
        return (value << rotation) | (value >>> (32 - rotation));
    }
}
