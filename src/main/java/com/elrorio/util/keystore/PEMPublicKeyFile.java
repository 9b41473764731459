/*
 * Reads a public key from a text file by finding a start marker line and joining the trimmed lines
 * that follow it up to an end marker. The joined text is Base64-decoded and tried against two key
 * algorithms. Writing produces one Base64 block framed by two fixed lines. The file accessors and
 * both operations share the instance lock, while the provider accessors are not synchronized.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class PEMPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {
	private String provider;
	protected File file;
	
	public PEMPublicKeyFile(String provider, File file) {
		setProvider(provider);
		setFile(file);
	}
	
	public PEMPublicKeyFile(File file) {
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
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			// Lines before a start marker are skipped. If a block yields no key, the scan goes on
			// to the next start marker. Because markers are found with indexOf, they may appear
			// anywhere within a line.
			for (String line; (line = in.readLine()) != null; ) {
				if (line.indexOf(strings[6]) != -1) {
					StringBuffer data = new StringBuffer();
					// Without an end marker, every remaining line up to end of file is collected
					// into the block.
					while ((line = in.readLine()) != null) {
						if (line.indexOf(strings[4]) != -1) {
							break;
						}
						data.append(line.trim());
						if (KeyPairRecord.loopGuard != 0) break;
					}
					// restoreKey returns null when neither algorithm accepts the bytes. In that
					// case no record is returned and the outer loop keeps reading.
					PublicKey publicKey = restoreKey(Base64Format.parseData(data.toString()));
					if (publicKey != null) {
						return new PublicKeyRecord(publicKey);
					}
					if (KeyPairRecord.loopGuard != 0) break;
				}
			}
			// This is reached when the file holds no start marker or when no block decoded to a
			// key.
			throw new IOException(strings[5]);
		} finally {
			IOTools.close(in);
		}
	}
	
	public synchronized void setPublicKey(PublicKeyRecord publicKeyRecord) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(file));
		try {
			out.write(strings[0]);
			out.newLine();
			// For standard public keys, getEncoded returns the X.509 SubjectPublicKeyInfo form.
			// That is the form restoreKey parses back through X509EncodedKeySpec.
			out.write(Base64Format.formatData(publicKeyRecord.getKey().getEncoded()));
			out.newLine();
			out.write(strings[1]);
			out.newLine();
		} finally {
			IOTools.close(out);
		}
	}
	
	private PublicKey restoreKey(byte[] bytes) throws IOException {
		try {
			X509EncodedKeySpec spec = new X509EncodedKeySpec(bytes);
			// The fourth string entry is tried first and the third only if the first gives null.
			// The first key produced wins.
			PublicKey publicKey = generateKey(spec, strings[3]);
			if (publicKey == null) {
				publicKey = generateKey(spec, strings[2]);
			}
			return publicKey;
		} catch (Exception e) {
			throw IOTools.ioException(e);
		}
	}
	
	private PublicKey generateKey(KeySpec keySpec, String algorithm) {
		try {
			// Any failure, including an unknown algorithm, an unknown provider or bytes that do
			// not fit the algorithm, yields null. This lets restoreKey fall through to its next
			// algorithm instead of aborting.
			KeyFactory kf = StringTools.isValidString(provider) ? KeyFactory.getInstance(algorithm, provider) : KeyFactory.getInstance(algorithm);
			return kf.generatePublic(keySpec);
		} catch (Exception e) {
			return null;
		}
	}
	private static final String[] strings = new String[]{ decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")) };
	/**
	 * A one-character input is XORed with the constant that decodeString applies when i % 5 is 4.
	 */
	private static char[] charsOf(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '\033';
		}
		return chars;
	}
	/**
	 * Every character is XORed with a constant chosen by its index modulo 5, so index 8 uses the
	 * case for 3. The result is interned.
	 */
	private static String decodeString(char[] chars) {
		for (int length = chars.length, i = 0; i < length; i++) {
			chars[i] ^= switch (i % 5) {
				case 0 -> 'S';
				case 1 -> 'z';
				case 2 -> '\024';
				case 3 -> 'g';
				default -> '\033';
			};
		}
		return new String(chars).intern();
	}
}
