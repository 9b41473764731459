package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

/**
 * Used to declare a method of a directory redirection, which is a redirection
 * to a directory on a server.
 */
@SuppressObfuscation
public class DirectoryRedirection implements LoginRedirection<DirectoryRedirection.Handler> {

    private String directory;

    private static final String prefix = decodeString(decodeChars(""));

    /**
     * Creates a new {@code DirectoryRedirection}.
     * @param directory a directory to be redirected to.
     */
    public DirectoryRedirection(String directory) {
        Assert.notNull(directory);
        this.directory = directory;
    }

    /**
     * Creates a new {@code DirectoryRedirection}.
     */
    public DirectoryRedirection() {
        this("");
    }

    /**
     * Dispatches redirection to a given handler.
     * @param handler a redirection handler.
     * @return result of a redirection handling.
     */
    public String accept(Handler handler) {
        return handler.handle(this);
    }

    /**
     * Returns a target directory of redirection.
     * @return redirection directory.
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * Sets a target directory of redirection.
     * @param directory redirection directory.
     */
    public void setDirectory(String directory) {
        Assert.notNull(directory);
        this.directory = directory;
    }

    /**
     * Returns a string representation of {@code DirectoryRedirection}.
     * @return a string representation of {@code DirectoryRedirection}.
     */
    @Override
    public String toString() {
        return prefix + directory + '\'' + '}';
    }

    /**
     * Used to handle a method of login redirection.
     */
    @SuppressObfuscation
    public interface Handler extends LoginRedirection.HandlerBase {

        /**
         * Handles this {@code DirectoryRedirection}.
         * @param redirection directory redirection handled.
         * @return result of the handling.
         */
        String handle(DirectoryRedirection redirection);

    }

    private static char[] decodeChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 102;
        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 11;
                    break;
                case 1:
                    chars[i] ^= 121;
                    break;
                case 2:
                    chars[i] ^= 61;
                    break;
                case 3:
                    chars[i] ^= 87;
                    break;
                default:
                    chars[i] ^= 102;
            }
        }
        return new String(chars).intern();
    }
}
