/*
 * Base for the services that exchange SSH version lines on a connection. It holds a non-negative
 * connection timeout and the line-terminator constants, and handle(ProtocolEvent) binds the
 * service to the connection's SimpleEvent so the subclass's handle(SimpleEvent) runs the exchange.
 * Subclasses use removeEol to strip the terminator from a read line before parsing it, and
 * startProtocolVersion to hand the session on once both version lines are known.
 */
package com.elrorio.inet.ssh.impl;

import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.MessageEventHandler;
import com.elrorio.inet.SimpleEvent;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.StartProtocolVersionRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

public abstract class ProtocolService extends CommonEventContext implements TransferEventHandler, MessageEventHandler
{
    //~ Static Fields ---------------------------------------------------------------------------------------------------------------------------
    protected static final byte[] FULL_PREFIX_BYTES = new byte[] { };
    protected static final String VERSION_ENCODING = xorDecode(toMaskedChars(""));
    protected static final String BANNER_ENCODING = xorDecode(toMaskedChars(""));
    /**
     * Version 1 lines end in a bare LF and version 2 lines in CR LF, so reading up to LF stops at
     * the end of either form.
     */
    protected static final byte[] V1_EOL = new byte[] { '\n' };
    protected static final byte[] V2_EOL = new byte[] { '\r', '\n' };
    /**
     * Banner lines share the CR LF terminator of version 2 lines.
     */
    protected static final byte[] BANNER_EOL = V2_EOL;

    //~ Instance Fields -------------------------------------------------------------------------------------------------------------------------
    protected final long connectionTimeout;
    private static final String negativeTimeoutMessage = xorDecode(toMaskedChars(""));

    //~ Constructors ----------------------------------------------------------------------------------------------------------------------------
    public ProtocolService(long connectionTimeout)
    {
        // The timeout is rejected here if negative. Zero is accepted and passed to setTimeout
        // unchanged.
        Assert.greaterOrEqual(connectionTimeout, 0L, negativeTimeoutMessage);
        this.connectionTimeout = connectionTimeout;
    }

    //~ Methods ---------------------------------------------------------------------------------------------------------------------------------
    public void handle(ProtocolEvent event)
    {
        ConnectionContext session = event.getState();
        // Binding SimpleEvent to this service makes the subclass's handle(SimpleEvent) receive the
        // connection's SimpleEvent, and that is where the version exchange runs.
        bindSessionEvents(session);
    }

    protected void bindSessionEvents(ConnectionContext session)
    {
        session.bind(SimpleEvent.class, this);
    }

    protected void startProtocolVersion(ConnectionContext session) throws HandleException
    {
        // fire() runs the handlers and then asserts that one marked the request handled, otherwise
        // it throws HandleException. The subclass callers catch it as a Throwable and disconnect.
        new StartProtocolVersionRequest(this, session).fire();
    }

    protected void removeEol(Buffer buf)
    {
        // CR LF is tested before LF, so "x\r\n" loses both bytes instead of leaving "x\r". A
        // buffer ending in neither is left as it is.
        if (buf.endsWith(V2_EOL))
            buf.delete(buf.getLength() - V2_EOL.length, buf.getLength());
        else if (buf.endsWith(V1_EOL))
            buf.delete(buf.getLength() - V1_EOL.length, buf.getLength());
    }
    
    // Decodes an obfuscated string constant
    private static String xorDecode(char[] charArray)
{
  // Each char is XORed in place with the key char at index ic % 5, and the result is interned.
  for ( int ic = 0, mc = charArray.length; ic < mc; ++ic )
  {
      charArray[ic] = (char)(charArray[ic]^("v\u0013vNC".toCharArray()[ic%5]));
  }
  return new String(charArray).intern();
}

    private static char[] toMaskedChars( String s )
    {
      char[] decoy = s.toCharArray();
      // Only a one-char input has its char XORed once more before decoding. Other lengths pass
      // through unchanged.
      if ( decoy.length == 1 )
        decoy[0] ^= 'C';
      return decoy;
    }
}
