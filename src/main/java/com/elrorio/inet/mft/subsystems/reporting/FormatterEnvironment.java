/*
 * Holds the working directory that formatters are given as their environment. The constructor
 * rejects a null directory and creates it along with any missing parents, and callers can then
 * read the directory back or empty it.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;

import java.io.File;

public class FormatterEnvironment {
	
	private final File workingDirectory;
	
	public static int flag;
	
	private static final String label = xorToString(xorChars(""));

	public FormatterEnvironment(File workingDirectory) {
        Assert.notNull(workingDirectory);
        this.workingDirectory = workingDirectory;
        // mkdirs also creates missing parent directories, and a directory that already exists is
        // left as it is.
        workingDirectory.mkdirs();
	}
	
	public File getWorkingDirectory() {
		return workingDirectory;
	}
	
	public void clearWorkingDirectory() {
		FileTools.clearDirectory(workingDirectory);
	}

	@Override
    public String toString() {
        // The text is the label prefix, then the directory path, then a closing brace.
        return label + workingDirectory + '}';
    }
	
	/**
	 * A one-character string gets an extra XOR before the keyed pass in xorToString, and longer
	 * strings pass through unchanged.
	 */
	private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x30+0x01;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorToString(char[] chars) {
        int length = chars.length;
        // The key position is i % 5, so for example index 7 uses the third key character, the same
        // one as index 2.
        for (int i = 0; i < length; ++i) {
            chars[i] ^= (i % 5) == 0 ? 'U' : (i % 5) == 1 ? ')' : (i % 5) == 2 ? '\u0018' : (i % 5) == 3 ? 'q' : '1';
        }
        return new String(chars).intern();
    }
}
