package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 * Stores a quota in bytes and the period after which it resets.
 */
public
class Quota
{
	private long bytes;
	private long resetPeriod;
	private static final String[] strings = {
			decrypt(toXorChars("")),
			decrypt(toXorChars("")),
			decrypt(toXorChars("")),
			decrypt(toXorChars(""))
	};


	public
	Quota( long bytes, long resetPeriod )
	{
		// The setters enforce bytes >= 0 and resetPeriod > 0.
		setBytes(bytes);
		setResetPeriod(resetPeriod);
	}

	public
	Quota( Quota subject )
	{
		// The copy is re-checked by the same setters.
		this(subject.bytes, subject.resetPeriod);
	}


	/**
	 * Leaves resetPeriod at 0, a value setResetPeriod rejects.
	 */
	public
	Quota()
	{
	}


	/**
	 * a non-negative quota value in bytes
	 */
	public long
	getBytes()
	{
		return bytes;
	}


	public void
	setBytes( long bytes )
	{
		Assert.greaterOrEqual(bytes, 0L, strings[0]);
		this.bytes = bytes;
	}


	/**
	 * The time period after which the quota resets
	 */
	public long
	getResetPeriod()
	{
		return resetPeriod;
	}


	public void
	setResetPeriod( long resetPeriod )
	{
		Assert.greater(resetPeriod, 0L, strings[3]);
		this.resetPeriod = resetPeriod;
	}


	public String
	toString()
	{
		return strings[1] + bytes +
						strings[2] + resetPeriod;
	}


	private static char[] toXorChars( String toConvert )
	{
		char[] chars = toConvert.toCharArray();
		if ( chars.length == 1 )
		{
			chars[0] ^= 0x69;
		}
		return chars;
	}

	// XORs each char with a key cycling over five values
	private static String decrypt( char[] toDecrypt)
	{
		// The key depends on the index mod 5. For example, index 5 gives 5 % 5 = 0, so the key is
		// 115.
		for (int i = 0, length = toDecrypt.length; i < length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 115;
					break;
				case 1:
					key = 13;
					break;
				case 2:
					key = 98;
					break;
				case 3:
					key = 48;
					break;
				default:
					key = 105;
					break;
			}
			toDecrypt[i] ^= key;
		}
		return new String(toDecrypt).intern();
	}

}
