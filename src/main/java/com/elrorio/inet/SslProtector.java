/*
 * Layers TLS over a synchronous message connection's raw transport and removes it again. protect
 * builds a fresh SSLEngine from the context, lets the client parameters configure it, and swaps
 * the connection's base for an SslSyncRawConnection wrapped around the old base. unprotect shuts
 * that layer down and restores the base beneath it. Any exception in either step is rethrown as a
 * ProtectionException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.net.SyncMessageConnectionImpl;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.ssl.SslEngineClientParameters;
import com.elrorio.util.net.ssl.SslSyncRawConnection;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class SslProtector implements ConnectionGuard<SyncMessageConnectionImpl<Message2>>
{
	private final SSLContext context;

	private final SslEngineClientParameters parameters;

	private static final String[] literals ={
		charsToString(stringToChars("")),
		charsToString (stringToChars ("")),
	};

	public SslProtector(SSLContext context, SslEngineClientParameters parameters)
	{
		Assert.notNull(context);
		this.context = context;
		Assert.notNull(parameters);
		this.parameters = parameters;
	}

	public void protect(SyncMessageConnectionImpl<Message2> connection) throws ProtectionException
	{
		try
		{
			SyncRawConnection base = connection.getBase();
			SSLEngine engine = createEngine();
			// The new layer wraps the captured base, so unprotect can later recover it through
			// getBase.
			connection.setBase(new SslSyncRawConnection(base, engine));
		}
		catch (Exception e)
		{
			throw new ProtectionException(e);
		}
	}

	/**
	 * Expects a prior protect on the same connection: any other base fails the cast, and the error
	 * is reported as a ProtectionException.
	 */
	public void unprotect(SyncMessageConnectionImpl<Message2> connection) throws ProtectionException
	{
		try
		{
			SslSyncRawConnection base = (SslSyncRawConnection) connection.getBase();
			// Shutdown runs before the swap, so if it throws, the TLS layer stays in place as the
			// base.
			base.shutdown();
			connection.setBase(base.getBase());
		}
		catch (Exception e)
		{
			throw new ProtectionException(e);
		}
	}

	@Override
	public String toString()
	{
		// Joins two precomputed strings with the string forms of the context and parameters.
		return literals[0] + context + literals[1] + parameters + '}';
	}

	private SSLEngine createEngine() throws Exception
	{
		SSLEngine engine = context.createSSLEngine();
		parameters.setup(engine);
		return engine;
	}

	/**
	 * Alters only a one-character input, by XOR with a fixed mask.
	 */
	private static char[] stringToChars(String s)
	{
		char[] ac = s.toCharArray();
		if(ac.length == 1)
		       ac[0] = (char)(ac[0]^0x7b);
		return ac;
	}

	/**
	 * XORs each char in place with a key chosen by index modulo five, then interns the result.
	 */
	private static String charsToString(char[] ac)
	{
		char[] chars=ac;
		int i=chars.length;
		for(int index=0;i>index;index++)
		{
			char c=chars[index];
			char key=0;
			switch(index%5)
			{
				case 0:
					key='\020';
					break;
				case 1:
					key='(';
					break;
				case 2:
					key='y';
					break;
				case 3:
					key='%';
					break;
				default:
					key='{';
					break;
			}
			chars[index]=(char)(c^key);
		}
		return new String(chars).intern();
	}
}
