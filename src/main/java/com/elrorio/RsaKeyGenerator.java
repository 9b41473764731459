/*
 * Builds an RSA-style key pair. Two distinct random probable primes give the modulus, a random
 * probable prime sized from their derived totient becomes the public exponent, and modInverse
 * computes the private exponent by the extended Euclidean algorithm. Both halves are packed from
 * concatenated strings into BigIntegerPair and BigIntegerTuple inside an EndpointPair whose first
 * element is the private part. main runs a round trip through RsaCodec.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RsaKeyGenerator {
 private final int certainty = 100;
 /**
  * Bits per prime, so the default gives a modulus of roughly 512 bits; main asks for 1024-bit
  * primes.
  */
 private int bitLength = 256;
 private static final String[] labels = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

 public RsaKeyGenerator() {
 }

 public RsaKeyGenerator(int bits) {
  bitLength = bits;
 }

 public EndpointPair generateKeyPair() throws PairFormatException {
  int size = Md5Digest.instances;

  BigInteger p = new BigInteger(bitLength, certainty, new SecureRandom());
  BigInteger q;

  for (; ; ) {
   q = new BigInteger(bitLength, certainty, new SecureRandom());

   if (!q.toString().equals(p.toString())) {
    break;
   }
  }

  BigInteger modulus = p.multiply(q);
  BigInteger totient = (p.subtract(new BigInteger(""))).multiply(q.subtract(new BigInteger("")));
  // The candidate exponent has half the totient's bit length; for example, 1024-bit primes give a
  // totient near 2048 bits and a 1024-bit candidate.
  BigInteger publicKey = new BigInteger(totient.bitLength() / 2, certainty, new SecureRandom());

  while (true) {
   if (!totient.remainder(publicKey).toString().equals("")) {
    break;
   }

   publicKey = publicKey.add(new BigInteger(""));
   System.out.print("");
   if (size != 0) {
    break;
   }
  }

  BigInteger privateKey = modInverse(publicKey, totient);

  System.out.println("");
  BigIntegerPair pub = new BigIntegerPair(publicKey + "" + modulus);
  BigIntegerTuple priv = new BigIntegerTuple(privateKey + "" + modulus);

  EndpointPair r = new EndpointPair(priv, pub);

  // Md5Digest.instances is shared static state that both methods here read at their start.
  if (AbstractEvent.flipped) {
   size++;
   Md5Digest.instances = size;
  }

  return r;
 }

 private BigInteger modInverse(BigInteger m, BigInteger n) {
  int size = Md5Digest.instances;

  BigInteger t = new BigInteger("");
  BigInteger newt = new BigInteger("");
  BigInteger r = n;
  BigInteger newr = m;
  BigInteger[] vars = new BigInteger[3];

  vars[0] = t;
  vars[1] = newt;

  int i = 1;

  for (; ; ) {
   BigInteger[] qr = r.divideAndRemainder(newr);
   BigInteger quotient = qr[0];
   BigInteger remainder = qr[1];

   r = newr;
   newr = remainder;

   // t and newt are the two latest coefficients, held in a three-slot ring indexed by i modulo 3;
   // each new coefficient overwrites the oldest slot.
   t = vars[(i - 1) % 3];
   newt = vars[i % 3];

   vars[((i + 1) % 3)] = t.subtract(quotient.multiply(newt));


   if (remainder.equals(new BigInteger(""))) {
    break;
   }

   // keeps the rotating index small
   if (i == 300) {
    // 300 is a multiple of 3, so after this reset and the increment below, i is 1, the same slot
    // that 301 would select.
    i = 0;
   }

   i++;

   if (size != 0) {
    break;
   }
  }

  // The loop breaks before i++, so slot (i + 1) % 3 still holds the coefficient written in the
  // final pass.
  BigInteger inverse = vars[((i + 1) % 3)];

  if (inverse.compareTo(new BigInteger("")) < 0) {
   inverse = inverse.add(n.multiply(new BigInteger("").subtract(inverse.divide(n))));
  }

  return inverse;
 }

 public static void main(String[] args) {
  try {
   String message = labels[1];
   RsaKeyGenerator gen = new RsaKeyGenerator(1024);
   EndpointPair pair = gen.generateKeyPair();
   System.out.println(labels[0]);
   BigIntegerTuple priv = pair.getFirst();
   BigIntegerPair pub = pair.getSecond();

   System.out.println(labels[3] + priv.getAlgorithm());
   System.out.println(labels[5] + pub.getAlgorithm());

   RsaCodec rsa = new RsaCodec();
   String cipherText = rsa.encode(message, pair.getSecond());
   System.out.println(labels[2] + cipherText);
   String clearText = rsa.decode(cipherText, pair.getFirst());
   System.out.println(labels[4] + clearText);
  } catch (Exception e) {
   e.printStackTrace();
  }
 }

 private static char[] toChars(String s) {
  char[] chars = s.toCharArray();
  if (chars.length == 1) {
   chars[0] ^= '*';
  }
  return chars;
 }

 private static String decode(char[] chars) {
  for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
   char aChar = chars[i];
   chars[i] = (char) (aChar ^ (i % 5 == 0 ? 'H' : (i % 5 == 1 ? '*' : (i % 5 == 2 ? 'r' : (i % 5 == 3 ? '\t' : '*')))));
  }
  return new String(chars).intern();
 }

}
