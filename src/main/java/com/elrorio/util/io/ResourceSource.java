package com.elrorio.util.io;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A read-only data source for class loader resources
 *
 * @see com.elrorio.util.io.DataSource
 *
 */
public class ResourceSource implements DataSource {

    private final ClassLoader classLoader;
    private final String resourceName;
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * Constructor with resource name and class loader
     *
     * @param resourceName  resource name
     * @param classLoader   classloader, or <tt>null</tt> for the class loader of this class
     */
    public ResourceSource(String resourceName, ClassLoader classLoader) {
        super();
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
        this.classLoader = classLoader != null ? classLoader : getClass().getClassLoader();
    }

    /**
     * Constructor with resource name
     *
     * @param resourceName  resource name
     */
    public ResourceSource(String resourceName) {
        this(resourceName, null);
    }


    /**
     * Is writing available
     *
     * @return <tt>true</tt> if the method getOutputStream() is available.
     */
    public boolean writeAllowed() {
        return false;
    }

    /**
     * Is reading is available
     *
     * @return <tt>true</tt> if the method getInputStream() is available.
     */
    public boolean readAllowed() {
        try {
            getInputStream().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns an input stream to read file content, representing by the instance of this interface.
     *
     * @exception java.io.IOException  is thrown if operation is not supported or
     * another I/O exception occurs.
     * @return a data stream.
     */
    public InputStream getInputStream() throws IOException {
        InputStream inputStream = classLoader.getResourceAsStream(resourceName);
        if (inputStream == null) {
            throw new IOException(String.format(STRINGS[0], resourceName, classLoader));
        }

        return inputStream;
    }

    /**
    * Always fails, writing is not supported.
    *
     * @exception java.io.IOException  is always thrown.
    * @return never returns normally.
    */
    public OutputStream getOutputStream() throws IOException {
        throw new IOException(STRINGS[2]);
    }

    public String toString() {
        return STRINGS[1] + resourceName + '\'' + "";
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x67;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        int length = cs.length;
        char[] cs1 = cs;
        for (int i = 0; (length = length) > i; i++) {
            char[] cs2 = cs1;
            int i1 = i;
            char c = cs2[i1];
            int i2;
            switch (i % 5) {
                case 0:
                    i2 = 71;
                    break;
                case 1:
                    i2 = 62;
                    break;
                case 2:
                    i2 = 20;
                    break;
                case 3:
                    i2 = 113;
                    break;
                default:
                    i2 = 103;
                    break;
            }
            cs2[i1] = (char) (c ^ i2);
        }
        return new String(cs1).intern();
    }
}
