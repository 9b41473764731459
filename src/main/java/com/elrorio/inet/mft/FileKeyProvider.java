package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.inet.vfs.VfsFlag;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

/**
 * A {@link KeyProvider} implementation whose keys were provided by file.
 */
@SuppressObfuscation
public class FileKeyProvider implements KeyProvider<FileKeyProvider.Handler> {

    private String file;

    private String filePassword;

    private static final String[] labels = {
        decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))
    };

    /**
     * @param file The path to the file containing the keys.
     * @param filePassword The password used with the file.
     *
     * @throws NullPointerException Invalid parameter.
     */
    public FileKeyProvider(String file, String filePassword) {
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(filePassword);
        this.filePassword = filePassword;
    }

    public FileKeyProvider() {
        this("", "");
    }

    /**
     * @return The path to the file containing the keys.
     */
    public String getFile() {

        return file;
    }

    /**
     * @param file The path to the file containing the keys.
     *
     * @throws NullPointerException Invalid parameter.
     */
    public void setFile(String file) {

        Assert.notNull(file);
        this.file = file;
    }

    /**
     * @return The password used to protect the keys file.
     */
    public String getFilePassword() {

        return filePassword;
    }

    /**
     * @param filePassword The password used to protect the keys file.
     *
     * @throws NullPointerException Invalid parameter.
     */
    public void setFilePassword(String filePassword) {

        Assert.notNull(filePassword);
        this.filePassword = filePassword;
    }

    /**
     * {@inheritDoc}
     */
    public void accept(Handler handler) throws Exception {

        handler.handle(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

        return labels[0] + file + '\'' + labels[1] + '}';
    }

    private static char[] toXorChars(String value) {

        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x65;

        return chars;
    }

    private static String decodeXor(char[] chars) {

        int i, j;
        for (i = 0, j = chars.length; i < j; i += 1) {
            switch (i % 5) {
                case 0 :
                    chars[i] ^= 0x3b;
                    break;
                case 1 :
                    chars[i] ^= 0x5c;
                    break;
                case 2 :
                    chars[i] ^= 0x77;
                    break;
                case 3 :
                    chars[i] ^= 0x14;
                    break;
                default:
                    chars[i] ^= 0x65;
            }
        }

        return new String(chars).intern();
    }

    public interface Handler extends VfsFlag {

        void handle(FileKeyProvider provider) throws Exception;

    }
}
