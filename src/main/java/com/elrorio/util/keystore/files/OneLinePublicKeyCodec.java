package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.PublicKey;

/**
 * Codec for reading and writing public key data in a single line.
 */
public class OneLinePublicKeyCodec implements DataCodec<PublicKey> {

    private static final String CHARSET;
    private static final String SEPARATOR = " ";
    private final DataCodec<PublicKey> codec;
    private static final String[] encodedStrings;

    static {
        String[] strings = new String[2];
        CHARSET = decodeChars(toChars(""));
        strings[0] = decodeChars(toChars(""));
        strings[1] = decodeChars(toChars(""));
        encodedStrings = strings;
    }

    /**
     * Constructs a OneLinePublicKeyCodec with base public key codec.
     *
     * @param codec base public key codec
     */
    public OneLinePublicKeyCodec(DataCodec<PublicKey> codec) {
        Assert.notNull(codec);
        this.codec = codec;
    }

    /**
     * Reads and returns a public key from the input stream.
     *
     * @param in input stream to read from
     * @return public key read
     * @throws IOException thrown if any error occurs reading data
     */
    @Override
    public PublicKey read(InputStream in) throws IOException {

        String contents = IOTools.readFile(new InputStreamReader(in, CHARSET));

        String[] parts = StringTools.split(contents, " ", false);

        if (parts.length > 1) {
            byte[] keyBytes = Base64Format.parseData(parts[1]);
            return codec.read(new ByteArrayInputStream(keyBytes));
        } else {
            throw new IOException(encodedStrings[1]);
        }

    }

    /**
     * Writes the public key to the output stream (in single line format).
     *
     * @param data public key to write
     * @param out  output stream
     * @throws IOException thrown if any error occurs writing data
     */
    @Override
    public void write(PublicKey data, OutputStream out) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        codec.write(data, baos);
        String base64Data = Base64Format.formatData(baos.toByteArray());
        base64Data = base64Data.replaceAll(encodedStrings[0], "");
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
        writer.write(data.getAlgorithm());
        writer.write(" ");
        writer.write(base64Data);
        writer.write(" ");
        writer.flush();
    }

    // Helpers that decode the obfuscated string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
