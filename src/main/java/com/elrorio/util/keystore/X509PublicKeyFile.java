/*
 * Reads and writes a public key as its raw encoded bytes in a file, with no text wrapping.
 * getPublicKey reads the whole file and passes the bytes to restoreKey. restoreKey builds an
 * X509EncodedKeySpec and asks generateKey for a key under the algorithm encodedNames[0], then
 * under encodedNames[1] if the first attempt gives null. An optional provider name, when set, is
 * passed to every KeyFactory lookup.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Loads X509 public keys to / from file.
 */
public class X509PublicKeyFile implements PublicKeyImporter, PublicKeyExporter {
	/**
	 * This is optional. generateKey uses it only when StringTools.isValidString accepts it;
	 * otherwise the default lookup applies.
	 */
	private String        provider;
	protected File        file;

	public X509PublicKeyFile(String provider, File file) {
		setProvider(provider);
		setFile(file);
	}

	public X509PublicKeyFile(File file) {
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

	public synchronized PublicKeyRecord getPublicKey() throws IOException {
		// The buffer is sized from file.length() cast to int, so the whole file is treated as one
		// key encoding.
		byte[] keyData = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);

		try {
			IOTools.read(keyData, in);

			PublicKey publicKey = restoreKey(keyData);
			if (publicKey == null) {
				throw new IOException(encodedNames[2]);
			}
			
			return new PublicKeyRecord(publicKey);
		} finally {
			IOTools.close(in);
		}
	}

	/**
	 * Writes the getEncoded() bytes unchanged, and getPublicKey later parses them as an
	 * X509EncodedKeySpec.
	 */
	public synchronized void setPublicKey(PublicKeyRecord publicKey) throws IOException {
		FileOutputStream out = new FileOutputStream(file);

		try {
			out.write(publicKey.getKey().getEncoded());
		} finally {
			IOTools.close(out);
		}
	}

	/**
	 * Returns null when both algorithms fail, and getPublicKey turns that into an IOException.
	 * Exceptions from building the spec itself are rethrown through IOTools.ioException.
	 */
	private PublicKey restoreKey(byte[] data) throws IOException {
		try {
			KeySpec keySpec = new X509EncodedKeySpec(data);

			PublicKey key = generateKey(keySpec, encodedNames[0]);

			if (key == null) {
				key = generateKey(keySpec, encodedNames[1]);
			}
			
			return key;
		} catch (Exception e) {
			throw IOTools.ioException(e);
		}
	}

	/**
	 * Every failure, from an unknown algorithm or provider to bytes the factory rejects, yields
	 * null so that restoreKey can try the next algorithm.
	 */
	private PublicKey generateKey(KeySpec keySpec, String algorithm) {
		KeyFactory keyFactory;

		try {
			if (StringTools.isValidString(provider)) {
				keyFactory = KeyFactory.getInstance(algorithm, provider);
			} else {
				keyFactory = KeyFactory.getInstance(algorithm);
			}

			return keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			return null;
		}
	}

	private static final String[] encodedNames = new String[]{
			xorString(xorChars("")),
			xorString(xorChars("")),
			xorString(xorChars(""))
	};

	/**
	 * Only a one-character input has its single character XORed with 0x4E.
	 */
	private static char[] xorChars(String chars) {
		char[] c = chars.toCharArray();
		if (c.length == 1) {
			c[0] ^= 0x4E;
		}

		return c;
	}

	/**
	 * Each character is XORed in place with a constant chosen by its index modulo 5. For example,
	 * index 3 uses 0x46.
	 */
	private static String xorString(char[] c) {
		for (int i = 0; i < c.length; i++) {
			char tmp = c[i];
			switch (i % 5) {
				case 0:
					c[i] = (char) (tmp ^ 0x18);
					break;
				case 1:
					c[i] = (char) (tmp ^ 0x7C);
					break;
				case 2:
					c[i] = (char) (tmp ^ 0x1B);
					break;
				case 3:
					c[i] = (char) (tmp ^ 0x46);
					break;
				default:
					c[i] = (char) (tmp ^ 0x4E);
					break;
			}
		}

		return new String(c).intern();
	}
}
