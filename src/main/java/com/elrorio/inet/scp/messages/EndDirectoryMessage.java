/*
 * Models the SCP end-of-directory message, which has no fields. After MessageCodec consumes the id
 * byte, the Codec expects exactly one newline byte, and it writes back only that newline.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.io.primitive.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EndDirectoryMessage implements Message {

	@Override
	public String toString() {
		return text;
	}

	public static class Codec extends CodecBase {

		public Message read(InputStream in) throws IOException {
			// Masking with 0xff keeps the low eight bits before the comparison with EOL, which is
			// 10.
			int t = ByteCodec.readValue(in) & 0xff;
			// Any other byte, such as 32 for a space, fails the read with an IOException instead
			// of returning a message.
			if (t != EOL) {
				throw new IOException(errorText);
			}
			// A new instance is returned on every read because the message carries no state.
			return new EndDirectoryMessage();
		}

		/**
		 * Only the newline is written; the id byte comes from MessageCodec.write just before this
		 * call.
		 */
		public void write(Message message, OutputStream out) throws IOException {
			out.write(EOL);
		}

		private static final String errorText = unscramble(prepareChars(""));

		private static char[] prepareChars(String hintStr) {
			char[] hintChars = hintStr.toCharArray();
			if (hintChars.length == 1) {
				hintChars[0] ^= 68;
			}
			return hintChars;
		}

		private static String unscramble(char[] hintChars) {
			for (int i = 0, n = hintChars.length; i < n; i++) {
				int k;
				switch (i % 5) {
					case 0:
						k = 94;
						break;
					case 1:
						k = 50;
						break;
					case 2:
						k = 43;
						break;
					case 3:
						k = 68;
						break;
					default:
						k = 68;
						break;
				}
				hintChars[i] ^= k;
			}
			return new String(hintChars).intern();
		}
	}

	private static final String text = unscramble(prepareChars(""));

	private static char[] prepareChars(String hintStr) {
		char[] hintChars = hintStr.toCharArray();
		if (hintChars.length == 1) {
			hintChars[0] ^= 75;
		}
		return hintChars;
	}

	private static String unscramble(char[] hintChars) {
		for (int i = 0, n = hintChars.length; i < n; i++) {
			int k;
			switch (i % 5) {
				case 0:
					k = 51;
					break;
				case 1:
					k = 62;
					break;
				case 2:
					k = 51;
					break;
				case 3:
					k = 48;
					break;
				default:
					k = 75;
					break;
			}
			hintChars[i] ^= k;
		}
		return new String(hintChars).intern();
	}
}
