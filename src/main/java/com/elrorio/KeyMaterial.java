/*
 * Exposes a key's algorithm name plus its modulus and exponent.
 */
package com.elrorio;

import java.math.BigInteger;

public interface KeyMaterial {
 String getAlgorithm();

 BigInteger getModulus();

 BigInteger getExponent();
}
