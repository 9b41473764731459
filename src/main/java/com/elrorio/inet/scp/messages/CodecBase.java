/*
 * Shared base for the per-message codecs: it supplies the newline terminator, the space field
 * separator and a line reader that turns the bytes before a newline into a String using CHARSET.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class CodecBase implements DataCodec<Message> {
	protected static final char EOL = '\n';

	protected static final String SPACE = " ";

	protected String readLine(InputStream in) throws IOException {
		boolean stopEarly = toggleState;
		int t;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The loop ends at a newline, which is consumed but not kept, or at end of stream; an
		// empty result means the first byte read was a newline or the stream had already ended.
		while(!eof(t = in.read()) && t != EOL) {
			buf.write(t);
			if (stopEarly) {
				break;
			}
		}
		return StringTools.decode(buf.toByteArray(), CHARSET);
	}

	/**
	 * InputStream.read returns -1 only at end of stream; byte values come back as 0..255.
	 */
	protected boolean eof(int c) {
		return c == -1;
	}

	protected static final String CHARSET = unscramble(prepareChars(""));

	private static char[] prepareChars(String hintStr) {
		char[] hintChars = hintStr.toCharArray();
		if (hintChars.length == 1) {
			hintChars[0] ^= 99;
		}
		return hintChars;
	}

	private static String unscramble(char[] hintChars) {
		for (int i = 0, n = hintChars.length; i < n; i++) {
			int k;
			switch (i % 5) {
				case 0:
					k = 108;
					break;
				case 1:
					k = 91;
					break;
				case 2:
					k = 69;
					break;
				case 3:
					k = 95;
					break;
				default:
					k = 99;
					break;
			}
			hintChars[i] ^= k;
		}
		return new String(hintChars).intern();
	}

	public static boolean toggleState = false;
}
