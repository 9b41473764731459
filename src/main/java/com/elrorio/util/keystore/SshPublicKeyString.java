/*
 * Converts an RSA or DSA public key to and from a Base64 string held in a field. getPublicKey
 * decodes the whole string and tries the RSA layout before the DSA layout; each restore method
 * returns null instead of throwing. setPublicKey picks the store method by the key's interface
 * type and replaces the field with the Base64 of the resulting bytes. Each layout is a leading
 * string tag followed by the key's numbers as byte arrays. Every access to the field goes through
 * a synchronized method.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntStringCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Loads SSH public keys to / from String
 */
public class SshPublicKeyString implements PublicKeyImporter, PublicKeyExporter {
	/**
	 * This stays null after the no-argument constructor until setString or setPublicKey assigns
	 * it. setString rejects null.
	 */
	protected String string;

	public SshPublicKeyString() {
	}

	public SshPublicKeyString(String string) {
		setString(string);
	}

	public synchronized String getString() {
		return string;
	}

	public synchronized void setString(String string) {
		Assert.notNull(string);
		this.string = string;
	}

	/**
	 * The whole string goes to Base64Format.parseData, so no tag or comment text around the data
	 * is stripped here. An IOException with encodedNames[6] is thrown when neither layout yields a
	 * key.
	 */
	public synchronized PublicKeyRecord getPublicKey() throws IOException {
		byte[] data = Base64Format.parseData(string);
		PublicKey publicKey = restoreRSAKey(data);

		if (publicKey == null) {
			publicKey = restoreDSAKey(data);
		}

		if (publicKey == null) {
			throw new IOException(encodedNames[6]);
		}
		
		return new PublicKeyRecord(publicKey);
	}

	/**
	 * A key that is neither RSAPublicKey nor DSAPublicKey throws before the field is assigned, so
	 * the previous string is kept.
	 */
	public synchronized void setPublicKey(PublicKeyRecord publicKey) throws IOException {
		byte[] data;

		PublicKey key = publicKey.getKey();
		if (key instanceof RSAPublicKey) {
			data = storeRSAKey((RSAPublicKey) key);
		} else if (key instanceof DSAPublicKey) {
			data = storeDSAKey((DSAPublicKey) key);
		} else {
			throw new IOException(encodedNames[3]);
		}

		this.string = Base64Format.formatData(data);
	}

	/**
	 * Writes the tag encodedNames[5] with encodedNames[1] as the codec's second argument, then the
	 * exponent, then the modulus. restoreRSAKey reads back in this order and compares against the
	 * same tag.
	 */
	protected byte[] storeRSAKey(RSAPublicKey publicKey) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		IntStringCodec.writeBigEndianValue(encodedNames[5], encodedNames[1], out);

		// The two's-complement bytes keep a leading zero for a positive value with its top bit
		// set, for example 255 becomes {0x00, 0xFF}. new BigInteger(byte[]) reverses this on read.
		byte[] num = publicKey.getPublicExponent().toByteArray();
		IntByteArrayCodec.writeBigEndianValue(num, 0, num.length, out);

		num = publicKey.getModulus().toByteArray();
		IntByteArrayCodec.writeBigEndianValue(num, 0, num.length, out);

		return out.toByteArray();
	}

	/**
	 * Any Throwable, such as a short buffer or an absent key factory, becomes null so that
	 * getPublicKey can go on to the DSA attempt.
	 */
	protected PublicKey restoreRSAKey(byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);

		try {
			String algorithm = IntStringCodec.readBigEndianValue(encodedNames[1], in);
			if (!algorithm.equals(encodedNames[5])) {
				return null;
			}

			BigInteger exponent = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));
			BigInteger modulus = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));

			// The modulus comes first in the spec, although it was stored second.
			RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);

			KeyFactory keyFactory = KeyFactory.getInstance(encodedNames[4]);
			return keyFactory.generatePublic(publicKeySpec);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * The layout is the tag encodedNames[0], then p, q, g and y in that order.
	 */
	protected byte[] storeDSAKey(DSAPublicKey publicKey) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		DSAParams dsaParams = publicKey.getParams();

		IntStringCodec.writeBigEndianValue(encodedNames[0], encodedNames[1], out);

		byte[] num = dsaParams.getP().toByteArray();
		IntByteArrayCodec.writeBigEndianValue(num, 0, num.length, out);

		num = dsaParams.getQ().toByteArray();
		IntByteArrayCodec.writeBigEndianValue(num, 0, num.length, out);

		num = dsaParams.getG().toByteArray();
		IntByteArrayCodec.writeBigEndianValue(num, 0, num.length, out);

		num = publicKey.getY().toByteArray();
		IntByteArrayCodec.writeBigEndianValue(num, 0, num.length, out);

		return out.toByteArray();
	}

	/**
	 * Returns null on a tag mismatch or any Throwable. The numbers are read in the order
	 * storeDSAKey wrote them.
	 */
	protected PublicKey restoreDSAKey(byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);

		try {
			String algorithm = IntStringCodec.readBigEndianValue(encodedNames[1], in);
			if (!algorithm.equals(encodedNames[0])) {
				return null;
			}

			BigInteger p = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));
			BigInteger q = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));
			BigInteger g = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));
			BigInteger y = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));

			// The constructor order is y, p, q, g.
			DSAPublicKeySpec dsaPublicKeySpec = new DSAPublicKeySpec(y, p, q, g);

			KeyFactory keyFactory = KeyFactory.getInstance(encodedNames[2]);
			return keyFactory.generatePublic(dsaPublicKeySpec);
		} catch (Throwable e) {
			return null;
		}
	}

	private static final String[] encodedNames = new String[]{
			xorString(xorChars("")),
			xorString(xorChars("")),
			xorString(xorChars("")),
			xorString(xorChars("")),
			xorString(xorChars("")),
			xorString(xorChars("")),
			xorString(xorChars(""))
	};

	/**
	 * Only a one-character input has its single character XORed with 0x55.
	 */
	private static char[] xorChars(String chars) {
		char[] c = chars.toCharArray();
		if (c.length == 1) {
			c[0] ^= 0x55;
		}

		return c;
	}

	/**
	 * Each character is XORed in place with a constant chosen by its index modulo 5. For example,
	 * index 6 gives 6 % 5 = 1 and so 0x54.
	 */
	private static String xorString(char[] c) {
		for (int i = 0; i < c.length; i++) {
			char tmp = c[i];
			switch (i % 5) {
				case 0:
					c[i] = (char) (tmp ^ 0x01);
					break;
				case 1:
					c[i] = (char) (tmp ^ 0x54);
					break;
				case 2:
					c[i] = (char) (tmp ^ 0x37);
					break;
				case 3:
					c[i] = (char) (tmp ^ 0x45);
					break;
				default:
					c[i] = (char) (tmp ^ 0x55);
					break;
			}
		}

		return new String(c).intern();
	}
}
