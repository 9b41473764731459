package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Properties file encoder/decoder
 *
 */
public class PropertiesCodec implements DataCodec<Properties> {

    /**
     * Reads properties
     *
     * @param in      input stream
     * @return        read properties
     * @throws IOException in case of I/O error
     */
    public Properties read(InputStream in) throws IOException {
        Properties properties = new Properties();
        properties.load(in);
        return properties;
    }

    /**
     * Writes properties to provided output stream
     *
     * @param data    data to write
     * @param out     output stream
     * @throws IOException in case of I/O error
     */
    public void write(Properties data, OutputStream out) throws IOException {
        data.store(out, "");
    }
}
