/*
 * A message that dispatches itself, with its connection, to a MessageVisitor; its toString returns
 * one string computed once at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.net.AsyncMessageConnection;

public class ConstantMessage implements ConnectionHandler<MessageVisitor>
{
	private static final String literal = charsToString(stringToChars(""));

	public void handle(MessageVisitor visitor, AsyncMessageConnection<Message2> connection)
	{
		visitor.visit(this, connection);
	}

	@Override
	public String toString()
	{
		return literal;
	}

	/**
	 * Only a one-character input is changed, by XOR with a fixed mask; any other length passes
	 * through untouched.
	 */
	private static char[] stringToChars(String s)
	{
		char[] ac = s.toCharArray();
		if (ac.length == 1) ac[0] = (char) (ac[0] ^ 0x7e);
		return ac;
	}

	/**
	 * XORs each char in place with one of five keys chosen by index modulo five, so index 7 uses
	 * the index-2 key. It then interns the result.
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
				key = ')';
				break;
			case 1 :
				key = '\003';
				break;
			case 2 :
				key = '\006';
				break;
			case 3 :
				key = 'a';
				break;
			default :
				key = '~';
			}
			chars[index] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}
}
