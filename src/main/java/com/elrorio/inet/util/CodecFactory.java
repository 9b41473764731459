package com.elrorio.inet.util;

/**
 * This utility can be used to return a Codec implementation for Base64,
 * QuotedPrintable, or Uuencode.
 * @see Codec
 * @see QuotedPrintable
 * @see Uuencode
 * @see Base64
 */
public class CodecFactory {

  private static final String[] codecNames= { 
    CodecFactory.unmaskString( CodecFactory.toMaskedChars("") ), 
    CodecFactory.unmaskString( CodecFactory.toMaskedChars("") ), 
    CodecFactory.unmaskString( CodecFactory.toMaskedChars("") ) 
  };

  private CodecFactory() {
  }

  /**
   * Returns an instance of a Codec class for the requested name of the codec implementation
   * (case-insensitive), or null if the name is not recognized.
   * @param name The name of the codec implementation.
   * @return A Base64, QuotedPrintable or Uuencode object, or null if the name is not recognized.
   */
  public static Codec getCodec( String name ) {
    if ( name == null ) { return null; }
    name= name.toLowerCase();
    Codec codec= null;
    if ( name.equals( CodecFactory.codecNames[1] ) ) { codec= new Base64(); }
    else if ( name.equals( CodecFactory.codecNames[0] ) ) { codec= new QuotedPrintable(); }
    else if ( name.equals( CodecFactory.codecNames[2] ) ) { codec= new Uuencode(); }
    else if ( name.equals( "" ) ) { codec= new Base64(); }
    else if ( name.equals( "" ) ) { codec= new QuotedPrintable(); }
    return codec;
  }

  private static char[] toMaskedChars(String src) {
    char[] dest= src.toCharArray();
    if (dest.length == 1) dest[0] ^= (byte) 72;
    return dest;
  }

  private static String unmaskString(char[] src) {
    for (int i= 0; i < src.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask= 0x7b;
          break;
        case 1:
          mask= 0x12;
          break;
        case 2:
          mask= 0x09;
          break;
        case 3:
          mask= 0x2e;
          break;
        default:
          mask= 0x48;
          break;
      }
      src[i]^= mask;
    }
    return new String(src).intern();
  }
}
