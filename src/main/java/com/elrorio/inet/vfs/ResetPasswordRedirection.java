/*
 * Carries the Account whose password is to be reset and an optional message to a Handler through
 * accept. Both fields are final, and the account passes Assert.notNull on construction. toString
 * shows only the account.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

public class ResetPasswordRedirection
				implements LoginRedirection<ResetPasswordRedirection.Handler>
{
	private final Account account;
	private final String  message;
	/**
	 * One label used only by toString, computed once at class load.
	 */
	private final static String strings = decrypt(toXorChars(""));


	public
	ResetPasswordRedirection( Account account )
	{
		// Delegates with a null message, so getMessage may return null.
		this(account, null);
	}


	public
	ResetPasswordRedirection( Account account, String message )
	{
		Assert.notNull(account);
		this.account = account;
		this.message = message;
	}


	public Account
	getAccount()
	{
		return account;
	}


	public String
	getMessage()
	{
		return message;
	}


	@Override
	public String
	accept( Handler handler )
	{
		// Handing over this gives the handler typed access to getAccount and getMessage.
		return handler.handle(this);
	}


	public String
	toString()
	{
		// The message is left out of the text.
		return strings + account + '}';
	}


	@SuppressObfuscation
	public interface Handler
					extends LoginRedirection.HandlerBase
	{
		public String
		handle( ResetPasswordRedirection redirection );
	}

	/**
	 * A one-character input is XORed with 0x18 before decrypt.
	 */
	private static char[] toXorChars( String toConvert )
	{
		char[] chars = toConvert.toCharArray();
		if ( chars.length == 1 )
		{
			chars[0] ^= 0x18;
		}
		return chars;
	}

	// XORs each char with a key cycling over five values
	private static String decrypt( char[] toDecrypt)
	{
		for (int i = 0, length = toDecrypt.length; i < length; i++)
		{
			int key;
			// The key repeats every five characters: index 2 uses 67, and index 7 uses 67 again.
			switch (i % 5)
			{
				case 0:
					key = 112;
					break;
				case 1:
					key = 25;
					break;
				case 2:
					key = 67;
					break;
				case 3:
					key = 23;
					break;
				default:
					key = 24;
					break;
			}
			toDecrypt[i] ^= key;
		}
		return new String(toDecrypt).intern();
	}


}
