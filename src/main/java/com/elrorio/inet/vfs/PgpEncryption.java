/*
 * Pairs a KeyProvider with an enabled flag. The two-argument constructor and setKeyProvider both
 * pass the provider to Assert.notNull before storing it. The no-argument constructor, however,
 * leaves keyProvider null and enabled false until the setters are called.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class PgpEncryption
{
	private KeyProvider keyProvider;
	private boolean     enabled;
	/**
	 * Labels for toString, prepared once when the class loads through toXorChars and decrypt.
	 */
	private static final String[] strings = {
			decrypt(toXorChars("")),
			decrypt(toXorChars(""))

	};

	public
	PgpEncryption(KeyProvider keyProvider, boolean enabled )
	{
		Assert.notNull(keyProvider);
		this.keyProvider = keyProvider;
		this.enabled     = enabled;
	}

	public
	PgpEncryption()
	{
	}


	  public KeyProvider
	  getKeyProvider()
	  {
	    return keyProvider;
	  }


	  public void
	  setKeyProvider( KeyProvider keyProvider )
	  {
	    Assert.notNull(keyProvider);
	    this.keyProvider = keyProvider;
	  }


	  public boolean
	  isEnabled()
	  {
	    return enabled;
	  }


	  public void
	  setEnabled( boolean enabled )
	  {
	    this.enabled = enabled;
	  }


	  public String
	  toString()
	  {
	    // A null keyProvider, possible after the empty constructor, prints as "null".
	    return strings[0] + keyProvider +
	                    strings[1] + enabled +
	                    '}';
	  }


	/**
	 * Works on a fresh copy of the literal; a one-character input is XORed once with 0x2f before
	 * decrypt runs.
	 */
	private static char[] toXorChars( String toConvert )
	{
		char[] chars = toConvert.toCharArray();
		if ( chars.length == 1 )
		{
			chars[0] ^= 0x2f;
		}
		return chars;
	}

	// XORs each char with a key cycling over five values
	private static String decrypt( char[] toDecrypt)
	{
		for (int i = 0, length = toDecrypt.length; i < length; i++)
		{
			int key;
			// The key cycles on i % 5, so index 3 uses 89 and index 5 returns to 41.
			switch (i % 5)
			{
				case 0:
					key = 41;
					break;
				case 1:
					key = 60;
					break;
				case 2:
					key = 30;
					break;
				case 3:
					key = 89;
					break;
				default:
					key = 47;
					break;
			}
			toDecrypt[i] ^= key;
		}
		return new String(toDecrypt).intern();
	}


}
