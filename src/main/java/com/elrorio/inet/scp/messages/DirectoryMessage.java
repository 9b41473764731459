/*
 * Models an SCP directory-start message with a name and a mode string. Its Codec reads the rest of
 * the line after the id byte and splits it on spaces, and it writes the fields back through a
 * format string followed by a newline; MessageCodec adds the leading id byte on both paths.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirectoryMessage implements Message {

	public final String name;

	public final String mode;

	public DirectoryMessage(String name, String mode) {
		Assert.isValidString(name);
		this.name = name;
		Assert.notNull(mode);
		this.mode = mode;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append(texts[1]).append(name).append('\'')
			.append(texts[0]).append(mode).append('\'')
			.append('}').toString();
	}

	public static class Codec extends CodecBase {

		public Message read(InputStream in) throws IOException {
			try {
				String line = readLine(in);
				// Fields are taken by position: data[0] is the mode, data[1] is not used and
				// data[2] is the name, so for "0755 0 logs" the message gets mode "0755" and name
				// "logs".
				String[] data = StringTools.split(line, SPACE, false);
				return new DirectoryMessage(data[2], data[0]);
			} catch (Exception e) {
				throw IOTools.ioException(e);
			}
		}

		public void write(Message message, OutputStream out) throws IOException {
			DirectoryMessage m = (DirectoryMessage) message;
			out.write(StringTools.encode(String.format(texts[1], m.mode, m.name), texts[0]));
			out.write(EOL);
		}

		/**
		 * This nested array hides the outer texts inside Codec, so write uses these entries and
		 * not the ones that toString uses.
		 */
		private static final String[] texts = {
			unscramble(prepareChars("")),
			unscramble(prepareChars(""))
			};

		private static char[] prepareChars(String hintStr) {
			char[] hintChars = hintStr.toCharArray();
			if (hintChars.length == 1) {
				hintChars[0] ^= 118;
			}
			return hintChars;
		}

		private static String unscramble(char[] hintChars) {
			for (int i = 0, n = hintChars.length; i < n; i++) {
				int k;
				switch (i % 5) {
					case 0:
						k = 65;
						break;
					case 1:
						k = 14;
						break;
					case 2:
						k = 91;
						break;
					case 3:
						k = 6;
						break;
					default:
						k = 118;
						break;
				}
				hintChars[i] ^= k;
			}
			return new String(hintChars).intern();
		}
	}

	private static final String[] texts = {
		unscramble(prepareChars("")),
		unscramble(prepareChars(""))
		};

	private static char[] prepareChars(String hintStr) {
		char[] hintChars = hintStr.toCharArray();
		if (hintChars.length == 1) {
			hintChars[0] ^= 86;
		}
		return hintChars;
	}

	private static String unscramble(char[] hintChars) {
		for (int i = 0, n = hintChars.length; i < n; i++) {
			int k;
			switch (i % 5) {
				case 0:
					k = 69;
					break;
				case 1:
					k = 58;
					break;
				case 2:
					k = 68;
					break;
				case 3:
					k = 16;
					break;
				default:
					k = 86;
					break;
			}
			hintChars[i] ^= k;
		}
		return new String(hintChars).intern();
	}
}
