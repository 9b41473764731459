/*
 * Reads a certificate chain from a file by having a CertificateFactory parse it as a CertPath and
 * returning that path's certificates as an array. It only imports chains; there is no write side.
 * The type, the optional provider and the file are held under the instance lock that the read also
 * takes.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

public class PKCS7CertifcateChainFile implements CertificateChainImporter {
	
	private String type;
	private String provider;
	private File file;
	
	public PKCS7CertifcateChainFile(String type, String provider, File file) {
		setType(type);
		setProvider(provider);
		setFile(file);
	}
	
	public PKCS7CertifcateChainFile(String type, File file) {
		this(type, null, file);
	}
	
	public PKCS7CertifcateChainFile(File file) {
		// Here strings is a single value rather than an array, and it serves as the default
		// factory type.
		this(strings, file);
	}
	
	public synchronized String getType() {
		return type;
	}

	public synchronized void setType(String type) {
		Assert.isValidString(type);
		this.type = type;
	}
	
	public synchronized String getProvider() {
		return provider;
	}
	
	public synchronized void setProvider(String provider) {
		this.provider = provider;
	}
	
	public synchronized File getFile() {
		return file;
	}
	
	public synchronized void setFile(File file) {
		Assert.notNull(file);
		this.file = file;
	}
	
	public synchronized Certificate[] getCertificateChain() throws IOException {
		// The stream is opened before the try, so a missing file throws FileNotFoundException
		// unwrapped.
		FileInputStream in = new FileInputStream(file);
		try {
			CertificateFactory cf = StringTools.isValidString(provider) ? CertificateFactory.getInstance(type, provider) : CertificateFactory.getInstance(type);
			// generateCertPath(InputStream) parses with the factory's default CertPath encoding.
			// getCertificates returns the certificates in path order, so the array keeps that
			// order.
			List<? extends Certificate> certificates = cf.generateCertPath(in).getCertificates();
			return certificates.toArray(new Certificate[certificates.size()]);
		} catch (Exception e) {
			// Errors in provider or type lookup and parse errors all come back as IOException.
			throw IOTools.ioException(e);
		} finally {
			IOTools.close(in);
		}
	}
	private static final String strings = decodeString(charsOf(""));
	/**
	 * A one-character input is XORed with the same constant that decodeString uses for index 4.
	 */
	private static char[] charsOf(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '\002';
		}
		return chars;
	}
	/**
	 * Each character is XORed with one of five constants selected by its index modulo 5, and the
	 * resulting string is interned.
	 */
	private static String decodeString(char[] chars) {
		for (int length = chars.length, i = 0; i < length; i++) {
			chars[i] ^= switch (i % 5) {
				case 0 -> '_';
				case 1 -> '\027';
				case 2 -> 'd';
				case 3 -> '\026';
				default -> '\002';
			};
		}
		return new String(chars).intern();
	}
}
