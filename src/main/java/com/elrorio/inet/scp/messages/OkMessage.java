/*
 * Models a message with no body: once MessageCodec has read or written the id byte there is
 * nothing more to handle, so the Codec reads no bytes and writes none.
 */
package com.elrorio.inet.scp.messages;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OkMessage implements Message {

	@Override
	public String toString() {
		return text;
	}
	

	public static class Codec extends CodecBase {

		public Message read(InputStream in) throws IOException {
			return new OkMessage();
		}

		/**
		 * Because nothing is written here, the single id byte, which is 0 under the default table,
		 * is the whole message on the wire.
		 */
		public void write(Message message, OutputStream out) throws IOException {}
	}

	private static final String text = unscramble(prepareChars(""));

	private static char[] prepareChars(String hintStr) {
		char[] hintChars = hintStr.toCharArray();
		if (hintChars.length == 1) {
			hintChars[0] ^= 37;
		}
		return hintChars;
	}

	private static String unscramble(char[] hintChars) {
		for (int i = 0, n = hintChars.length; i < n; i++) {
			int k;
			switch (i % 5) {
				case 0:
					k = 73;
					break;
				case 1:
					k = 55;
					break;
				case 2:
					k = 28;
					break;
				case 3:
					k = 126;
					break;
				default:
					k = 37;
					break;
			}
			hintChars[i] ^= k;
		}
		return new String(hintChars).intern();
	}
}
