package com.elrorio.inet.util;

/**
 * Base64 encoding and decoding.
 * <p>The encoder writes a carriage return and line feed ("\r\n") each time an output line reaches
 * the configured line length (72 characters by default). The decoder skips every character that is
 * not part of the alphabet.
 * <p>The decoder converts characters into their numeric values by looking them up in a table like this:
 * <pre>
 * 'A' =  0   'Q' = 16   'g' = 32   'w' = 48
 * 'B' =  1   'R' = 17   'h' = 33   'x' = 49
 * 'C' =  2   'S' = 18   'i' = 34   'y' = 50
 * 'D' =  3   'T' = 19   'j' = 35   'z' = 51
 * 'E' =  4   'U' = 20   'k' = 36   '0' = 52
 * 'F' =  5   'V' = 21   'l' = 37   '1' = 53
 * 'G' =  6   'W' = 22   'm' = 38   '2' = 54
 * 'H' =  7   'X' = 23   'n' = 39   '3' = 55
 * 'I' =  8   'Y' = 24   'o' = 40   '4' = 56
 * 'J' =  9   'Z' = 25   'p' = 41   '5' = 57
 * 'K' = 10   'a' = 26   'q' = 42   '6' = 58
 * 'L' = 11   'b' = 27   'r' = 43   '7' = 59
 * 'M' = 12   'c' = 28   's' = 44   '8' = 60
 * 'N' = 13   'd' = 29   't' = 45   '9' = 61
 * 'O' = 14   'e' = 30   'u' = 46   '+' = 62
 * 'P' = 15   'f' = 31   'v' = 47   '/' = 63
 * </pre>
 * @see Codec
 * @see QuotedPrintable
 * @see Uuencode
 */
public class Base64 implements Codec {

  int lineLength= 72;
  private static char[] alphabet= unmaskString( toMaskedChars("") ).toCharArray();
    private static byte[] codes= new byte[256];
  static {
      for (int i= 0; i < 256; i++) { codes[i]= -1; }
      for (int i= 'A'; i <= 'Z'; i++) { codes[i]= (byte) (i - 'A'); }
      for (int i= 'a'; i <= 'z'; i++) { codes[i]= (byte) (26 + i - 'a'); }
      for (int i= '0'; i <= '9'; i++) { codes[i]= (byte) (52 + i - '0'); }
      codes['+']= 62;
      codes['/']= 63;
  }

  private static final String[] messages= { Base64.unmaskString( Base64.toMaskedChars("") ), Base64.unmaskString( Base64.toMaskedChars("") ) };

  /**
   * Encodes the specified set of bytes using the Base64 encoding scheme
   * with carriage return and line feed ("\r\n") characters for line breaks.
   * @param b The byte array to encode.
   * @return The char array containing the encoded characters, including line breaks.
   */
  public char[] encode( byte[] b ) {
    char[] allChars= new char[ ((b.length+2)/3)*6 ]; // room for padding and line breaks
    int charsIndex= 0;
    int lineIndex= 0;
    for (int i= 0; i < b.length; i += 3) {
      boolean three= false;
      boolean two= false;
      int workingByte= (0xFF & b[i]) << 8;
      if ( i+1 < b.length ) { // there is b[i+1] byte to use
        workingByte |= (0xFF & b[i+1]);
        two= true;
      }
      workingByte <<= 8;
      if ( i+2 < b.length ) { // there is a b[i+2] byte to use
        workingByte |= (0xFF & b[i+2]);
        three= true;
      }
      // index 64 of the alphabet is the padding character
      allChars[charsIndex+3]= alphabet[ three ? workingByte&0x3F : 64 ];
      workingByte >>= 6;
      allChars[charsIndex+2]= alphabet[ two ? workingByte&0x3F : 64 ];
      workingByte >>= 6;
      allChars[charsIndex+1]= alphabet[ workingByte&0x3F ];
      workingByte >>= 6;
      allChars[charsIndex+0]= alphabet[ workingByte&0x3F ];
      charsIndex += 4;
      lineIndex += 4;
      if ( lineIndex == lineLength ) { // line is full, append CRLF
        allChars[charsIndex+0]= (char) 13;
        allChars[charsIndex+1]= (char) 10;
        charsIndex += 2;
        lineIndex= 0;
      }
    }
    char[] newArray= new char[charsIndex];
    System.arraycopy( allChars, 0, newArray, 0, charsIndex );
    return newArray;
  }

  /**
   * Decodes the specified character array of Base64 characters into bytes and returns them.
   * @param s The characters to extract and return the bytes from.
   * @return The byte array where character values have been converted to binary bytes.
   */
  public byte[] decode( char[] s ) {
    int length= s.length;
    // count the characters that belong to the alphabet
    for (int i= 0; i < s.length; i++) { if ( s[i] > 255 || codes[s[i]] < 0 ) { length--; } } // skip characters outside the alphabet
    int maxBytes= (length/4) * 3; // bytes from the full quads
    if ( (length % 4) == 3 ) { maxBytes += 2; } // a partial quad of three characters yields two bytes
    if ( (length % 4) == 2 ) { maxBytes += 1; } // a partial quad of two characters yields one byte
    byte[] bytes= new byte[maxBytes];
    int bitBucket= 0;
    int bucketBits= 0;
    int bytesIndex= 0;
    for (int i= 0; i < s.length; i++) { // do the conversion
      int curBits= ( s[i] > 255 ) ? (byte) -1 : codes[s[i]]; // ignore illegal values
      if ( curBits >= 0 ) { // is valid if it matches a character in the lookup table
        bitBucket= bitBucket << 6; // 6 zeros on the right side (the lower side)
        bucketBits += 6;
        bitBucket= bitBucket | curBits;
        if ( bucketBits >= 8 ) { // we have enough to write a byte
          bucketBits -= 8;
          bytes[bytesIndex++]= (byte) ((bitBucket >> bucketBits) & 0xFF);
        }
      }
    }
    // there might still be remaining bits in the bitBucket
    if ( bytesIndex != bytes.length ) { // our calculation was wrong, throw exception
      throw new Error( Base64.messages[0] + bytesIndex + Base64.messages[1] + bytes.length + "" );
    }
    return bytes;
  }

  /**
   * Sets the number of characters per line in the output, where a line is automatically terminated
   * by a carriage return and line feed, or "\r\n".
   * @param lineLength The number of characters per line, excluding carriage return and line feed.
   */
  public void setLineLength( int lineLength ) {
    this.lineLength= lineLength;
  }

  /**
   * Returns the number of characters per line in the output, where a line is automatically terminated
   * by a carriage return and line feed, or "\r\n".
   * @return The number of characters per line.
   */
  public int getLineLength() {
    return this.lineLength;
  }

  private static char[] toMaskedChars(String src) {
    char[] dest= src.toCharArray();
    if (dest.length == 1) dest[0] ^= (byte) 4;
    return dest;
  }

  private static String unmaskString(char[] src) {
    for (int i= 0; i < src.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask= 0x6f;
          break;
        case 1:
          mask= 0x6d;
          break;
        case 2:
          mask= 0x15;
          break;
        case 3:
          mask= 0x52;
          break;
        default:
          mask= 0x04;
          break;
      }
      src[i]^= mask;
    }
    return new String(src).intern();
  }
}
