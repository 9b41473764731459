/*
 * Models an SCP file header with the file name, a non-negative byte length and a mode string. Its
 * Codec parses the line after the id byte into three space-separated fields and formats them back
 * in the order mode, length, name, ending with a newline; MessageCodec writes and consumes the id
 * byte itself.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileMessage implements Message {

	public final String name;

	public final long length;

	public final String mode;

	/**
	 * Each check passes its own texts entry as the failure message, and the checks run in field
	 * order, so a null name is reported before a bad length.
	 */
	public FileMessage(String name, long length, String mode) {
		Assert.notNull(name, texts[2]);
		this.name = name;
		// A length of 0 passes this check and -1 fails it.
		Assert.greaterOrEqual(length, 0L, texts[1]);
		this.length = length;
		Assert.notNull(mode, texts[0]);
		this.mode = mode;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append(texts[4]).append(name).append('\'')
			.append(texts[3]).append(length)
			.append(texts[5]).append(mode).append('\'')
			.append('}').toString();
	}

	public static class Codec extends CodecBase {

		public Message read(InputStream in) throws IOException {
			try {
				String line = readLine(in);
				String[] data = StringTools.split(line, SPACE, false);
				// For the line "0644 1024 notes.txt" the fields give mode "0644", length 1024 and
				// name "notes.txt"; a length that is not a decimal long throws
				// NumberFormatException, which is wrapped below like any other failure.
				return new FileMessage(data[2], Long.parseLong(data[1]), data[0]);
			} catch (Exception e) {
				throw IOTools.ioException(e);
			}
		}

		public void write(Message message, OutputStream out) throws IOException {
			boolean toggle = toggleState;
			FileMessage m = (FileMessage) message;
			// The arguments follow the field order that read expects: mode, then length, then
			// name.
			out.write(StringTools.encode(String.format(texts[1], m.mode, Long.valueOf(m.length), m.name), texts[0]));
			out.write(EOL);
			if (toggle) {
				AbstractEvent.toggleState = !AbstractEvent.toggleState;
			}
		}

		/**
		 * This nested array hides the outer texts inside Codec, so write uses these two entries
		 * while the constructor and toString use the outer six.
		 */
		private static final String[] texts = {
			unscramble(prepareChars("")),
			unscramble(prepareChars(""))
			};

		private static char[] prepareChars(String hintStr) {
			char[] hintChars = hintStr.toCharArray();
			if (hintChars.length == 1) {
				hintChars[0] ^= 57;
			}
			return hintChars;
		}

		private static String unscramble(char[] hintChars) {
			for (int i = 0, n = hintChars.length; i < n; i++) {
				int k;
				switch (i % 5) {
					case 0:
						k = 3;
						break;
					case 1:
						k = 106;
						break;
					case 2:
						k = 40;
						break;
					case 3:
						k = 118;
						break;
					default:
						k = 57;
						break;
				}
				hintChars[i] ^= k;
			}
			return new String(hintChars).intern();
		}
	}

	private static final String[] texts = {
		unscramble(prepareChars("")),
		unscramble(prepareChars("")),
		unscramble(prepareChars("")),
		unscramble(prepareChars("")),
		unscramble(prepareChars("")),
		unscramble(prepareChars(""))
		};

	private static char[] prepareChars(String hintStr) {
		char[] hintChars = hintStr.toCharArray();
		if (hintChars.length == 1) {
			hintChars[0] ^= 124;
		}
		return hintChars;
	}

	private static String unscramble(char[] hintChars) {
		for (int i = 0, n = hintChars.length; i < n; i++) {
			int k;
			switch (i % 5) {
				case 0:
					k = 31;
					break;
				case 1:
					k = 110;
					break;
				case 2:
					k = 32;
					break;
				case 3:
					k = 36;
					break;
				default:
					k = 124;
					break;
			}
			hintChars[i] ^= k;
		}
		return new String(hintChars).intern();
	}
}
