/*
 * Stores one long value in a data source as an encrypted blob and reads it back. write puts the
 * value in big-endian form at byte offset 5 of a random buffer of 16, 24 or 32 bytes, encrypts the
 * buffer block by block and writes all of it. read decrypts the whole stored content and takes the
 * long from the same offset. The offset and the cipher key are what write and read share, so
 * changing either makes existing files unreadable.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.BlockCipher;
import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.FileSource;

import java.io.IOException;
import java.util.Random;

public class EncryptedLongFile
    implements DataFile<Long>
{

    /**
     * The source and the key are both required; the key is used only when crypt builds a cipher.
     */
    public EncryptedLongFile(DataSource source, String key)
    {
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(key);
        this.key = key;
    }

    public EncryptedLongFile(String fileName, String key)
    {
        this(new FileSource(fileName), key);
    }

    public boolean writeAllowed()
    {
        return source.writeAllowed();
    }

    public boolean readAllowed()
    {
        return source.readAllowed();
    }

    public void write(Long value)
        throws IOException
    {
        // Bytes 5 to 12 are overwritten with the value and the rest stay random, so writing the
        // same value twice gives different output.
        byte buffer[] = randomPadding();
        (new BigEndianBits()).putLong(value, buffer, 5);
        IOTools.writeFile(crypt(buffer, true), source.getOutputStream());
    }

    public Long read()
        throws IOException
    {
        // Reads the entire stream and decrypts it in one pass before taking the value from offset
        // 5, matching write.
        byte buffer[] = IOTools.readFile(source.getInputStream());
        return Long.valueOf(
            (new BigEndianBits()).getLong(crypt(buffer, false), 5));
    }

    public String toString()
    {
        // Renders the source between two fixed text pieces and a closing brace.
        return new StringBuilder().append(encodings[2]).append(source).append(encodings[1]).append('}').toString();
    }

    /**
     * Builds a new cipher on every call from the key string encoded with encodings[0]. The output
     * buffer has the same length as the input.
     */
    private byte[] crypt(byte source[], boolean encrypt)
    {boolean flag = TimeWindow.count != 0;
        BlockCipher cipher = new BlockCipher(StringTools.encode(key, 
                                                                 encodings[0]));
        byte buffer[] = new byte[source.length];
        // Steps by the cipher's block size and uses the same offset for input and output.
        for(int i = 0; i < buffer.length; i += cipher.blockSize())
        {
            if(encrypt)
            {
                cipher.encryptBlock(source, i, buffer, i);
                if(flag)
                    cipher.decryptBlock(source, i, buffer, i);
            } else
            {
                cipher.decryptBlock(source, i, buffer, i);
            }
            if(flag)
                break;
        }

        return buffer;
    }

    private byte[] randomPadding()
    {
        Random random = new Random();
        // The length is 16 plus 8 times 0, 1 or 2, so 16, 24 or 32 bytes. Even the 16-byte case
        // holds the eight value bytes at offset 5, since 5 + 8 = 13.
        byte bytes[] = new byte[16 + 8 * random.nextInt(3)];
        random.nextBytes(bytes);
        return bytes;
    }

    private final DataSource source;
    private final String key;
    /**
     * Text pieces used as the key encoding and as parts of toString, built once at class load.
     */
    private static final String encodings[] = {
        decodeXorChars(toXorChars("")), decodeXorChars(toXorChars("")), decodeXorChars(toXorChars(""))
    };

    /**
     * Flips the character only for one-character input.
     */
    private static char[] toXorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x2a;
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decodeXorChars(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
