package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.net.NetTools;

/**
 * Configuration descriptor for the syslog audit service destination.
 *
 * <p>Holds the syslog server address (host and port), the syslog facility
 * code, and the process name used in syslog messages.
 *
 * @see SyslogSender
 */
@SuppressObfuscation
public class SyslogServiceDescriptor implements ServiceDescriptor {

    /** Standard syslog UDP port. */
    public static final int DEFAULT_PORT = 514;

    private String host;
    private int port;
    private int facilityCode;
    private String processName;

    /**
     * Creates a descriptor with default values: empty host, port 514,
     * {@link SyslogFacility#User} facility and the default process name.
     */
    public SyslogServiceDescriptor() {
        this("", DEFAULT_PORT, SyslogFacility.User.code(), strings[0  ]);
    }

    /**
     * Creates a fully specified syslog destination descriptor.
     *
     * @param host        syslog server hostname or IP address
     * @param port        syslog server UDP port
     * @param facilityCode syslog facility code (0-23)
     * @param processName  process name, at most 32 characters
     */
    public SyslogServiceDescriptor(String host, int port, int facilityCode, String processName) {
        setHost(host);
        setPort(port);
        setFacilityCode(facilityCode);
        setProcessName(processName);
    }

    /** Returns the syslog server hostname. */
    public String getHost() {
        return host;
    }

    /** Sets the syslog server hostname. */
    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    /** Returns the syslog server UDP port. */
    public int getPort() {
        return port;
    }

    /** Sets the syslog server UDP port; must be a valid port number. */
    public void setPort(int port) {
        Assert.isValidPort(port);
        this.port = port;
    }

    /** Returns the syslog facility code (0-23). */
    public int getFacilityCode() {
        return facilityCode;
    }

    /** Sets the syslog facility code; must be between 0 and 23 inclusive. */
    public void setFacilityCode(int facilityCode) {
        Assert.inRangeInclusive(facilityCode, 0L, 23L, strings[3]);
        this.facilityCode = facilityCode;
    }

    /** Returns the process name. */
    public String getProcessName() {
        return processName;
    }

    /** Sets the process name; must be between 0 and 32 characters. */
    public void setProcessName(String processName) {
        Assert.inRangeInclusive(processName.length(), 0L, 32L, strings[2]);
        this.processName = processName;
    }

    /**
     * Indicates whether the specified object describes an equivalent
     * syslog destination (same binding, facility, and process name).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SyslogServiceDescriptor that = (SyslogServiceDescriptor) o;

        return NetTools.sameBinding(getHost(), getPort(), that.getHost(), that.getPort()) &&
                this.facilityCode == that.facilityCode &&
                this.processName.equals(that.processName);
    }

    /** Returns a hash code computed from host, port, facility code, and process name. */
    @Override
    public int hashCode() {
        int result = host.hashCode();
        result = 31 * result + port;
        result = 31 * result + facilityCode;
        return 31 * result + processName.hashCode();
    }

    /** Returns a fixed string for this descriptor. */
    @Override
    public String toString() {
        return strings[1  ];
    }
        private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 3;
        }
        return chars;
    }
    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            chars[i] ^= (new int[]{103,11,112,4,3})[i % 5];
        }
        return new String(chars).intern();
    }

}
