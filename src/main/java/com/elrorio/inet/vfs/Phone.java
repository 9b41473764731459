/*
 * Stores a phone number as code, number and an optional extension. The three-argument constructor
 * routes through the setters, so code and number pass Assert.notNull while extension may be null.
 * Because the copy constructor re-enters those setters, copying a Phone made by the empty
 * constructor hands a null code to Assert.notNull.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class Phone
{
	private String code;
	private String number;
	private String extension;
	/**
	 * Field labels for toString, built at class load.
	 */
	private static final String[] strings = {
			decrypt(toXorChars("")),
			decrypt(toXorChars("")),
			decrypt(toXorChars("")),
	};


	public
	Phone( String areaCode, String number, String extension )
	{
		// Setters run in this order, so a null code is reported before number is checked.
		setCode(areaCode);
		setNumber(number);
		setExtension(extension);
	}

	public
	Phone( Phone subject )
	{
		this(subject.code, subject.number, subject.extension);
	}

	public
	Phone()
	{
	}


	public String
	getCode()
	{
		return code;
	}


	public void
	setCode( String code )
	{
		Assert.notNull(code);
		this.code = code;
	}


	public String
	getNumber()
	{
		return number;
	}


	public void
	setNumber( String number )
	{
		Assert.notNull(number);
		this.number = number;
	}


	public String
	getExtension()
	{
		return extension;
	}


	public void
	setExtension( String extension )
	{
		this.extension = extension;
	}


	public String
	toString()
	{
		// Each value is followed by a quote character and the text ends with a closing brace; a
		// null extension prints as "null".
		return strings[2] + code + '\'' +
						strings[0] + number + '\'' +
						strings[1] + extension + '\'' +
		       '}';
	}

	/**
	 * Only a one-character input gets the extra XOR with 0x17.
	 */
	private static char[] toXorChars( String toConvert )
	{
		char[] chars = toConvert.toCharArray();
		if ( chars.length == 1 )
		{
			chars[0] ^= 0x17;
		}
		return chars;
	}

	// XORs each char with a key cycling over five values
	private static String decrypt( char[] toDecrypt)
	{
		for (int i = 0, length = toDecrypt.length; i < length; i++)
		{
			int key;
			// i % 5 picks the key: index 4 uses 23, and index 6 uses 12.
			switch (i % 5)
			{
				case 0:
					key = 81;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 115;
					break;
				default:
					key = 23;
					break;
			}
			toDecrypt[i] ^= key;
		}
		return new String(toDecrypt).intern();
	}
}
