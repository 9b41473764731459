/*
 * Persists a ServerManagementServiceConfiguration as a properties file. write converts host, port
 * and connection timeout into properties and hands them to a PropertiesFile over the given
 * DataSource, and read reverses the conversion. Missing keys fall back to DEFAULT_HOST, port 10880
 * and a 60000 millisecond timeout, so a partial or empty file still yields a complete
 * configuration. Read and write permission checks are delegated to the underlying file.
 */
package com.elrorio.inet.mft.subsystems.management;

import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.util.DataProperties;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;
import com.elrorio.util.io.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class ServerManagementServiceConfigurationFile implements DataFile<ServerManagementServiceConfiguration> {

    private static final String HOST_KEY;
    private static final String PORT_KEY;
    private static final String TIMEOUT_KEY;
    private static final String DEFAULT_HOST;

    private static final int DEFAULT_PORT = 10880;
    private static final int DEFAULT_TIMEOUT = 60000;

    /**
     * Performs the actual I/O; this class only translates between Properties and the configuration
     * type.
     */
    private final DataFile<Properties> base;

    private static final String toStringPrefix = decodeString(toXorChars(""));

    static {
        PORT_KEY = decodeString(toXorChars(""));
        TIMEOUT_KEY = decodeString(toXorChars(""));
        DEFAULT_HOST = decodeString(toXorChars(""));
        HOST_KEY = decodeString(toXorChars(""));
    }

    public ServerManagementServiceConfigurationFile(DataSource dataSource) {
        base = new PropertiesFile(dataSource);
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public void write(ServerManagementServiceConfiguration configuration) throws IOException {
        base.write(config2Properties(configuration));
    }

    public ServerManagementServiceConfiguration read() throws IOException {
        return properties2Config(base.read());
    }

    /**
     * Describes the instance by its underlying file.
     */
    @Override
    public String toString() {
        return toStringPrefix +
                base +
                '}';
    }
    
    private Properties config2Properties(ServerManagementServiceConfiguration configuration) {
        DataProperties properties = new DataProperties();
        properties.setProperty(HOST_KEY, configuration.getHost());
        properties.setProperty(PORT_KEY, configuration.getPort());
        properties.setProperty(TIMEOUT_KEY, configuration.getConnectionTimeoutMillis());
        return properties;
    }

    /**
     * Wraps the raw Properties in DataProperties so typed getters with defaults can be used. Each
     * value is looked up under its own key independently. For example, a file holding only the
     * port yields that port together with the default host and timeout.
     */
    private ServerManagementServiceConfiguration properties2Config(Properties original) throws IOException {
        DataProperties properties = new DataProperties(original);
        String host = properties.getProperty(HOST_KEY, DEFAULT_HOST);
        int port = properties.getProperty(PORT_KEY, DEFAULT_PORT);
        long timeout = properties.getProperty(TIMEOUT_KEY, DEFAULT_TIMEOUT);
        return new ServerManagementServiceConfiguration(host, port, timeout);
    }
    private static char[]toXorChars(String s){char[]arr=s.toCharArray();if(arr.length==1)arr[0]^=56;return arr;}private static String decodeString(char[]arr){for(int i=0,len;i<(len=arr.length);i++)arr[i]^=i%5==0?85:i%5==1?81:i%5==2?18:i%5==3?1:56;return new String(arr).intern();}
}
