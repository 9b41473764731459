/*
 * Keeps the four 32-bit MD5 chaining words. processBlock mixes one block of sixteen words into
 * them. reset restores the standard initial values, processBlock is called once per 64-byte block,
 * and the getters read the words back when the digest is built. All arithmetic wraps modulo 2^32
 * through Java int overflow.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

/**
 * Implementation of the MD5 processing algorithm.
 */
final class Md5Core implements Md5State {
    private int stateA, stateB, stateC, stateD;

    /**
     * Bitwise select: where b has a 1 bit the result takes c's bit, otherwise d's. For example,
     * with b=1 the expression gives (c^d)^d = c, and with b=0 it gives d.
     */
    private static int auxF(int b, int c, int d) {
        return ((c ^ d) & b) ^ d;
    }

    /**
     * Bitwise select keyed on d: where d is 1 this gives (b^c)^c = b, and where d is 0 it gives c.
     */
    private static int auxG(int b, int c, int d) {
        return ((b ^ c) & d) ^ c;
    }

    private static int auxH(int b, int c, int d) {
        return b ^ c ^ d;
    }

    /**
     * The NOT on d makes this differ from the plain parity function used in round three.
     */
    private static int auxI(int b, int c, int d) {
        return c ^ (b | (~d));
    }

    /**
     * One MD5 step: add the round function, message word and constant to a, rotate left by s, then
     * add b. Each step writes back only one register.
     */
    private static int stepF(int a, int b, int c, int d, int x, int s, int t) {
        return b + BitRotate.rotateLeft(a + auxF(b, c, d) + x + t, s);
    }

    private static int stepG(int a, int b, int c, int d, int x, int s, int t) {
        return b + BitRotate.rotateLeft(a + auxG(b, c, d) + x + t, s);
    }

    private static int stepH(int a, int b, int c, int d, int x, int s, int t) {
        return b + BitRotate.rotateLeft(a + auxH(b, c, d) + x + t, s);
    }

    private static int stepI(int a, int b, int c, int d, int x, int s, int t) {
        return b + BitRotate.rotateLeft(a + auxI(b, c, d) + x + t, s);
    }

    public Md5Core() {
        this.reset();
    }

    /**
     * Resets the digest to its initial state.
     */
    public void reset() {
        stateA = 0x67452301;
        stateB = 0xefcdab89;
        stateC = 0x98badcfe;
        stateD = 0x10325476;
    }

    /**
     * Processes one block of data in MD5.
     */
    public void processBlock(int[] d) {
        int flag = PathUtils.checkFlag;
        // The state is worked on in local copies so that the fields change only once, when all 64
        // steps are done.
        int a = this.stateA, b = this.stateB, c = this.stateC, d1 =
            this.stateD;

        // Round one reads the words in order 0 to 15 and rotates by 7, 12, 17 and 22. The updated
        // register cycles a, d, c, b, and each call passes the others in a rotated order.
        a = stepF(a, b, c, d1, d[0], 7, 0xd76aa478);
        d1 = stepF(d1, a, b, c, d[1], 12, 0xe8c7b756);
        c = stepF(c, d1, a, b, d[2], 17, 0x242070db);
        b = stepF(b, c, d1, a, d[3], 22, 0xc1bdceee);
        a = stepF(a, b, c, d1, d[4], 7, 0xf57c0faf);
        d1 = stepF(d1, a, b, c, d[5], 12, 0x4787c62a);
        c = stepF(c, d1, a, b, d[6], 17, 0xa8304613);
        b = stepF(b, c, d1, a, d[7], 22, 0xfd469501);
        a = stepF(a, b, c, d1, d[8], 7, 0x698098d8);
        d1 = stepF(d1, a, b, c, d[9], 12, 0x8b44f7af);
        c = stepF(c, d1, a, b, d[10], 17, 0xffff5bb1);
        b = stepF(b, c, d1, a, d[11], 22, 0x895cd7be);
        a = stepF(a, b, c, d1, d[12], 7, 0x6b901122);
        d1 = stepF(d1, a, b, c, d[13], 12, 0xfd987193);
        c = stepF(c, d1, a, b, d[14], 17, 0xa679438e);
        b = stepF(b, c, d1, a, d[15], 22, 0x49b40821);

        // Round two reads word (1 + 5i) mod 16 for step i: 1, 6, 11, 0, 5 and so on. Rotations are
        // 5, 9, 14 and 20.
        a = stepG(a, b, c, d1, d[1], 5, 0xf61e2562);
        d1 = stepG(d1, a, b, c, d[6], 9, 0xc040b340);
        c = stepG(c, d1, a, b, d[11], 14, 0x265e5a51);
        b = stepG(b, c, d1, a, d[0], 20, 0xe9b6c7aa);
        a = stepG(a, b, c, d1, d[5], 5, 0xd62f105d);
        d1 = stepG(d1, a, b, c, d[10], 9, 0x02441453);
        c = stepG(c, d1, a, b, d[15], 14, 0xd8a1e681);
        b = stepG(b, c, d1, a, d[4], 20, 0xe7d3fbc8);
        a = stepG(a, b, c, d1, d[9], 5, 0x21e1cde6);
        d1 = stepG(d1, a, b, c, d[14], 9, 0xc33707d6);
        c = stepG(c, d1, a, b, d[3], 14, 0xf4d50d87);
        b = stepG(b, c, d1, a, d[8], 20, 0x455a14ed);
        a = stepG(a, b, c, d1, d[13], 5, 0xa9e3e905);
        d1 = stepG(d1, a, b, c, d[2], 9, 0xfcefa3f8);
        c = stepG(c, d1, a, b, d[7], 14, 0x676f02d9);
        b = stepG(b, c, d1, a, d[12], 20, 0x8d2a4c8a);

        // Round three reads word (5 + 3i) mod 16: 5, 8, 11, 14, 1 and so on. Rotations are 4, 11,
        // 16 and 23.
        a = stepH(a, b, c, d1, d[5], 4, 0xfffa3942);
        d1 = stepH(d1, a, b, c, d[8], 11, 0x8771f681);
        c = stepH(c, d1, a, b, d[11], 16, 0x6d9d6122);
        b = stepH(b, c, d1, a, d[14], 23, 0xfde5380c);
        a = stepH(a, b, c, d1, d[1], 4, 0xa4beea44);
        d1 = stepH(d1, a, b, c, d[4], 11, 0x4bdecfa9);
        c = stepH(c, d1, a, b, d[7], 16, 0xf6bb4b60);
        b = stepH(b, c, d1, a, d[10], 23, 0xbebfbc70);
        a = stepH(a, b, c, d1, d[13], 4, 0x289b7ec6);
        d1 = stepH(d1, a, b, c, d[0], 11, 0xeaa127fa);
        c = stepH(c, d1, a, b, d[3], 16, 0xd4ef3085);
        b = stepH(b, c, d1, a, d[6], 23, 0x04881d05);
        a = stepH(a, b, c, d1, d[9], 4, 0xd9d4d039);
        d1 = stepH(d1, a, b, c, d[12], 11, 0xe6db99e5);
        c = stepH(c, d1, a, b, d[15], 16, 0x1fa27cf8);
        b = stepH(b, c, d1, a, d[2], 23, 0xc4ac5665);

        // Round four reads word 7i mod 16: 0, 7, 14, 5, 12 and so on. Rotations are 6, 10, 15 and
        // 21.
        a = stepI(a, b, c, d1, d[0], 6, 0xf4292244);
        d1 = stepI(d1, a, b, c, d[7], 10, 0x432aff97);
        c = stepI(c, d1, a, b, d[14], 15, 0xab9423a7);
        b = stepI(b, c, d1, a, d[5], 21, 0xfc93a039);
        a = stepI(a, b, c, d1, d[12], 6, 0x655b59c3);
        d1 = stepI(d1, a, b, c, d[3], 10, 0x8f0ccc92);
        c = stepI(c, d1, a, b, d[10], 15, 0xffeff47d);
        b = stepI(b, c, d1, a, d[1], 21, 0x85845dd1);
        a = stepI(a, b, c, d1, d[8], 6, 0x6fa87e4f);
        d1 = stepI(d1, a, b, c, d[15], 10, 0xfe2ce6e0);
        c = stepI(c, d1, a, b, d[6], 15, 0xa3014314);
        b = stepI(b, c, d1, a, d[13], 21, 0x4e0811a1);
        a = stepI(a, b, c, d1, d[4], 6, 0xf7537e82);
        d1 = stepI(d1, a, b, c, d[11], 10, 0xbd3af235);
        c = stepI(c, d1, a, b, d[2], 15, 0x2ad7d2bb);
        b = stepI(b, c, d1, a, d[9], 21, 0xeb86d391);

        // Adding the new values to the state held before the block chains each block onto the ones
        // before it; without this, a block's output would not depend on earlier data.
        this.stateA += a;
        this.stateB += b;
        this.stateC += c;
        this.stateD += d1;
        if (flag != 0) {
            AbstractEvent.toggleFlag = !AbstractEvent.toggleFlag;
        }
    }

    public int getStateA() {
        return this.stateA;
    }

    public int getStateB() {
        return this.stateB;
    }

    public int getStateC() {
        return this.stateC;
    }

    public int getStateD() {
        return this.stateD;
    }
}
