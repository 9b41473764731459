/*
 * Reads and writes an RSA or DSA public key as Base64 text in a file. The file field is read under
 * the instance lock by every public method. Reading joins the file's lines, picks the Base64
 * token, decodes it and tries the RSA layout before the DSA layout; each restore method returns
 * null rather than throwing, so the next one can be tried. Writing picks the store method by the
 * key's interface type. Each store method emits a leading string tag followed by the key's numbers
 * as byte arrays, and saveData writes only the Base64 of those bytes on one line.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntStringCodec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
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
 * Loads SSH public keys to / from file
 */
public class SshPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {
	/**
	 * This file is the target of both reading and writing. setFile rejects null, so once the
	 * object is constructed this field is never null.
	 */
	protected File        file;

	public SshPublicKeyFile(File certFile) {
		setFile(certFile);
	}

	public synchronized File getFile() {
		return file;
	}

	public synchronized void setFile(File file) {
		Assert.notNull(file);
		this.file = file;
	}

	/**
	 * An IOException with encodedNames[0] is thrown only after both layouts have been tried. The
	 * reader is closed in the finally block whether decoding succeeds or throws.
	 */
	public synchronized PublicKeyRecord getPublicKey() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			byte[] data = loadData(reader);
			// RSA is tried first. For a DSA blob, restoreRSAKey reads a different tag and returns
			// null, which sends control to restoreDSAKey.
			PublicKey publicKey = restoreRSAKey(data);

			if (publicKey == null) {
				publicKey = restoreDSAKey(data);
			}

			if (publicKey == null) {
				throw new IOException(encodedNames[0]);
			}
			
			return new PublicKeyRecord(publicKey);
		} finally {
			IOTools.close(reader);
		}
	}

	/**
	 * Only RSAPublicKey and DSAPublicKey are stored; any other key type ends in an IOException
	 * with encodedNames[4]. The writer is closed in every case.
	 */
	public synchronized void setPublicKey(PublicKeyRecord publicKey) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		try {
			PublicKey key = publicKey.getKey();

			byte[] data;

			if (key instanceof RSAPublicKey) {
				data = storeRSAKey((RSAPublicKey) key);
			} else if (key instanceof DSAPublicKey) {
				data = storeDSAKey((DSAPublicKey) key);
			} else {
				throw new IOException(encodedNames[4]);
			}
			
			saveData(data, writer);
		} finally {
			IOTools.close(writer);
		}
	}

	/**
	 * Lines are trimmed and appended with no separator, so Base64 wrapped over several lines is
	 * rejoined into one token. After splitting on spaces, the second token is used when there are
	 * at least two, as in a line of tag, data and comment; a single token is used as is. For
	 * example, the one-line output of saveData splits into one part, and parts[0] is decoded.
	 */
	protected byte[] loadData(BufferedReader reader) throws IOException {
		StringBuffer string = new StringBuffer();
		String line;

		while ((line = reader.readLine()) != null) {
			string.append(line.trim());
		}

		String[] parts = StringTools.split(string.toString(), " ", false);
		return Base64Format.parseData(parts[parts.length < 2 ? 0 : 1]);
	}

	protected void saveData(byte[] data, BufferedWriter writer) throws IOException {
		writer.write(Base64Format.formatData(data));
		writer.newLine();
	}

	/**
	 * Writes the tag encodedNames[3] through IntStringCodec with encodedNames[2] as its second
	 * argument, then the public exponent, then the modulus. restoreRSAKey reads these back in
	 * exactly this order with the same arguments, so the two methods must change together.
	 */
	protected byte[] storeRSAKey(RSAPublicKey publicKey) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		IntStringCodec.writeBigEndianValue(encodedNames[3], encodedNames[2], out);

		// toByteArray gives the two's-complement form, so a positive value whose top bit is set
		// gains a leading zero byte. For example, 255 becomes {0x00, 0xFF}, and new
		// BigInteger(byte[]) on read turns it back into 255.
		byte[] num = publicKey.getPublicExponent().toByteArray();
		IntByteArrayCodec.writeBigEndianValue(num, 0, num.length, out);

		num = publicKey.getModulus().toByteArray();
		IntByteArrayCodec.writeBigEndianValue(num, 0, num.length, out);

		return out.toByteArray();
	}

	/**
	 * Returns null both when the tag does not match and when anything throws, such as truncated
	 * data or a missing key factory, because the catch takes every Throwable.
	 */
	protected PublicKey restoreRSAKey(byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);

		try {
			String algorithm = IntStringCodec.readBigEndianValue(encodedNames[2], in);
			if (!algorithm.equals(encodedNames[3])) {
				return null;
			}

			BigInteger exponent = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));
			BigInteger modulus = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));

			// RSAPublicKeySpec takes the modulus first, the reverse of the order in which the two
			// numbers are stored.
			RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);

			KeyFactory keyFactory = KeyFactory.getInstance(encodedNames[1]);
			return keyFactory.generatePublic(publicKeySpec);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * The layout is the tag encodedNames[5], then p, q and g, and finally y. This matches the read
	 * order in restoreDSAKey.
	 */
	protected byte[] storeDSAKey(DSAPublicKey publicKey) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		DSAParams dsaParams = publicKey.getParams();

		IntStringCodec.writeBigEndianValue(encodedNames[5], encodedNames[2], out);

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
	 * Like restoreRSAKey, this turns a tag mismatch or any Throwable into null, which getPublicKey
	 * treats as "not this layout".
	 */
	protected PublicKey restoreDSAKey(byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);

		try {
			String algorithm = IntStringCodec.readBigEndianValue(encodedNames[2], in);
			if (!algorithm.equals(encodedNames[5])) {
				return null;
			}

			BigInteger p = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));
			BigInteger q = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));
			BigInteger g = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));
			BigInteger y = new BigInteger(IntByteArrayCodec.readBigEndianValue(in));

			// DSAPublicKeySpec expects y first and then p, q and g, unlike the stored order.
			DSAPublicKeySpec dsaPublicKeySpec = new DSAPublicKeySpec(y, p, q, g);

			KeyFactory keyFactory = KeyFactory.getInstance(encodedNames[6]);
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
	 * Returns the input's characters as an array. Only a one-character input has its single
	 * character XORed with 0x69 here.
	 */
	private static char[] xorChars(String chars) {
		char[] c = chars.toCharArray();
		if (c.length == 1) {
			c[0] ^= 0x69;
		}

		return c;
	}

	/**
	 * XORs each character in place with one of five constants chosen by its index modulo 5, then
	 * returns the interned result. For example, index 7 gives 7 % 5 = 2 and so the constant 0x29.
	 */
	private static String xorString(char[] c) {
		for (int i = 0; i < c.length; i++) {
			char tmp = c[i];
			
			switch (i % 5) {
				case 0:
					c[i] = (char) (tmp ^ 0x66);
					break;
				case 1:
					c[i] = (char) (tmp ^ 0x52);
					break;
				case 2:
					c[i] = (char) (tmp ^ 0x29);
					break;
				case 3:
					c[i] = (char) (tmp ^ 0x67);
					break;
				default:
					c[i] = (char) (tmp ^ 0x69);
					break;
			}
		}

		return new String(c).intern();
	}
}
