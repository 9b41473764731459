package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec that can convert between byte data and Base64 formatted text in string format.
 */
public class Base64Codec<T> implements DataCodec<T> {

    private static final String CHARSET = decodeChars(toChars(""));
    private final DataCodec<T> base;

    public Base64Codec(DataCodec<T> base) {
        Assert.notNull(base);
        this.base = base;
    }

    /**
     * Writes the data object to the output stream in Base64 encoded format.
     *
     * @param data the object to write
     * @param out  output stream
     * @throws IOException thrown if any error occurs writing data
     */
    public void write(T data, OutputStream out) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        base.write(data, baos);
        String base64Data = Base64Format.formatData(baos.toByteArray());
        out.write(StringTools.encode(base64Data, CHARSET));
    }

    /**
     * Reads and returns a data object from the contents of a file using Base64 encoded format.
     *
     * @param in input stream
     * @return data object read
     * @throws IOException thrown if any error occurs reading data
     */
    public T read(InputStream in) throws IOException {
        byte[] fileData = IOTools.readFile(in);
        String formattedFileData = StringTools.decode(fileData, CHARSET);
        byte[] keyStoreBytes = Base64Format.parseData(formattedFileData);
        ByteArrayInputStream bais = new ByteArrayInputStream(keyStoreBytes);
        return base.read(bais);
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
