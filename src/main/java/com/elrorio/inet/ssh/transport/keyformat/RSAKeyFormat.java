/*
 * Converts RSA public keys and signatures between Java security objects and SSH wire blobs. A key
 * blob is an SSH string holding ALGORITHM followed by the public exponent and the modulus as
 * mpints; format writes that layout and getKeyFrom reads it back in the same order. sign places
 * the JCA signature bytes after the algorithm name, and getSignatureFrom strips that name again to
 * recover the raw bytes that verifySignature hands to the JCA verifier.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA key format.
 */
public class RSAKeyFormat
extends KeyFormat {
  
  public static final String ALGORITHM      = decodeString(toXorChars(""));
  public static final String JAVA_ALGORITHM = decodeString(toXorChars(""));
  private static final String signatureAlgorithm = decodeString(toXorChars(""));
  /**
   * Index 1 serves as the charset name for every conversion between ALGORITHM and bytes; the other
   * entries are used only as failure messages.
   */
  private static final String[] decodedStrings = {
      decodeString(toXorChars("")),
      decodeString(toXorChars("")), decodeString(toXorChars("")),
      decodeString(toXorChars(""))
      };
  
  
  public RSAKeyFormat() {
    super(ALGORITHM);
  }
  
  
  @Override
  public PublicKey getKeyFrom(byte[] blob)
  throws KeyFormatException {
    Assert.notNull(blob);
    ByteArrayInputStream blobin = new ByteArrayInputStream(blob);
    
    // A name that does not equal ALGORITHM fails the assertion before any mpint is read, so a key
    // blob for another algorithm is rejected early.
    try {
      // read in the formatted algorithm name
      Assert.isTrue(
          new String(SshString.readValue(blobin), decodedStrings[1]).equals(ALGORITHM),
          decodedStrings[0]);
      // read in the key data
      BigInteger pubExponent = SshMpint.readBigIntegerFrom(blobin);
      // The exponent comes before the modulus on the wire, but RSAPublicKeySpec takes the modulus
      // first, so the two are swapped when the spec is built.
      BigInteger modulus     = SshMpint.readBigIntegerFrom(blobin);
      
      // create the public key spec and return the key
      RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(modulus, pubExponent);
      
      return KeyFactory.getInstance(JAVA_ALGORITHM).generatePublic(pubKeySpec);
    }
    catch (Exception e) {
      throw new KeyFormatException(e);
    }
  }
  
  
  @Override
  public byte[] format(PublicKey key)
  throws KeyFormatException {
    // This check runs outside the try block, so its failure is not wrapped in KeyFormatException.
    Assert.isTrue((key instanceof RSAPublicKey), decodedStrings[2]);
    RSAPublicKey rsaKey = (RSAPublicKey)key;
    
    // create the array to store the formatted key
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    
    try {
      // write out the algorithm name
      SshString.writeValue(ALGORITHM.getBytes(decodedStrings[1]), byteOut);
      // write out the public exponent and modulus
      SshMpint.writeBigIntegerTo(rsaKey.getPublicExponent(), byteOut);
      SshMpint.writeBigIntegerTo(rsaKey.getModulus(), byteOut);
      
      return byteOut.toByteArray();
    }
    catch (Exception e) {
      throw new KeyFormatException(e);
    }
  }
  
  
  @Override
  public byte[] getSignatureFrom(byte[] blob)
  throws KeyFormatException {
    Assert.notNull(blob);
    ByteArrayInputStream blobin = new ByteArrayInputStream(blob);
    
    try {
      // read in the formatted algorithm name and return the raw signature bytes
      Assert.isTrue(
          new String(SshString.readValue(blobin), decodedStrings[1]).equals(ALGORITHM),
          decodedStrings[0]);
      
      // Only the second SSH string is returned; any bytes left in the blob after it are ignored.
      return SshString.readValue(blobin);
    }
    catch (Exception e) {
      throw new KeyFormatException(e);
    }
  }
  
  
  @Override
  public byte[] sign(byte[] data, PrivateKey key)
  throws KeyFormatException {
    Assert.notNull(data);
    Assert.notNull(key);
    
    // create the array to store the signature
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    
    try {
      Signature signer = Signature.getInstance(signatureAlgorithm);
      
      signer.initSign(key);
      signer.update(data);
      // The JCA signature bytes are stored unchanged as the second SSH string, with no
      // reformatting.
      byte[] signature = signer.sign();
      
      // write out the algorithm name
      SshString.writeValue(ALGORITHM.getBytes(decodedStrings[1]), byteOut);
      // write out the signature bytes
      SshString.writeValue(signature, byteOut);
      
      return byteOut.toByteArray();
    }
    catch (Exception e) {
      throw new KeyFormatException(e);
    }
  }
  
  
  @Override
  public void verifySignature(byte[] signature, byte[] data, PublicKey key)
  throws KeyFormatException {
    try {
      // A false verify result throws KeyFormatException inside the try, and the catch then wraps
      // it in another KeyFormatException with the first as its cause.
      Signature signer = Signature.getInstance(signatureAlgorithm);
      
      signer.initVerify(key);
      signer.update(data);
      
      // if the signature isn't verified, throw an exception
      if (!signer.verify(signature)) {throw new KeyFormatException(decodedStrings[3]);}
    }
    catch (Exception e) {
      throw new KeyFormatException(e);
    }
  }
  
  
  @Override
  public KeyPair generateKeyPair()
  throws KeyFormatException {
    try {
      // No initialize call is made, so the generator uses the provider's default key size and
      // parameters.
      return KeyPairGenerator.getInstance(JAVA_ALGORITHM).generateKeyPair();
    }
    catch (Exception e) {
      throw new KeyFormatException(e);
    }
  }
  
  
  /**
   * Only a one-character value has its character XORed with 0x5c here; longer or empty values pass
   * to decodeString unchanged.
   */
  private static char[] toXorChars(String value) {
    char[] charArray = value.toCharArray();
    if (charArray.length == 1) {charArray[0] ^= 0x5c;}
    return charArray;
  }
  
  
  /**
   * Each character is XORed in place with a key chosen by its position modulo 5 from five fixed
   * constants, for example position 7 gives 7 % 5 = 2 and key 72; the result is interned so equal
   * constants share one instance.
   */
  private static String decodeString(char[] chars) {
    int size = chars.length;
    for (int i = 0; size > i; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 122;
          break;
        case 1:
          key = 126;
          break;
        case 2:
          key = 72;
          break;
        case 3:
          key = 22;
          break;
        default:
          key = 92;
          break;
      }
      chars[i] ^= key;
    }
    return new String(chars).intern();
  }
  
}
