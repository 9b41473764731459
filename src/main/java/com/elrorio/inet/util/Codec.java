package com.elrorio.inet.util;

/**
 * Transfer encoding of binary data as text.
 * @see CodecFactory
 */
public interface Codec {

  /**
   * Encoded output may include line breaks, as Base64's does.
   */
  char[] encode(byte[] data);

  byte[] decode(char[] text);
}
