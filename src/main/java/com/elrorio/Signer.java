package com.elrorio;

public interface Signer {

    /**
     * signs data
     *
     * @param data byte stream
     * @return byte stream
     */
    byte[] sign(byte[] data);


    /**
     * verify data
     *
     * @param data byte stream
     * @param sign byte stream
     * @return true, if they match
     */
    boolean verify(byte[] data, byte[] sign);
}
