/*
 * Name and value message, both required non-null, that dispatches itself with its connection to a
 * ResponseVisitor2. toString places the name and a quote between two precomputed strings and ends
 * with a closing brace.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncMessageConnection;

public class PairMessage implements ConnectionHandler<ResponseVisitor2>
{
	public final String name;
	public final String value;

	private static final String[] literals = {
		charsToString(stringToChars("")),charsToString(stringToChars(""))

	};

	public PairMessage(String name, String value)
	{
		Assert.notNull(name);
		this.name = name;
		Assert.notNull(value);
		this.value = value;
	}

	public void handle(ResponseVisitor2 visitor, AsyncMessageConnection<Message2> connection)
	{
		visitor.visit(this, connection);
	}

	@Override
	public String toString()
	{
		return literals[0] + name + '\'' + literals[1] + '}';
	}

	/**
	 * Changes only a one-character input, XORing it with a fixed mask; other lengths pass through
	 * unchanged.
	 */
	private static char[] stringToChars(String s)
	{
		char[] ac = s.toCharArray();
		if(ac.length == 1)
		       ac[0] = (char)(ac[0]^0x2c);
		return ac;
	}

	/**
	 * XORs each char in place with a key chosen by index modulo five; index 5, for example, reuses
	 * the index-0 key. It then interns the string.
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
					key='X';
					break;
				case 1:
					key='N';
					break;
				case 2:
					key='@';
					break;
				case 3:
					key=']';
					break;
				default:
					key=',';
					break;
			}
			chars[index]=(char)(c^key);
		}
		return new String(chars).intern();
	}
}
