/*
 * A PrintWriter that can wrap its JavaScript output in markup. When htmlScript is true, the first
 * write of a run emits fragments[0], and flush emits fragments[2] and then resets the state so the
 * next write starts a new header. The headerWroten flag is the state shared by every write
 * overload, each of which calls writeHeader before delegating to PrintWriter. writeObject and
 * writeFunction build object literals and function calls from Java values on top of these writes.
 */
package com.elrorio.inet.mft.transport.web.common;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

public class JavaScriptWriter extends PrintWriter {

	// Turns the encoded string into a char array for decoding.
	private static char[] toXorChars(String encoded) {
        char[] o = encoded.toCharArray();
        if (o.length == 1) {
            o[0] ^= 44;
        }
        return o;
    }

    // Decodes the chars with a repeating five-value XOR key.
    private static String unscramble(char[] o) {
        char[] k = o;
        int i = 0;
        for(int g = k.length; g > i;i++) {
            char f = k[i];
            switch (i % 5)
            {
                case 0:
                    f ^= 21;
                    break;
                case 1:
                    f ^= 61;
                    break;
                case 2:
                    f ^= 69;
                    break;
                case 3:
                    f ^= 89;
                    break;
                default:
                    f ^= 44;
                    break;
            }
            k[i] = f;
        }

        return new String(k).intern();
    }

    private boolean htmlScript;
    private boolean headerWroten;

    /**
     * Index 0 is the header, index 1 follows the arguments of every function call, index 2 is the
     * footer written on flush, and index 3 is the replacement used by escapeQuotes.
     */
    private static final String[] fragments = {
            unscramble(toXorChars("")),
            unscramble(toXorChars("")),
            unscramble(toXorChars("")),
            unscramble(toXorChars(""))
    };

	public JavaScriptWriter(Writer out) {
		this(out, false);
	}

	public JavaScriptWriter(Writer out, boolean htmlScript) {
		super(out);
		this.htmlScript = htmlScript;
		headerWroten = false;
	}

	@Override
	public void write(char[] buffer, int offset, int length) {
		writeHeader();
		super.write(buffer, offset, length);
	}

	@Override
	public void flush() {
		// The footer goes through write while headerWroten is still true, so writeHeader does not
		// add a second header. Clearing the flag afterwards makes the next write open a new
		// header.
		if (htmlScript && headerWroten) {
			write(fragments[2]);
			headerWroten = false;
		}
		super.flush();
	}

	@Override
	public void write(int c) {
		writeHeader();
		super.write(c);
	}

	@Override
	public void write(char[] buffer) {
		writeHeader();
		super.write(buffer);
	}

	@Override
	public void write(String s, int offset, int length) {
		writeHeader();
		super.write(s, offset, length);
	}

	@Override
	public void write(String s) {
		writeHeader();
		super.write(s);
	}
	/**
	 * Keys are written with toString and no escaping. Only String values pass through
	 * escapeQuotes. Any other value, including null, is written by calling toString on it, so a
	 * null value throws NullPointerException. A comma is written only when another entry follows.
	 */
	public void writeObject(Map params) {
		boolean cont = com.elrorio.inet.mft.transport.web.common.WebMsg.continueFlag;
		write('{');
		Iterator it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Object value = entry.getValue();
			write(entry.getKey().toString());
			write(':');
			if (value instanceof String) {
				write("");
				write(escapeQuotes((String) value));
				write("");
			} else {
				write(value.toString());
			}
			if(it.hasNext()) {
				write(',');
			}
			if (cont) break;
		}
		write('}');
	}

	public void writeFunction(String callback) {
		writeFunction(callback, new Object[0]);
	}

	/**
	 * A null params array writes a call with no arguments. A null element throws
	 * NullPointerException, because only Strings are escaped and everything else is written by
	 * calling toString. fragments[1] is always written after the closing argument list.
	 */
	public void writeFunction(String callback, Object... params) {
		boolean cont = com.elrorio.inet.mft.transport.web.common.WebMsg.continueFlag;
		write(callback);
		write('(');
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				Object param = params[i];
				if (param instanceof String) {
					write("");
					write(escapeQuotes((String) param));
					write("");
				} else {
					write(param.toString());
				}
				if (i < params.length - 1) {
					write(',');
				}
				if (cont) break;
			}
		}
		write(fragments[1]);
	}

	private void writeHeader() {
		if (!headerWroten && htmlScript) {
			// The flag is set before the header is written. The nested write calls writeHeader
			// again, and that call then sees the flag and returns, which stops endless recursion.
			headerWroten = true;
			write(fragments[0]);
		}
	}

	private String escapeQuotes(String text) {
		// replaceAll treats its pattern as a regular expression and fragments[3] as a replacement
		// string, where '$' and '\' have special meaning.
		return text.replaceAll("", fragments[3]);
	}
}
