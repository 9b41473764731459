/*
 * Stores a key pair as nothing more than the encoded private key, and restores the whole pair from
 * it. Reading parses the file bytes as PKCS#8 through a KeyFactory, trying two algorithm names in
 * turn. It then recomputes the public key from the private material: from the modulus and CRT
 * public exponent in the branch that casts to RSAPrivateKey, or as y = g^x mod p in the branch
 * that casts to DSAPrivateKey. Writing stores only the private key's encoding.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class PKCS8KeyPairFile implements KeyPairImporter, KeyPairExporter {
	
	private String          provider;
	protected File file;
	
	public PKCS8KeyPairFile(String provider, File file) {
		setProvider(provider);
		setFile(file);
	}
	
	public PKCS8KeyPairFile(File file) {
		this(null, file);
	}
	
	public String getProvider() {
		return provider;
	}
	
	public void setProvider(String provider) {
		this.provider = provider;
	}

	public synchronized File getFile() {
		return file;
	}
	
	public synchronized void setFile(File file) {
		Assert.notNull(file);
		this.file = file;
	}
	
	public synchronized KeyPairRecord getKeyPair() throws IOException {
		// The buffer is sized from the file length before the file is opened, so the whole file is
		// expected to fit in an int-sized array.
		byte[] bytes = new byte[(int)file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			IOTools.read(bytes, in);
			KeyPair keyPair = restoreKeyPair(bytes);
			// A null pair means neither algorithm produced a pair from the bytes, and the read
			// fails with a fixed message.
			if (keyPair == null) {
				throw new IOException(strings[2]);
			}
			
			// The one-argument KeyPairRecord constructor attaches an empty certificate array and
			// the current date.
			return new KeyPairRecord(keyPair);
		} finally {
			IOTools.close(in);
		}
	}
	
	public synchronized void setKeyPair(KeyPairRecord keyPairRecord) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			// For standard private keys, getEncoded gives the PKCS#8 form that getKeyPair parses.
			// The public key is not stored because reading recomputes it.
			out.write(keyPairRecord.getPrivate().getEncoded());
		} finally {
			IOTools.close(out);
		}
	}
	
	private KeyPair restoreKeyPair(byte[] bytes) throws IOException {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(bytes);
			// The second string entry is tried first and the first entry only if that gives null.
			// These are the same names compared in the overload, so the algorithm used for lookup
			// matches the cast that follows.
			KeyPair keyPair = restoreKeyPair(spec, strings[1]);
			if (keyPair == null) {
				keyPair = restoreKeyPair(spec, strings[0]);
			}
			return keyPair;
		} catch (Exception e) {
			throw IOTools.ioException(e);
		}
	}
	
	/**
	 * Any exception returns null: an unsupported algorithm, a format the factory rejects, a failed
	 * cast or a failed spec conversion. Null is also returned when the private key's algorithm
	 * matches neither name.
	 */
	private KeyPair restoreKeyPair(KeySpec keySpec, String algorithm) {
		try {
			KeyFactory kf = StringTools.isValidString(provider) ? KeyFactory.getInstance(algorithm, provider) : KeyFactory.getInstance(algorithm);
			PrivateKey privateKey = kf.generatePrivate(keySpec);
			if (privateKey.getAlgorithm().equals(strings[1])) {
				return new KeyPair(restoreRSAKey((RSAPrivateKey)privateKey, kf), privateKey);
			} else if (privateKey.getAlgorithm().equals(strings[0])) {
				return new KeyPair(restoreDSAKey((DSAPrivateKey)privateKey, kf), privateKey);
			}
		} catch (Exception e) {}
			
		return null;
	}
	
	private PublicKey restoreRSAKey(RSAPrivateKey privateKey, KeyFactory kf) throws Exception {
		// RSAPrivateKey on its own carries no public exponent, so the CRT spec is requested to
		// recover it. A key without CRT data makes getKeySpec throw, and the caller then returns
		// null.
		RSAPrivateCrtKeySpec privateCrtKeySpec = kf.getKeySpec(privateKey, RSAPrivateCrtKeySpec.class);
		PublicKey publicKey = kf.generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), privateCrtKeySpec.getPublicExponent()));
		return publicKey;
	}
	
	private PublicKey restoreDSAKey(DSAPrivateKey privateKey, KeyFactory kf) throws Exception {
		DSAParams params = privateKey.getParams();
		// The public value is y = g^x mod p. For example, with p = 23, q = 11, g = 4 and x = 3, y
		// = 64 mod 23 = 18.
		BigInteger y = params.getG().modPow(privateKey.getX(), params.getP());
		PublicKey publicKey = kf.generatePublic(new DSAPublicKeySpec(y, params.getP(), params.getQ(), params.getG()));
		return publicKey;
	}
	private static final String[] strings = new String[]{ decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")) };
	/**
	 * A one-character input is XORed with the constant that decodeString applies when i % 5 is 4.
	 */
	private static char[] charsOf(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '\r';
		}
		return chars;
	}
	/**
	 * Each character is XORed with a constant chosen by its index modulo 5, so index 5 reuses the
	 * case for 0. The decoded string is interned.
	 */
	private static String decodeString(char[] chars) {
		for (int length = chars.length, i = 0; i < length; i++) {
			chars[i] ^= switch (i % 5) {
				case 0 -> '\026';
				case 1 -> 'f';
				case 2 -> 'n';
				case 3 -> '\t';
				default -> '\r';
			};
		}
		return new String(chars).intern();
	}
}
