package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.net.TransportAddress;

/**
 * A domain's listener for the accelerated file protocol: its address, TCP or UDT, and the alias of
 * the key its SSL uses.
 */
public class AftpServiceDescriptor implements TransportServiceDescriptor {

    public enum TransportType { TCP, UDT }

    private TransportAddress address;
    private TransportType transportType;
    private String keyAlias;
    private boolean secure;

    public AftpServiceDescriptor(TransportAddress address, TransportType transportType, String keyAlias, boolean secure) {
        Assert.notNull(address);
        this.address = address;
        Assert.notNull(transportType);
        this.transportType = transportType;
        this.keyAlias = keyAlias;
        this.secure = secure;
    }

    public TransportAddress getAddress() { return address; }
    public void setAddress(TransportAddress address) { this.address = address; }
    public TransportType getTransportType() { return transportType; }
    public void setTransportType(TransportType transportType) { this.transportType = transportType; }
    public String getKeyAlias() { return keyAlias; }
    public void setKeyAlias(String keyAlias) { this.keyAlias = keyAlias; }
    public boolean isSecure() { return secure; }
    public void setSecure(boolean secure) { this.secure = secure; }

    /**
     * Two listeners are equal when address and transport type match; key alias and secure flag are
     * ignored. Uses instanceof, so a subclass instance can equal a base one.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AftpServiceDescriptor)) return false;
        AftpServiceDescriptor that = (AftpServiceDescriptor) o;
        return address.equals(that.address) && transportType == that.transportType;
    }

    /**
     * Combines the same two fields as equals, so both must stay non-null; the setters do not
     * enforce this.
     */
    public int hashCode() {
        return 31 * address.hashCode() + transportType.hashCode();
    }
}
