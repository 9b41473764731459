/*
 * Codec that reads and writes a StringMessage value as a big-endian short string through
 * ShortStringCodec, passing a precomputed string along with the stream. read returns a
 * StringMessage, not a StringMessage2.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringMessageCodec2 implements DataCodec<Message2>
{
	private static final String literal =
		charsToString(stringToChars(""));

	public Message2 read(InputStream is) throws IOException
	{
		String s = ShortStringCodec.readBigEndianValue(literal, is);
		return new StringMessage(s);
	}

	public void write(Message2 message, OutputStream os) throws IOException
	{
		// Casts without checking, so any Message2 other than StringMessage throws
		// ClassCastException.
		ShortStringCodec.writeBigEndianValue(((StringMessage) message).value, literal, os);
	}

	/**
	 * Only a one-character input is altered, XORed with a fixed mask.
	 */
	private static char[] stringToChars(String string)
	{
		char[] cs = string.toCharArray();
		if (cs.length == 1) cs[0] = (char) (cs[0] ^ 0x35);
		return cs;
	}

	/**
	 * XORs each char in place with a key chosen by index modulo five, then returns the interned
	 * string.
	 */
	private static String charsToString(char[] cs)
	{
		char[] chars = cs;
		int i = chars.length;
		for (int index = 0; i > index; index ++)
		{
			char c = chars[index];
			char key;
			switch (index % 5)
			{
			case 0 :
				key = '\017';
				break;
			case 1 :
				key = '}';
				break;
			case 2 :
				key = '\032';
				break;
			case 3 :
				key = '$';
				break;
			default :
				key = '5';
			}
			chars[index] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
}
