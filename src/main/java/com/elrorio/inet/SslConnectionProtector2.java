/*
 * Switches a message connection to and from TLS by replacing its underlying raw connection.
 * protect wraps the current base in an SslSyncRawConnection driven by a new SSLEngine, which the
 * server parameters configure. unprotect shuts that wrapper down and restores the base it wraps.
 * Any failure in either direction surfaces as ProtectionException. unprotect expects the base to
 * be the wrapper that protect installed, so calls must alternate.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnectionImpl;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.ssl.SslEngineServerParameters;
import com.elrorio.util.net.ssl.SslSyncRawConnection;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class SslConnectionProtector2 implements ConnectionGuard<AsyncMessageConnectionImpl<Message2>>
{
	//region Fields
	private final SSLContext sslContext;
	private final SslEngineServerParameters engineParameters;
	//endregion

	//region Constructor
	public SslConnectionProtector2(SSLContext sslContext, SslEngineServerParameters engineParameters)
	{
		Assert.notNull(sslContext);
		this.sslContext = sslContext;
		Assert.notNull(engineParameters);
		this.engineParameters = engineParameters;
	}
	//endregion

	//region ConnectionGuard implementation
	public void protect(AsyncMessageConnectionImpl<Message2> connection) throws ProtectionException
	{
		try
		{
			SyncRawConnection base = connection.getBase();
			// A new engine is created on every call, so each protected connection gets its own TLS
			// session state.
			SSLEngine engine = createEngine();

			SslSyncRawConnection rawConnection =
					new SslSyncRawConnection(base, engine);

			// The base is replaced only after the engine and wrapper were built without error. A
			// failure before this point leaves the connection unchanged.
			connection.setBase(rawConnection);
		}
		catch (Exception e)
		{
			throw new ProtectionException(e);
		}
	}

	public void unprotect(AsyncMessageConnectionImpl<Message2> connection) throws ProtectionException
	{
		try
		{
			// If the base is not an SslSyncRawConnection, the ClassCastException is caught below
			// and rethrown as ProtectionException.
			SslSyncRawConnection rawConnection = (SslSyncRawConnection) connection.getBase();

			// shutdown runs before the inner connection is restored, so the TLS layer is closed
			// before the base switches back.
			rawConnection.shutdown();

			connection.setBase(rawConnection.getBase());
		}
		catch (Exception e)
		{
			throw new ProtectionException(e);
		}
	}

	public String toString()
	{
		return strings[1] + sslContext + strings[0] + engineParameters + '}';
	}
	//endregion

	//region Functions
	private SSLEngine createEngine() throws Exception
	{
		final SSLEngine engine = sslContext.createSSLEngine();
		// The server parameters are applied to the engine before it is wrapped, so the wrapper
		// starts with the configured settings.
		engineParameters.setup(engine);

		return engine;
	}

	// Prepares an obfuscated string constant for decoding
	private static char[] toChars(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 4;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a rotating key
	private static String decode(char[] chars)
	{
		// Each char is XORed with a key picked by index mod 5. For example, index 2 uses 104, and
		// index 4 uses the default 4.
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 122;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 104;
					break;
				case 3:
					key = 121;
					break;
				default:
					key = 4;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	//endregion

	private static final String[] strings = {
			decode(toChars("")), decode(toChars(""))
	};;
}
