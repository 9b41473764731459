/*
 * Reads one certificate from a text file through a CertificateFactory and returns it as a
 * CertificateRecord. It also writes a certificate as a single Base64 block between two fixed
 * lines. The type, the optional provider and the file are guarded by the instance lock, and both
 * operations hold that lock. Each call opens the file again.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class PEMCertificateFile implements CertificateImporter, CertificateExporter {
	
	private String type;
	private String provider;
	private File file;
	
	public PEMCertificateFile(String type, String provider, File file) {
		setType(type);
		setProvider(provider);
		setFile(file);
	}
	
	public PEMCertificateFile(String type, File file) {
		this(type, null, file);
	}
	
	public PEMCertificateFile(File file) {
		// The default type is taken from the class's third string entry. Note that this differs
		// from the entry used by the chain file class.
		this(strings[2], file);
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
	
	public synchronized CertificateRecord getCertificate() throws IOException {
		// The file is opened outside the try, so a missing file surfaces as FileNotFoundException
		// rather than a wrapped exception.
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			CertificateFactory cf = StringTools.isValidString(provider) ? CertificateFactory.getInstance(type, provider) : CertificateFactory.getInstance(type);
			// generateCertificate parses only the first certificate in the stream. Anything after
			// it is left unread and ignored.
			return new CertificateRecord(cf.generateCertificate(in));
		} catch (Exception e) {
			// Errors in factory lookup or certificate parsing all reach the caller as IOException.
			throw IOTools.ioException(e);
		} finally {
			IOTools.close(in);
		}
	}

	/**
	 * The block is a start line (second string entry), the Base64 text of the DER encoding, and an
	 * end line (first string entry). The file is truncated before writing begins.
	 */
	public synchronized void setCertificate(CertificateRecord certificateRecord) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(file));
		try {
			out.write(strings[1]);
			out.newLine();
			out.write(Base64Format.formatData(certificateRecord.getCertificate().getEncoded()));
			out.newLine();
			out.write(strings[0]);
			out.newLine();
		} catch (CertificateException e) {
			// getEncoded can fail with CertificateException, and that failure is rethrown as
			// IOException after the start line may already have been written.
			throw IOTools.ioException(e);
		} finally {
			IOTools.close(out);
		}
	}
	private static final String[] strings = new String[]{ decodeString(charsOf("")), decodeString(charsOf("")), decodeString(charsOf("")) };
	/**
	 * A one-character input is XORed with the constant that decodeString applies at positions 4,
	 * 9, 14 and so on.
	 */
	private static char[] charsOf(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '\007';
		}
		return chars;
	}
	/**
	 * Each character is XORed with a constant picked by its index modulo 5; index 6, for example,
	 * uses the case for 1. The decoded text is interned.
	 */
	private static String decodeString(char[] chars) {
		for (int length = chars.length, i = 0; i < length; i++) {
			chars[i] ^= switch (i % 5) {
				case 0 -> '$';
				case 1 -> '\026';
				case 2 -> '\003';
				case 3 -> ',';
				default -> '\007';
			};
		}
		return new String(chars).intern();
	}
}
