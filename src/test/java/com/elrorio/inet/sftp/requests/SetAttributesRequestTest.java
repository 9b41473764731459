package com.elrorio.inet.sftp.requests;

import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Logger;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A file's modification time set over SFTP, as SftpTransfer.setFileTimestamp sets it through Sftp for
 * RemoteTransferFile and TradingPartnerTransfer. SSH sessions stop at the empty Diffie-Hellman prime, so
 * the SETSTAT request goes here to a version 3 client on a loopback socket: it carries the time, and
 * stops at writing its path in the client's empty hidden character set, before a byte is sent.
 */
public class SetAttributesRequestTest {

    @Test(timeout = 10000)
    public void theModificationTimeStopsAtThePathsCharset() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        SftpConfiguration configuration = new SftpConfiguration();
        configuration.setLoggerLevel(Logger.Level.INFO);
        // The client's log goes to this buffer, so the packet it was about to write can be checked
        // after the failure.
        configuration.setLoggerStream(new PrintStream(log, true));
        // Backlog of one on loopback only; the peer end is kept open to show that nothing reached
        // it.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket peer = server.accept()) {
            // The client speaks SFTP version 3 straight over the socket, with no SSH session
            // underneath.
            SftpClient client = new SftpClient(3, new SocketConnection(socket), configuration) {
            };
            SetAttributesRequest request = new RequestFactory3().createSetAttributesRequest();
            request.setPath("/in/a.txt");
            // Only the modification time is set, yet the logged packet carries it twice, as access
            // and modification time.
            request.setModificationTime(1234567890L);
            try {
                request.execute(client);
                fail("the path's character set is an empty hidden string");
            } catch (SftpException expected) {
                assertTrue(String.valueOf(expected.getException()), expected.getException() instanceof UnsupportedEncodingException);
            }
            // the packet as the client logs it before writing: the path, then size, owner and group, access and modification times
            assertTrue(log.toString(), log.toString().contains("/in/a.txt" + "000" + "1234567890" + "1234567890"));
            // Nothing reached the peer, so the failure came before the packet was written.
            assertEquals(0, peer.getInputStream().available());
        }
    }
}
