package com.elrorio.filetransfer;

import com.elrorio.inet.ftps.Ftps;

/**
 * An FTPS transfer that speaks SSL from the first byte (implicit FTPS) instead of negotiating it
 * with AUTH.
 */
public class FtpsImplicitTransfer extends FtpsTransfer {
    public FtpsImplicitTransfer(String hostname, String username, String password) throws FileTransferException {
        super(hostname, username, password);
        // Set before any connect call, so the socket opens speaking SSL from the first byte
        // instead of negotiating it with AUTH.
        impl.setConnectionType(Ftps.IMPLICIT_SSL);
    }

    public FtpsImplicitTransfer(String hostname, String username, String password, int port) {
        super(hostname, username, password, port);
        impl.setConnectionType(Ftps.IMPLICIT_SSL);
    }
}
