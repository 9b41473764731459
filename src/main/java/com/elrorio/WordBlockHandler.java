package com.elrorio;

/**
 * Receives each 64-byte block of a digest's input as sixteen words.
 */
interface WordBlockHandler {
    /**
     * Processes one block; <code>words</code> holds at least sixteen words.
     */
    void processBlock(int[] words);
}
