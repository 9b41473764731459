/*
 * Codec for PairMessage: the name, then the value, each a big-endian short string through
 * ShortStringCodec with the same precomputed string argument. read takes the two fields in exactly
 * the order write emits them.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringPairMessageCodec implements DataCodec<Message2>
{
	private static final String literal = charsToString(stringToChars(""));

	public Message2 read(InputStream is) throws IOException
	{
		String name = ShortStringCodec.readBigEndianValue(literal, is);
		String value = ShortStringCodec.readBigEndianValue(literal, is);
		return new PairMessage(name, value);
	}

	public void write(Message2 message, OutputStream os) throws IOException
	{
		// Casts without checking, so any other Message2 throws ClassCastException.
		PairMessage sm = (PairMessage) message;
		ShortStringCodec.writeBigEndianValue(sm.name, literal, os);
		ShortStringCodec.writeBigEndianValue(sm.value, literal, os);
	}

	/**
	 * Alters only a one-character input, by XOR with a fixed mask; other lengths pass through.
	 */
	private static char[] stringToChars(String s)
	{
		char[] ac = s.toCharArray();
		if (ac.length == 1) ac[0] = (char) (ac[0] ^ 0x4f);
		return ac;
	}

	/**
	 * XORs each char in place with one of five keys chosen by index modulo five, so index 6 uses
	 * the index-1 key. It then interns the result.
	 */
	private static String charsToString(char[] ac)
	{
		char[] chars = ac;
		int i = chars.length;
		for (int index = 0; i > index; index ++)
		{
			char c = chars[index];
			char key;
			switch (index % 5)
			{
			case 0 :
				key = '_';
				break;
			case 1 :
				key = 'n';
				break;
			case 2 :
				key = 'w';
				break;
			case 3 :
				key = '\r';
				break;
			default :
				key = 'O';
			}
			chars[index] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
}
