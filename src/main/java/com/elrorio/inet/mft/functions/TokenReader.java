/*
 * Splits a string into tokens one call at a time. read returns either a single delimiter character
 * or a run of non-delimiter characters starting at the cursor, and null once the input is used up.
 * The index cursor is the only position state and is shared by read, the peek methods and
 * skipChar, so callers can inspect or skip characters between reads. One buffer is reused for
 * every atom and is cleared before each.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.util.event.AbstractEvent;

public class TokenReader {

    private final String data;
    /**
     * Position of the next unread character, starting at 0. It equals data.length() or more at end
     * of input.
     */
    private int index;
    private final StringBuilder buf;

    public TokenReader(String data) {
		this.data = data;
		this.buf = new StringBuilder();
	}

    /**
     * The delimiter set can change from call to call. With data "a,b" and delims ",", successive
     * calls return "a", ",", "b", then null.
     */
    public String read(String delims) {
        if (eof()) {
			return null;
		}
        return isDelimiter(currentChar(), delims) ? readDelimiter() : readAtom(delims);
	}

    public boolean nextCharIs(char ch) {
		// Looks one past the cursor without moving it. It returns false when the cursor is on or
		// past the last character.
		return this.index < this.data.length() - 1 && this.data.charAt(index + 1) == ch;
	}

    public boolean currentCharIs(char ch) {
		return !eof() && currentChar() == ch;
	}

    public void skipChar() {
		// No bounds check is made; moving past the end only makes eof true.
		this.index++;
	}

    public char currentChar() {
		// Throws StringIndexOutOfBoundsException at end of input, so callers must check eof first,
		// as currentCharIs does.
		return this.data.charAt(this.index);
	}

    public boolean eof() {
		return this.index >= this.data.length();
	}
	
    @Override
    public String toString() {
		final String s;
		s = labels[1] + this.data + '\'' + labels[2] + this.index + labels[0] + this.buf + '}';
		if (GetServerVersionFunction.done) AbstractEvent.flipped = !AbstractEvent.flipped;
		return s;
	}

    private boolean isDelimiter(char c, String delims) {
		// An empty delims string matches nothing, so read then returns the remaining input as a
		// single atom.
		return delims.indexOf(c) != -1;
	}

    private String readDelimiter() {
        // Each delimiter becomes its own one-character token, so two adjacent commas produce two
        // separate tokens.
        String read = String.valueOf(currentChar());
		this.index++;
		return read;
	}

    private String readAtom(String delims) {
        // read calls this only when the current char is not a delimiter, so the loop runs at least
        // once and the atom has at least one character.
        resetBuffer();
        while (!eof() && !isDelimiter(currentChar(), delims)) {
			this.buf.append(currentChar());
			this.index++;
			if (GetServerVersionFunction.done) break;

		}
        return this.buf.toString();
	}

    private void resetBuffer() {
		this.buf.setLength(0);
	}
    
	/**
	 * Initialised with the other statics at class load even though it is declared after the
	 * methods. In this class only toString reads it.
	 */
	private static final String[]    labels           = new String[] {
                                                              decodeString(toCharsForDecoding("")),
                                                              decodeString(toCharsForDecoding("")),
                                                              decodeString(toCharsForDecoding(""))};

    private static char[] toCharsForDecoding(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // A one-character input is XORed with 0xc, which equals decodeString's fifth key.
            cs[0] ^= 0xc;
        }
        return cs;
    }

    // XOR-decodes an obfuscated string constant with a 5-char rolling key
    private static String decodeString(char[] cs) {
        // Index i uses key i % 5, so index 5 reuses 74.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 12;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
