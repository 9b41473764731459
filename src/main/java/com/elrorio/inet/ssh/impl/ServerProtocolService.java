/*
 * Runs the server side of the version exchange when the connection's SimpleEvent arrives. It posts
 * a HostRequest for the peer address, sets the timeout, writes the optional banner and its own
 * version line, then reads and parses the client's line, storing both versions in SessionOptions.
 * It then stores a SessionContext for the local and remote endpoints and fires
 * StartProtocolVersionRequest. A refused HostRequest leaves its message as a session attribute and
 * disconnects; any other failure is logged at FINE and disconnects.
 */
package com.elrorio.inet.ssh.impl;

import com.elrorio.inet.HostRequest;
import com.elrorio.inet.SimpleEvent;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ssh.impl.common.ProtocolVersion;
import com.elrorio.inet.ssh.impl.common.ProtocolVersionReceivedEvent;
import com.elrorio.inet.ssh.impl.common.ProtocolVersionSentEvent;
import com.elrorio.inet.ssh.impl.common.SessionOptions;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerProtocolService extends ProtocolService
{
    //~ Instance Fields -------------------------------------------------------------------------------------------------------------------------
    protected final String banner;
    protected final ProtocolVersion version;
    protected final Logger logger;

    //~ Constructors ----------------------------------------------------------------------------------------------------------------------------
    public ServerProtocolService(long connectionTimeout, String banner, ProtocolVersion version)
    {
        super(connectionTimeout);
        Assert.notNull(banner);
        this.banner = banner;
        Assert.notNull(version);
        this.version = version;
        this.logger = Logger.getLogger(messages[5]);
    }

    //~ Methods ---------------------------------------------------------------------------------------------------------------------------------
    public void handle(SimpleEvent event)
    {
        ConnectionContext session = event.getConnection();
        Connection connection = session.getConnection();

        try
        {
            // The host check runs before any byte is written, so a refused peer is dropped without
            // receiving the banner or version line.
            postHostRequest(session, connection);
            session.getConnection().setTimeout(connectionTimeout);
            sendVersion(session);
            receiveVersion(session);

            // The endpoint context is built only after both version lines have been exchanged. It
            // is marked secure and attached to this session under OPERATION_CONTEXT.
            SessionContext sessionContext = new SessionContext(new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()),
              new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()));
            sessionContext.secureMode = true;
            OperationContextHolder.OPERATION_CONTEXT.set(session, sessionContext);

            startProtocolVersion(session);
            event.setHandled();
        }
        catch (Request.RequestException e)
        {
            // The refusal message is kept on the session under messages[1] before the connection
            // is closed.
            session.setAttribute(messages[1], e.getMessage());
            session.disconnect();
        }
        catch (Throwable e)
        {
            logFailure(e);
            session.disconnect();
        }
    }

    private void postHostRequest(ConnectionContext session, Connection connection) throws Request.RequestException
    {
        session.post(new HostRequest(connection.getRemoteAddress(), connection.getRemotePort(), true));
    }

    private void sendVersion(ConnectionContext session) throws IOException
    {
        // The banner, the version string and its terminator are gathered in one buffer and written
        // with a single write call.
        Buffer buf = new Buffer(100);
        appendBanner(buf);
        buf.append(StringTools.encode(version.toString(), messages[3]));
        // Major 1 ends the line with LF alone and any other major with CR LF. For example, version
        // 2.0 is followed by "\r\n".
        buf.append(version.getMajor() == 1 ? V1_EOL : V2_EOL);
        session.getConnection().getOutputStream().write(buf.getBuffer(), 0, buf.getLength());
        // The sent event fires only after the write returns, and the local version is recorded
        // after that.
        new ProtocolVersionSentEvent(session, version).fire();
        SessionOptions.setLocalVersion(session, version);
    }

    private void appendBanner(Buffer buf)
    {
        // An empty banner adds nothing, so the version line is the first thing on the wire.
        if (banner.length() == 0) return;
        buf.append(StringTools.encode(banner, messages[4]));
        // A banner already ending in CR LF gets no second terminator. One ending in a bare LF,
        // such as "a\n", still gets CR LF appended, giving "a\n\r\n".
        if (!buf.endsWith(BANNER_EOL)) buf.append(BANNER_EOL);
    }

    private void receiveVersion(ConnectionContext session) throws IOException
    {
        Buffer buf = new Buffer(100);
        InputStream inputStream = session.getConnection().getInputStream();
        // Exactly the prefix length is read first and compared with the prefix. A mismatch throws
        // IOException, which ends in logFailure and disconnect; unlike the client, no lines are
        // accepted before the version line.
        IOTools.read(buf, FULL_PREFIX_BYTES.length, inputStream);

        if (!buf.startsWith(FULL_PREFIX_BYTES)) throw new IOException(messages[2]);

        // The rest of the line is read into the same buffer up to LF, so the parsed string holds
        // the whole line including the prefix. The terminator is then stripped.
        IOTools.readSequence(inputStream, buf, V1_EOL, true);
        removeEol(buf);
        // The ProtocolVersion constructor asserts that its pattern matches. A malformed line fails
        // there and is handled by the Throwable branch.
        ProtocolVersion remoteVersion = new ProtocolVersion(new String(buf.getBuffer(), 0, buf.getLength(), messages[3]));
        new ProtocolVersionReceivedEvent(session, remoteVersion).fire();
        SessionOptions.setRemoteVersion(session, remoteVersion);
    }

    private void logFailure(Throwable e)
    {
        // The level check skips the log call when FINE is disabled.
        if (!logger.isLoggable(Level.FINE)) return;
        logger.log(Level.FINE, messages[0], e);
    }
    
    // Decodes an obfuscated string constant
    private static String xorDecode(char[] charArray)
{
  // Each char is XORed in place with the key char at index ic % 5, and the result is interned.
  for ( int ic = 0, mc = charArray.length; ic < mc; ++ic )
  {
      charArray[ic] = (char)(charArray[ic]^("<\tt%q".toCharArray()[ic%5]));
  }
  return new String(charArray).intern();
}

    private static char[] toMaskedChars( String s )
    {
      char[] decoy = s.toCharArray();
      if ( decoy.length == 1 )
        decoy[0] ^= 'q';
      return decoy;
    }
    
    private static final String[] messages;
    static
    {
      // The six entries, as used by this class: 0 log message, 1 refusal attribute key, 2 prefix
      // error message, 3 version encoding, 4 banner encoding, 5 logger name.
      String[] es = new String[6];
      es[0] = xorDecode(toMaskedChars(""));
      es[1] = xorDecode(toMaskedChars(""));
      es[2] = xorDecode(toMaskedChars(""));
      es[3] = xorDecode(toMaskedChars(""));
      es[4] = xorDecode(toMaskedChars(""));
      es[5] = xorDecode(toMaskedChars(""));
      messages = es;
    }
}
