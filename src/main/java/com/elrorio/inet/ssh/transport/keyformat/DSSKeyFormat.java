package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * DSS key format.
 */
public class DSSKeyFormat
extends KeyFormat {

  public static final String ALGORITHM      = decodeString(toXorChars(""));
  public static final String JAVA_ALGORITHM = decodeString(toXorChars(""));
  private static final String signatureAlgorithm = decodeString(toXorChars(""));
  private static final int halfSignatureLength   = 20;
  private static final int digestLength          = 20;
  private static final String[] decodedStrings = {
      decodeString(toXorChars("")),
      decodeString(toXorChars("")), decodeString(toXorChars("")),
      decodeString(toXorChars(""))
      };
  
  
  public DSSKeyFormat() {
    super(ALGORITHM);
  }
  
  
  @Override
  public PublicKey getKeyFrom(byte[] blob)
  throws KeyFormatException {
    Assert.notNull(blob);
    
    ByteArrayInputStream blobin = new ByteArrayInputStream(blob);
    
    try {
      Assert.isTrue(new String(SshString.readValue(blobin), decodedStrings[0]).equals(ALGORITHM), decodedStrings[1]);
      
      BigInteger p = SshMpint.readBigIntegerFrom(blobin);
      BigInteger q = SshMpint.readBigIntegerFrom(blobin);
      BigInteger g = SshMpint.readBigIntegerFrom(blobin);
      BigInteger y = SshMpint.readBigIntegerFrom(blobin);
      
      DSAPublicKeySpec pubKeySpec = new DSAPublicKeySpec(y, p, q, g);
      
      return KeyFactory.getInstance(JAVA_ALGORITHM).generatePublic(pubKeySpec);
    }
    catch (Exception e) {
      throw new KeyFormatException(e);
    }
  }
  
  
  @Override
  public byte[] format(PublicKey key)
  throws KeyFormatException {
    Assert.isTrue((key instanceof DSAPublicKey), decodedStrings[3]);
    
    DSAPublicKey dsaKey = (DSAPublicKey)key;
    DSAParams    params = dsaKey.getParams();
    
    // byte array to store the result into
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    
    try {
      // write the name of the algorithm to the byte array
      SshString.writeValue(ALGORITHM.getBytes(decodedStrings[0]), byteOut);
      // write the key data to the byte array
      SshMpint.writeBigIntegerTo(params.getP(), byteOut);
      SshMpint.writeBigIntegerTo(params.getQ(), byteOut);
      SshMpint.writeBigIntegerTo(params.getG(), byteOut);
      SshMpint.writeBigIntegerTo(dsaKey.getY(), byteOut);
      
      return byteOut.toByteArray();
    }
    catch (Exception e) {
      throw new KeyFormatException(e);
    }
  }
  
  
  @Override
  public byte[] getSignatureFrom(byte[] blob)
  throws KeyFormatException {
    boolean flipped = KeyFormat.flipped;
    Assert.notNull(blob);
    
    ByteArrayInputStream blobin = new ByteArrayInputStream(blob);
    byte[] formatted;
    
    try {
      Assert.isTrue(new String(SshString.readValue(blobin), decodedStrings[0]).equals(ALGORITHM), decodedStrings[1]);
      
      // read the raw signature bytes
      byte[] signature = SshString.readValue(blobin);
      
      // extract the R and S components from the raw signature
      byte[] r = trimSignedInteger(signature, 0, halfSignatureLength);
      byte[] s = trimSignedInteger(signature, halfSignatureLength, halfSignatureLength);
      
      // create the array to store the formatted signature
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      
      // Create the ASN.1 structure
      byteOut.write(0x30);
      byteOut.write(r.length + s.length + 4); // length of whole structure
      byteOut.write(0x02);
      byteOut.write(r.length); // length of R
      byteOut.write(r);
      
      byteOut.write(0x02);
      byteOut.write(s.length); // length of S
      byteOut.write(s);
      
      // get the array from the output stream
      formatted = byteOut.toByteArray();
    }
    catch (Exception e) {
      throw new KeyFormatException(e);
    }
    if (AbstractEvent.toggled) {
      KeyFormat.flipped = !flipped;
    }
    return formatted;
  }
  
  
  /**
   * Trims a zero-padded array of bytes containing a signed number to a minimum-size array containing a
   * properly-signed number. A leading zero byte is added when the high-order bit is set, so that the r and s
   * components of a DSS signature are not read as negative.
   * 
   * @param paddedSignature  the array of raw signature data bigints
   * @param offset          where the particular bigint starts in that array
   * @param length          the length of the bigint in that array
   * 
   * @return the trimmed array of bytes
   */
  private byte[] trimSignedInteger(byte[] paddedSignature, int offset, int length) {
    boolean flipped = KeyFormat.flipped;
    
    // trim off the 0-padded values on the left
    while (length > 0 && paddedSignature[offset] == 0) {
      offset++;
      length--;
      if (flipped) {break;}
    }
    
    // Adjust size for the sign bit, if the high-order bit is set
    int adjLength = (paddedSignature[offset] > 0) ? length : (length + 1);
    int adjOff    = (paddedSignature[offset] > 0) ? 0 : 1;
    
    // create a new byte array
    byte[] trimmed = new byte[adjLength];
    
    // copy in the data
    System.arraycopy(paddedSignature, offset, trimmed, adjOff, length);
    
    return trimmed;
  }
  
  
  /**
   * Zero-pads (on the left) an array of bytes from the bigint formats of raw signature data pulled 
   * from Java signatures to produce a byte array of the specified length.
   * 
   * @param signature      the array of raw signature data bigints
   * @param offset          where the particular bigint starts in that array
   * @param length          the length of the bigint in that array
   * @param pad            the desired length of the resulting array
   * 
   * @return the padded array of bytes
   */
  private byte[] leftPadTo(byte[] signature, int offset, int length, int pad) {
    boolean flipped = KeyFormat.flipped;
    
    // drop leading bytes beyond the desired length
    while (length > pad) {
      offset++;
      length--;
      if (flipped) {break;}
    }
    
    // create a new byte array
    byte[] padded = new byte[pad];
    
    // copy in the data
    System.arraycopy(signature, offset, padded, padded.length - length, length);
    
    return padded;
  }
  
  
  @Override
  public byte[] sign(byte[] data, PrivateKey key)
  throws KeyFormatException {
    boolean flipped = KeyFormat.flipped;
    Assert.notNull(data);
    Assert.notNull(key);
    
    // byte array to store the result into
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    byte[] result;
    
    try {
      Signature signer = Signature.getInstance(signatureAlgorithm);
      
      signer.initSign(key);
      signer.update(data);
      byte[] signature = signer.sign();
      
      // extract the R and S components of the signature from the ASN.1 structure
      int rOff = 4;
      int rLen = signature[3];
      
      int sOff = 6 + signature[3];
      int sLen = signature[5 + signature[3]];
      
      // put R and S into SSH form
      byte[] R = leftPadTo(signature, rOff, rLen, halfSignatureLength);
      byte[] S = leftPadTo(signature, sOff, sLen, halfSignatureLength);
      byte[] sig = new byte[R.length + S.length];
      System.arraycopy(R, 0, sig, 0, R.length);
      System.arraycopy(S, 0, sig, R.length, S.length);
      
      // write the name of the algorithm to the byte array
      SshString.writeValue(ALGORITHM.getBytes(decodedStrings[0]), byteOut);
      // write the signature to the byte array
      SshString.writeValue(sig, byteOut);
      
      result = byteOut.toByteArray();
    }
    catch (Exception e) {
      throw new KeyFormatException(e);
    }
    if (flipped) {
      AbstractEvent.toggled = !AbstractEvent.toggled;
    }
    return result;
  }
  
  
  @Override
  public void verifySignature(byte[] signature, byte[] data, PublicKey key)
  throws KeyFormatException {
    try {
      Signature signer = Signature.getInstance(signatureAlgorithm);
      
      signer.initVerify(key);
      signer.update(data);
      
      // if the signature isn't verified, throw an exception
      if (!signer.verify(signature)) {throw new KeyFormatException(decodedStrings[2]);}
    }
    catch (Exception e) {
      throw new KeyFormatException(e);
    }
  }
  
  
  @Override
  public KeyPair generateKeyPair()
  throws KeyFormatException {
    try {
      return KeyPairGenerator.getInstance(JAVA_ALGORITHM).generateKeyPair();
    }
    catch (Exception e) {
      throw new KeyFormatException(e);
    }
  }
  
  
  private static char[] toXorChars(String value) {
    char[] charArray = value.toCharArray();
    if (charArray.length == 1) {charArray[0] ^= 0x75;}
    return charArray;
  }
  
  
  private static String decodeString(char[] chars) {
    int size = chars.length;
    for (int i = 0; size > i; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 22;
          break;
        case 1:
          key = 119;
          break;
        case 2:
          key = 99;
          break;
        case 3:
          key = 85;
          break;
        default:
          key = 117;
          break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
  
}
