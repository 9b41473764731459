/*
 * Overrides loadData and saveData of SshPublicKeyFile to keep key data as base64 text lines.
 * Loading skips lines until one contains puttyStrings[2], then joins the trimmed lines after it up
 * to a line containing puttyStrings[4], leaving out lines that start with puttyStrings[3], and
 * decodes the joined text. Saving writes puttyStrings[1], the encoded data and puttyStrings[0] as
 * three lines.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Base64Format;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

public class PuttyPublicKeyFile extends SshPublicKeyFile {

    private static final String[] puttyStrings = {
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
    };

    public PuttyPublicKeyFile(File file) {
        super(file);
    }

    @Override
    protected byte[] loadData(BufferedReader reader) throws IOException {
        String line;
        // Lines before the first one containing puttyStrings[2] are ignored; a reader with no such
        // line yields an empty array rather than an error.
        while ((line = reader.readLine()) != null) {
            if (line.indexOf(puttyStrings[2]) == -1) {
                continue;
            }
            StringBuffer sb = new StringBuffer();
            // If the input ends before a line containing puttyStrings[4], whatever was gathered so
            // far is still decoded.
            while ((line = reader.readLine()) != null) {
                if (line.indexOf(puttyStrings[4]) != -1) {
                    break;
                }
                if (line.startsWith(puttyStrings[3])) {
                    continue;
                }
                // Trimming drops leading and trailing whitespace so the pieces join into one
                // continuous string for Base64Format.parseData.
                sb.append(line.trim());
            }
            return Base64Format.parseData(sb.toString());
        }
        return new byte[0];
    }

    @Override
    protected void saveData(byte[] data, BufferedWriter writer) throws IOException {
        writer.write(puttyStrings[1]);
        writer.newLine();
        writer.write(Base64Format.formatData(data));
        writer.newLine();
        writer.write(puttyStrings[0]);
        writer.newLine();
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 43;
        }
        return chars;
    }

    private static String xorString(char[] encStr) {
        for (int i = 0, encStrLength = encStr.length; i < encStrLength; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 48;
                    break;
                case 1:
                    xor = 83;
                    break;
                case 2:
                    xor = 123;
                    break;
                case 3:
                    xor = 77;
                    break;
                default:
                    xor = 43;
                    break;
            }
            encStr[i] = (char) (encStr[i] ^ xor);
        }
        return new String(encStr).intern();
    }

}
