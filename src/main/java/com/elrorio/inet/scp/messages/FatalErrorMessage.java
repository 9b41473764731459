/*
 * Models an SCP fatal-error message whose payload is one line of text. The Codec reads everything
 * up to the next newline as the message and writes the text back followed by a newline;
 * MessageCodec supplies the leading id byte.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FatalErrorMessage implements Message {

	public final String message;

	public FatalErrorMessage(String message) {
		// Only null is rejected, so an empty line read from the stream yields a message with empty
		// text.
		Assert.notNull(message);
		this.message = message;
	}

	@Override
	public String toString() {
		// The output is the outer text, then the message in single quotes, then a closing brace.
		return new StringBuilder()
			.append(text)
			.append(message).append('\'')
			.append('}').toString();
	}

	public static class Codec extends CodecBase {

		public Message read(InputStream in) throws IOException {
			try {
				String line = readLine(in);
				return new FatalErrorMessage(line);
			} catch (Exception e) {
				throw IOTools.ioException(e);
			}
		}

		public void write(Message message, OutputStream out) throws IOException {
			FatalErrorMessage m = (FatalErrorMessage) message;
			// Inside Codec the nested text field hides the outer one, so Codec's own text is
			// passed to encode, not the prefix that toString prints.
			out.write(StringTools.encode(m.message, text));
			out.write(EOL);
		}

		private static final String text = unscramble(prepareChars(""));

		private static char[] prepareChars(String hintStr) {
			char[] hintChars = hintStr.toCharArray();
			if (hintChars.length == 1) {
				hintChars[0] ^= 81;
			}
			return hintChars;
		}

		private static String unscramble(char[] hintChars) {
			for (int i = 0, n = hintChars.length; i < n; i++) {
				int k;
				switch (i % 5) {
					case 0:
						k = 101;
						break;
					case 1:
						k = 5;
						break;
					case 2:
						k = 1;
						break;
					case 3:
						k = 64;
						break;
					default:
						k = 81;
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
			hintChars[0] ^= 42;
		}
		return hintChars;
	}

	private static String unscramble(char[] hintChars) {
		for (int i = 0, n = hintChars.length; i < n; i++) {
			int k;
			switch (i % 5) {
				case 0:
					k = 68;
					break;
				case 1:
					k = 95;
					break;
				case 2:
					k = 124;
					break;
				case 3:
					k = 43;
					break;
				default:
					k = 42;
					break;
			}
			hintChars[i] ^= k;
		}
		return new String(hintChars).intern();
	}
}
