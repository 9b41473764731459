/*
 * Computes an MD5 digest of a byte or 8-bit-char message, or an HMAC-MD5 of a value and key, and
 * keeps the result in the four state words A to D. Every constructor calls initialize, which pads
 * the input, splits it into little-endian words in d and resets A to D, and then seed, which folds
 * each 64-byte block through round1 to round4. getHash and toString print A to D as 32 hex chars.
 * The keyed constructors run this pair up to three times on the same instance (long key, inner
 * hash, outer hash), so only the last run's state is reported. Between runs, fromHexString turns
 * an intermediate hex digest back into 16 bytes.
 */
package com.elrorio.inet.util;

public class MD5 {

  /**
   * Running chaining words: reset by initialize, updated block by block by seed, and read by
   * toString.
   */
  int A;
  int B;
  int C;
  int D;
  /**
   * Padded message as 32-bit little-endian words; numwords is its length, a multiple of 16 after
   * initialize.
   */
  int[] d;
  int numwords;

  /**
   * Inner and outer HMAC pad bytes, each XORed into all 64 key-block bytes.
   */
  byte ipad = 0x36;
  byte opad = 0x5C;

  /**
   * key_bytearray holds the key, or its digest, padded to at least 64 bytes; only the first 64 are
   * read.
   */
  byte[] key_bytearray;
  byte[] value_bytearray;

  /**
   * key_xor_ipad is the 64 key bytes XOR ipad followed by the value; key_xor_opad is the 64 key
   * bytes XOR opad followed by the 16-byte inner digest held in byte_hash_key_xor_ipad.
   */
  byte[] key_xor_ipad;
  byte[] byte_hash_key_xor_ipad;
  byte[] key_xor_opad;

  public MD5(String s) {

    //convert the string to a byte array
    byte[] bt = new byte[s.length()];
    for (int i = 0; i < s.length(); i++) {
      // Keeps only the low 8 bits of each char, so 'é' (0xE9) stays 0xE9 but '€' (0x20AC) becomes
      // 0xAC.
      bt[i] = (byte) (0x00FF & ((int) s.charAt(i)));
    }
    // initialize must come first: it sets A to D and d, which seed consumes.
    initialize(bt);
    seed();
  }

  /**
   * Hashes the given bytes as they are; initialize only reads the array.
   */
  public MD5(byte[] bt) {

    //Give an array of bytes to be hashed
    initialize(bt);
    seed();

  }

  public MD5(String value, String key) {
    value_bytearray = new byte[value.length()];
    // Sized for the 64-byte key block plus the value, because the inner hash input is their
    // concatenation.
    key_xor_ipad = new byte[64 + value.length()];
    int i;
    for (i = 0; i < value.length(); i++) {
      value_bytearray[i] = (byte) (0x00FF & ((int) value.charAt(i)));
    }

    //first we check to see if we have a key
    if (key == null) {
      //we don't have a key so we just hash the value
      initialize(value_bytearray);
      seed();
    } else {

      // At least 64 bytes so the block XORs below can read 64 entries; a longer key gets its full
      // length so every char fits before it is hashed.
      key_bytearray = new byte[key.length() > 64 ? key.length() : 64];
      // If key is longer than 64 bytes (block size) hash the key
      if (key.length() > 64) {
        for (i = 0; i < key.length(); i++) {
          key_bytearray[i] = (byte) (0x00FF & ((int) key.charAt(i)));
        }
        // Reusing this instance to hash the key does not affect what follows, because initialize
        // resets A to D before the inner hash.
        initialize(key_bytearray);
        seed();
        // getHash gives 32 hex chars, which fromHexString turns into the 16 digest bytes that
        // overwrite the start of the key block.
        byte[] hash = fromHexString(getHash());
        for (i = 0; i < hash.length; i++) {
          key_bytearray[i] = hash[i];
        }
      } else {
        for (i = 0; i < key.length(); i++) {
          key_bytearray[i] = (byte) (0x00FF & ((int) key.charAt(i)));
        }
      }

      // zero-pad the key up to the block size (64 bytes)
      if (key.length() > 64) {
        // After a long key is replaced by its 16-byte digest, bytes 16 to 63 still hold key chars
        // and must be cleared so the block is the digest followed by zeros.
        for (i = 16; i < 64; i++) {
          key_bytearray[i] = 0;
        }
      } else {
        // For a short key such as "abc", bytes 3 to 63 become zero.
        for (i = key.length(); i < 64; i++) {
          key_bytearray[i] = 0;
        }
      }

      // Perform an XOR of the key with ipad and concatenate with the value message
      for (i = 0; i < 64; i++) {
        // A zero pad byte becomes 0x36 here and 0x5C in the outer block.
        key_xor_ipad[i] = (byte) (key_bytearray[i] ^ ipad);
      }

      int counter = 64;

      // The value starts at offset 64, right after the key block.
      for (i = 0; i < value_bytearray.length; i++) {
        key_xor_ipad[counter] = value_bytearray[i];
        counter++;
      }

      //initialise the hash function for the 1st step, the hash of (( key xor ipad) concantenated with message)
      initialize(key_xor_ipad);
      seed();

      byte_hash_key_xor_ipad = new byte[16];
      // The inner digest as 16 bytes, decoded from getHash's hex.
      byte_hash_key_xor_ipad = fromHexString(getHash());

      //Perform an XOR of the key with the opad
      key_xor_opad = new byte[80];

      // 64 key bytes XOR opad plus the 16 digest bytes fill the 80-byte outer block.
      for (i = 0; i < 64; i++) {
        key_xor_opad[i] = (byte) (key_bytearray[i] ^ opad);
      }

      counter = 64;
      int temp = 0;
      //append the 16-byte inner hash
      for (i = counter; i < 80; i++) {
        // temp walks the inner digest from 0 to 15 while i fills positions 64 to 79.
        key_xor_opad[i] = byte_hash_key_xor_ipad[temp];
        temp++;
      }

      //initialise the hash function for the second step, the hash of (( key xor opad ) concantenated with ((key xor ipad) concantenated with message))
      initialize(key_xor_opad);
      // The state left by this seed is the HMAC result that getHash reports.
      seed();
    }
  }

  /**
   * Same keyed scheme over raw bytes; a null or zero-length key falls back to a plain digest of
   * value.
   */
  public MD5(byte[] value, byte[] key) {
    value_bytearray = new byte[value.length];
    key_xor_ipad = new byte[64 + value.length];
    int i;

    //first we check to see if we have a key
    if (key == null) {
      //we don't have a key so we just hash the value
      initialize(value);
      seed();
    } else {
      if (key.length == 0) {
        //we don't have a key so we just hash the value
        initialize(value);
        seed();
      } else {
        key_bytearray = new byte[key.length > 64 ? key.length : 64];
        // If key is longer than 64 bytes (block size) hash the key
        if (key.length > 64) {
          // The long key is hashed straight from the caller's array before its digest is copied
          // into the key block.
          initialize(key);
          seed();
          byte[] hash = fromHexString(getHash());
          for (i = 0; i < hash.length; i++) {
            key_bytearray[i] = hash[i];
          }
        } else {
          for (i = 0; i < key.length; i++) {
            // Masking and casting back leaves each byte unchanged.
            key_bytearray[i] = (byte) (0x00FF & (key[i]));
          }
        }

        // zero-pad the key up to the block size (64 bytes)
        if (key.length > 64) {
          for (i = 16; i < 64; i++) {
            key_bytearray[i] = 0;
          }
        } else {
          for (i = key.length; i < 64; i++) {
            key_bytearray[i] = 0;
          }
        }

        // Perform an XOR of the key with ipad and concatenate with the value message
        for (i = 0; i < 64; i++) {
          key_xor_ipad[i] = (byte) (key_bytearray[i] ^ ipad);
        }

        int counter = 64;

        for (i = 0; i < value.length; i++) {
          key_xor_ipad[counter] = value[i];
          counter++;
        }

        //initialise the hash function for the 1st step, the hash of (( key xor ipad) concantenated with message)
        initialize(key_xor_ipad);
        seed();

        byte_hash_key_xor_ipad = new byte[16];
        byte_hash_key_xor_ipad = fromHexString(getHash());

        //Perform an XOR of the key with the opad
        key_xor_opad = new byte[80];

        for (i = 0; i < 64; i++) {
          key_xor_opad[i] = (byte) (key_bytearray[i] ^ opad);
        }

        counter = 64;
        int temp = 0;
        //append the 16-byte inner hash
        for (i = counter; i < 80; i++) {
          key_xor_opad[i] = byte_hash_key_xor_ipad[temp];
          temp++;
        }

        //initialise the hash function for the second step, the hash of (( key xor opad ) concantenated with ((key xor ipad) concantenated with message))
        initialize(key_xor_opad);
        seed();
      }
    }
  }

  /**
   * Reads two chars per byte, high nibble first: "0f" gives 0x0F, and "ff" gives (15<<4)|15 = 255,
   * stored as byte -1. An odd length throws IllegalArgumentException before any parsing, and a
   * non-hex char throws from charToNibble.
   */
  public byte[] fromHexString(String str) {
    int len = str.length();
    if ((len & 1) != 0) {
      throw new IllegalArgumentException(strings[1]);
    }
    byte[] buf = new byte[len / 2];
    int i = 0;
    // i steps by two over the chars while j counts bytes, so j always equals i/2.
    for (int j = 0; i < len; j++) {
      buf[j] =
          (byte)
              ((charToNibble(str.charAt(i)) << 4) | charToNibble(str.charAt(i + 1)));
      i += 2;
    }
    return buf;
  }

  /**
   * Accepts both letter cases, so 'b' and 'B' both give 11.
   */
  private static int charToNibble(char c) {
    if ('0' <= c && c <= '9') {
      return (c - '0');
    } else if ('a' <= c && c <= 'f') {
      return (c - 'a' + 0xa);
    } else if ('A' <= c && c <= 'F') {
      return (c - 'A' + 0xA);
    } else {
      throw new IllegalArgumentException(strings[0] + c);
    }
  }

  //FF
  private static int choose(int x, int y, int z) {
    // Bitwise select: each result bit comes from y where x has a 1 and from z where x has a 0.
    return (x & y) | ((~x) & z);
  }

  //GG
  private static int majority(int x, int y, int z) {
    // Bitwise select keyed on z: bits of x where z is 1, bits of y where z is 0.
    return (x & z) | (y & ~z);
  }

  //HH
  private static int parity(int x, int y, int z) {
    // A result bit is 1 when an odd number of x, y and z have it set.
    return x ^ y ^ z;
  }

  //II
  private static int mixWithNot(int x, int y, int z) {
    // ORs x with the complement of z, then XORs the result with y.
    return y ^ (x | ~z);
  }

  //FF
  private void round1(int ii) {
    // Sixteen steps over block ii's words d[16*ii] to d[16*ii+15] in order. Each step updates one
    // register from the other three, rotates left by 7, 12, 17 or 22, and adds the next register,
    // with roles cycling A, D, C, B. The constants are signed decimal ints whose sums wrap mod
    // 2^32, so -680876936 is the word 0xD76AA478.
    A = rotintlft(A + choose(B, C, D) + d[0 + 16 * ii]
        - 680876936, 7) + B;
    D = rotintlft(D + choose(A, B, C) + d[1 + 16 * ii]
        - 389564586, 12) + A;
    C = rotintlft(C + choose(D, A, B) + d[2 + 16 * ii]
        + 606105819, 17) + D;
    B = rotintlft(B + choose(C, D, A) + d[3 + 16 * ii]
        - 1044525330, 22) + C;
    A = rotintlft(A + choose(B, C, D) + d[4 + 16 * ii]
        - 176418897, 7) + B;
    D = rotintlft(D + choose(A, B, C) + d[5 + 16 * ii]
        + 1200080426, 12) + A;
    C = rotintlft(C + choose(D, A, B) + d[6 + 16 * ii]
        - 1473231341, 17) + D;
    B = rotintlft(B + choose(C, D, A) + d[7 + 16 * ii]
        - 45705983, 22) + C;
    A = rotintlft(A + choose(B, C, D) + d[8 + 16 * ii]
        + 1770035416, 7) + B;
    D = rotintlft(D + choose(A, B, C) + d[9 + 16 * ii]
        - 1958414417, 12) + A;
    C = rotintlft(C + choose(D, A, B) + d[10 + 16 * ii]
        - 42063, 17) + D;
    B = rotintlft(B + choose(C, D, A) + d[11 + 16 * ii]
        - 1990404162, 22) + C;
    A = rotintlft(A + choose(B, C, D) + d[12 + 16 * ii]
        + 1804603682, 7) + B;
    D = rotintlft(D + choose(A, B, C) + d[13 + 16 * ii]
        - 40341101, 12) + A;
    C = rotintlft(C + choose(D, A, B) + d[14 + 16 * ii]
        - 1502002290, 17) + D;
    B = rotintlft(B + choose(C, D, A) + d[15 + 16 * ii]
        + 1236535329, 22) + C;
  }

  //GG
  private void round2(int ii) {
    // Takes message words in the order (1 + 5k) mod 16 for k = 0..15, giving 1, 6, 11, 0, 5 and so
    // on; rotations cycle 5, 9, 14, 20.
    A = rotintlft(A + majority(B, C, D) + d[1 + 16 * ii]
        - 165796510, 5) + B;
    D = rotintlft(D + majority(A, B, C) + d[6 + 16 * ii]
        - 1069501632, 9) + A;
    C = rotintlft(C + majority(D, A, B) + d[11 + 16 * ii]
        + 643717713, 14) + D;
    B = rotintlft(B + majority(C, D, A) + d[0 + 16 * ii]
        - 373897302, 20) + C;
    A = rotintlft(A + majority(B, C, D) + d[5 + 16 * ii]
        - 701558691, 5) + B;
    D = rotintlft(D + majority(A, B, C) + d[10 + 16 * ii]
        + 38016083, 9) + A;
    C = rotintlft(C + majority(D, A, B) + d[15 + 16 * ii]
        - 660478335, 14) + D;
    B = rotintlft(B + majority(C, D, A) + d[4 + 16 * ii]
        - 405537848, 20) + C;
    A = rotintlft(A + majority(B, C, D) + d[9 + 16 * ii]
        + 568446438, 5) + B;
    D = rotintlft(D + majority(A, B, C) + d[14 + 16 * ii]
        - 1019803690, 9) + A;
    C = rotintlft(C + majority(D, A, B) + d[3 + 16 * ii]
        - 187363961, 14) + D;
    B = rotintlft(B + majority(C, D, A) + d[8 + 16 * ii]
        + 1163531501, 20) + C;
    A = rotintlft(A + majority(B, C, D) + d[13 + 16 * ii]
        - 1444681467, 5) + B;
    D = rotintlft(D + majority(A, B, C) + d[2 + 16 * ii]
        - 51403784, 9) + A;
    C = rotintlft(C + majority(D, A, B) + d[7 + 16 * ii]
        + 1735328473, 14) + D;
    B = rotintlft(B + majority(C, D, A) + d[12 + 16 * ii]
        - 1926607734, 20) + C;
  }

  //HH
  private void round3(int ii) {
    // Takes words in the order (5 + 3k) mod 16, giving 5, 8, 11, 14, 1 and so on; rotations cycle
    // 4, 11, 16, 23.
    A = rotintlft(A + parity(B, C, D) + d[5 + 16 * ii]
        - 378558, 4) + B;
    D = rotintlft(D + parity(A, B, C) + d[8 + 16 * ii]
        - 2022574463, 11) + A;
    C = rotintlft(C + parity(D, A, B) + d[11 + 16 * ii]
        + 1839030562, 16) + D;
    B = rotintlft(B + parity(C, D, A) + d[14 + 16 * ii]
        - 35309556, 23) + C;
    A = rotintlft(A + parity(B, C, D) + d[1 + 16 * ii]
        - 1530992060, 4) + B;
    D = rotintlft(D + parity(A, B, C) + d[4 + 16 * ii]
        + 1272893353, 11) + A;
    C = rotintlft(C + parity(D, A, B) + d[7 + 16 * ii]
        - 155497632, 16) + D;
    B = rotintlft(B + parity(C, D, A) + d[10 + 16 * ii]
        - 1094730640, 23) + C;
    A = rotintlft(A + parity(B, C, D) + d[13 + 16 * ii]
        + 681279174, 4) + B;
    D = rotintlft(D + parity(A, B, C) + d[0 + 16 * ii]
        - 358537222, 11) + A;
    C = rotintlft(C + parity(D, A, B) + d[3 + 16 * ii]
        - 722521979, 16) + D;
    B = rotintlft(B + parity(C, D, A) + d[6 + 16 * ii]
        + 76029189, 23) + C;
    A = rotintlft(A + parity(B, C, D) + d[9 + 16 * ii]
        - 640364487, 4) + B;
    D = rotintlft(D + parity(A, B, C) + d[12 + 16 * ii]
        - 421815835, 11) + A;
    C = rotintlft(C + parity(D, A, B) + d[15 + 16 * ii]
        + 530742520, 16) + D;
    B = rotintlft(B + parity(C, D, A) + d[2 + 16 * ii]
        - 995338651, 23) + C;
  }

  //II
  private void round4(int ii) {
    // Takes words in the order 7k mod 16, giving 0, 7, 14, 5, 12 and so on; rotations cycle 6, 10,
    // 15, 21.
    A = rotintlft(A + mixWithNot(B, C, D) + d[0 + 16 * ii]
        - 198630844, 6) + B;
    D = rotintlft(D + mixWithNot(A, B, C) + d[7 + 16 * ii]
        + 1126891415, 10) + A;
    C = rotintlft(C + mixWithNot(D, A, B) + d[14 + 16 * ii]
        - 1416354905, 15) + D;
    B = rotintlft(B + mixWithNot(C, D, A) + d[5 + 16 * ii]
        - 57434055, 21) + C;
    A = rotintlft(A + mixWithNot(B, C, D) + d[12 + 16 * ii]
        + 1700485571, 6) + B;
    D = rotintlft(D + mixWithNot(A, B, C) + d[3 + 16 * ii]
        - 1894986606, 10) + A;
    C = rotintlft(C + mixWithNot(D, A, B) + d[10 + 16 * ii]
        - 1051523, 15) + D;
    B = rotintlft(B + mixWithNot(C, D, A) + d[1 + 16 * ii]
        - 2054922799, 21) + C;
    A = rotintlft(A + mixWithNot(B, C, D) + d[8 + 16 * ii]
        + 1873313359, 6) + B;
    D = rotintlft(D + mixWithNot(A, B, C) + d[15 + 16 * ii]
        - 30611744, 10) + A;
    C = rotintlft(C + mixWithNot(D, A, B) + d[6 + 16 * ii]
        - 1560198380, 15) + D;
    B = rotintlft(B + mixWithNot(C, D, A) + d[13 + 16 * ii]
        + 1309151649, 21) + C;
    A = rotintlft(A + mixWithNot(B, C, D) + d[4 + 16 * ii]
        - 145523070, 6) + B;
    D = rotintlft(D + mixWithNot(A, B, C) + d[11 + 16 * ii]
        - 1120210379, 10) + A;
    C = rotintlft(C + mixWithNot(D, A, B) + d[2 + 16 * ii]
        + 718787259, 15) + D;
    B = rotintlft(B + mixWithNot(C, D, A) + d[9 + 16 * ii]
        - 343485551, 21) + C;
  }

  /**
   * Pads to a multiple of 64 bytes: one 0x80 byte, then zeros, then the message bit length in 8
   * little-endian bytes.
   */
  private void initialize(byte[] bytemsg) {
    long mdi = bytemsg.length * 8;
    int i = bytemsg.length % 64;
    // Leaves room for the 0x80 byte and the 8-byte length: with i < 56 at least 9 bytes remain in
    // the last block, otherwise a whole extra block is added. For example, 3 bytes give padding 61
    // and length 64, 56 bytes give padding 72 and length 128, and 64 bytes give padding 64 and
    // length 128.
    int padding = (i < 56) ? (64 - i) : ((64 - i) + 64);
    int newlength = bytemsg.length + padding;
    byte[] newbyteMsg = new byte[newlength];

    for (i = 0; i < bytemsg.length; i++) {
      newbyteMsg[i] = bytemsg[i];
    }
    // Marker byte right after the message; the bytes up to the length field are already zero in a
    // new Java array.
    newbyteMsg[bytemsg.length] = (byte) 0x80;
    for (i = newbyteMsg.length + 1; i < (newlength - 8); i++) {
      newbyteMsg[i] = 0;
    }
    // Add length. E.g. "abc" => 24 => 0x18 0x00 0x00 0x00...
    for (i = 0; i < 8; i++) {
      newbyteMsg[newlength - 8 + i] = ((byte) (mdi & 255));
      mdi = mdi >> 8;
    }

    // MD5's initial chaining values; resetting them here is what lets the keyed constructors reuse
    // the instance for each hash.
    A = 0x67452301;
    B = 0xefcdab89;
    C = 0x98badcfe;
    D = 0x10325476;

    // newlength is a multiple of 64, so numwords is a multiple of 16, one group of 16 per block.
    numwords = newlength / 4;
    d = new int[numwords];
    for (i = 0; i < newlength; i += 4) {
      // Packs 4 bytes little-endian, so 0x01 0x02 0x03 0x04 gives 0x04030201; the & 0xff stops
      // negative bytes from sign-extending into the higher bits.
      d[i / 4] = ((newbyteMsg[i] & 0xff)
          + ((newbyteMsg[i + 1] & 0xff) << 8)
          + ((newbyteMsg[i + 2] & 0xff) << 16)
          + ((newbyteMsg[i + 3] & 0xff) << 24));
    }
  }

  @Override
  public String toString() {
    // 32 hex chars, which reflect the current input only after seed has run on it.
    return tohex(A) + tohex(B) + tohex(C) + tohex(D);
  }

  public String getHash() {
    return this.toString();
  }

  private void seed() {
    int i, aa, bb, cc, dd;
    // One pass per 64-byte block, with i selecting which 16 words of d the rounds read.
    for (i = 0; i < numwords / 16; i++) {
      // Saves the chaining words so they can be added back after the four rounds.
      aa = A;
      bb = B;
      cc = C;
      dd = D;

      round1(i);
      round2(i);
      round3(i);
      round4(i);

      // Adds the saved words back, wrapping mod 2^32, which finishes the block.
      A += aa;
      B += bb;
      C += cc;
      D += dd;
    }
  }

  private static int rotintlft(int val, int numbits) {
    // Left rotation: >>> brings the high bits in without sign extension, so 0x80000001 rotated by
    // 1 is 0x00000003. Callers pass 4 to 23, which keeps both shift counts in range.
    return ((val << numbits) | (val >>> (32 - numbits)));
  }

  private static String tohex(int i) {
    String s = "";
    // Emits the low byte first, high nibble before low nibble, so 0x67452301 becomes "01234567";
    // the arithmetic shift does not matter because only four bytes are read.
    for (int j = 0; j < 4; j++) {
      s +=
          Integer.toString((i >> 4) & 0x0F, 16) + Integer.toString(i & 0x0F, 16);
      i >>= 8;
    }
    return s;
  }

  /**
   * Message texts built once at class load: index 1 for odd-length input in fromHexString, index 0
   * prefixed to the bad char in charToNibble.
   */
  private static final String[] strings = {
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
  };

  /**
   * A single-char input is XORed with 2 before decodeString handles it; inputs of any other length
   * pass through unchanged.
   */
  private static char[] decodeChars(String str) {
    char[] result = str.toCharArray();
    if (result.length == 1) {
      result[0] ^= 2;
    }
    return result;
  }

  private static String decodeString(char[] obfuscatedString) {
    char[] deobfuscatedString = obfuscatedString;
    // counter advances in the loop body; the header's update leaves chars as it is.
    for (int counter = 0, chars = deobfuscatedString.length; chars > counter; chars = chars) {
      char c = deobfuscatedString[counter];
      int key;
      // The XOR key cycles with position mod 5, and the resulting string is interned.
      switch (counter % 5) {
        case 0:
          key = '^';
          break;

        case 1:
          key = 'T';
          break;

        case 2:
          key = (int) ' ';
          break;

        case 3:
          key = '\016';
          break;

        case 4:
        default:
          key = 2;
          break;

      }
      deobfuscatedString[counter] = (char) (c ^ key);
      counter++;
    }
    return new String(deobfuscatedString).intern();
  }

}
