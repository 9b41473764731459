package com.elrorio;

/**
 * Core MD5 state and operations.
 * 
 * @see Md5Core
 */
public interface Md5State {
    int BLOCK_LENGTH    = 64;
    int WORDS_PER_BLOCK = 16;
    int LENGTH_FIELD_SIZE = 8;

    int INIT_A = 0x67452301;
    int INIT_B = 0xefcdab89;
    int INIT_C = 0x98badcfe;
    int INIT_D = 0x10325476;

    /**
     * Initializes MD5 state to initial value.
     */
    void reset();

    /**
     * Processes block into current state.
     * 
     * @param block Array of MD5 words (16 elements)
     */
    void processBlock(int[] block);

    /**
     * Gets state word A.
     * 
     * @return state word A
     */
    int getStateA();

    /**
     * Gets state word B.
     *
     * @return state word B
     */
    int getStateB();

    /**
     * Gets state word C.
     *
     * @return state word C
     */
    int getStateC();

    /**
     * Gets state word D.
     *
     * @return state word D
     */
    int getStateD();
}
