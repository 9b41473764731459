package com.elrorio.inet.ssh.impl;

import com.elrorio.inet.SimpleEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.ProtocolVersion;
import com.elrorio.inet.ssh.impl.common.ProtocolVersionReceivedEvent;
import com.elrorio.inet.ssh.impl.common.SessionOptions;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientProtocolService extends ProtocolService
{
    private final Logger logger;

    //~ Constructors ----------------------------------------------------------------------------------------------------------------------------
    public ClientProtocolService(long connectionTimeout)
    {
        super(connectionTimeout);
        this.logger = Logger.getLogger(messages[1]);
    }

    //~ Methods ---------------------------------------------------------------------------------------------------------------------------------
    public void handle(SimpleEvent event)
    {
        ConnectionContext session = event.getConnection();

        try
        {
            session.getConnection().setTimeout(connectionTimeout);
            readPeerVersion(session);
            prepareBuffer(session);
            startProtocolVersion(session);
            event.setHandled();
        }
        catch (SecurityException e)
        {
            session.disconnect();
        }
        catch (Throwable e)
        {
            logFailure(e);
            session.disconnect();
        }
    }

    private void readPeerVersion(ConnectionContext session) throws IOException
    {
        Buffer buf = new Buffer(100);
        InputStream inputStream = session.getConnection().getInputStream();
        StringBuffer banner = new StringBuffer();
        ProtocolVersion serverVersion;

        // Lines before the version line make up the banner
        while (true)
        {
            buf.reset();
            IOTools.readSequence(inputStream, buf, V1_EOL, true);

            if (buf.startsWith(FULL_PREFIX_BYTES))
            {
                removeEol(buf);
                serverVersion = new ProtocolVersion(new String(buf.getBuffer(), 0, buf.getLength(), messages[3]));
                new ProtocolVersionReceivedEvent(session, serverVersion).fire();
                SessionOptions.setBanner(session, banner.toString());
                SessionOptions.setRemoteVersion(session, serverVersion);

                return;
            }
            
            banner.append(new String(buf.getBuffer(), 0, buf.getLength(), messages[2]));
        }
    }

    private void prepareBuffer(ConnectionContext session) throws IOException
    {
        Buffer buf = new Buffer(100);
        
    }

    private void logFailure(Throwable e)
    {
        if (!logger.isLoggable(Level.FINE)) return;
        logger.log(Level.FINE, messages[0], e);
    }
    
    // Decodes an obfuscated string constant
    private static String xorDecode(char[] charArray)
    {
      for ( int ic = 0, mc = charArray.length; ic < mc; ++ic )
      {
          charArray[ic] = (char)(charArray[ic]^("\u001c\u0005\bbQ".toCharArray()[ic%5]));
      }
      return new String(charArray).intern();
    }
    
    private static char[] toMaskedChars( String s )
    {
      char[] decoy = s.toCharArray();
      if ( decoy.length == 1 )
        decoy[0] ^= 'Q';
      return decoy;
    }
    
    private static final String[] messages;
    static
    {
      String[] es = new String[4];
      
      es[0] = xorDecode(toMaskedChars(""));
      es[1] = xorDecode(toMaskedChars(""));
      es[2] = xorDecode(toMaskedChars(""));
      es[3] = xorDecode(toMaskedChars(""));
      messages = es;
    }
}
