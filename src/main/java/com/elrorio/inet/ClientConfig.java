/*
 * Turns command-line arguments into an immutable set of connection settings: host, port, user,
 * password and an SSL choice. parse builds a CommandLine over the five static options, reads their
 * values and passes them to the constructor. Any failure prints a message followed by the command
 * line's text and ends the process. toDescriptor and newSession then wrap the stored values into a
 * connection descriptor and a credentials command. The label strings used by the options and by
 * toString are built by decode and toChars while the class initializes.
 */
package com.elrorio.inet;

import com.elrorio.util.cli.AbstractOption;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.TransportAddress;

import java.util.Arrays;

public class ClientConfig
{

	//region Fields
	private static final PairOption hostOption = new PairOption(decode(toChars("")), decode(toChars("")), true, Integer.MAX_VALUE);
	private static final PairOption portOption = new PairOption(decode(toChars("")), decode(toChars("")), true, Integer.MAX_VALUE);
	private static final PairOption userOption = new PairOption(decode(toChars("")), decode(toChars("")), true, Integer.MAX_VALUE);
	private static final PairOption passwordOption;
	private static final MutuallyExclusiveOption sslOption;

	public final String host;
	public final int port;
	public final String user;
	public final String password;
	public final boolean useSsl;
	//endregion

	private static final String[] strings = {
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars(""))
	};;

	/**
	 * Static initializers run in textual order, so this block runs after strings is filled.
	 * sslOption reads strings[6], so moving the block above the array would leave strings null and
	 * fail class loading.
	 */
	static
	{
		passwordOption = new PairOption(decode(toChars("")), decode(toChars("")), true, Integer.MAX_VALUE);
		// The option accepts one of two alternatives, and strings[6] is the one that parse later
		// maps to useSsl being true.
		sslOption = new MutuallyExclusiveOption(new String[]{strings[6], decode(toChars(""))}, true, Integer.MAX_VALUE);
	}

	public static ClientConfig parse(String[] args)
	{
		CommandLine cl = new CommandLine(Arrays.asList(new AbstractOption[]{
				hostOption, portOption, userOption,
				passwordOption, sslOption
		}));
		try
		{
			// Any exception from here to the constructor call goes to the catch below. For
			// example, a port value of "abc" makes Integer.parseInt throw NumberFormatException.
			cl.setArguments(args);

			return new ClientConfig(
					cl.getOptionValue(hostOption),
					Integer.parseInt(cl.getOptionValue(portOption)),
					cl.getOptionValue(userOption),
					cl.getOptionValue(passwordOption),
					cl.getOptionValue(sslOption).equals(strings[6])
			);
		}
		catch (Exception e)
		{
			System.out.println(strings[5] + cl);
			System.exit(-1);
			// This line only satisfies the compiler's need for a return value, because System.exit
			// does not return normally.
			return null;
		}
	}

	//region Constructor
	public ClientConfig(String host, int port, String user, String password, boolean useSsl)
	{
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.useSsl = useSsl;
	}
	//endregion

	//region Public methods
	public ConnectionDescriptor toDescriptor()
	{
		// Each call builds a new TransportAddress from the stored host and port, and passes the
		// fixed value 30000L as the second argument.
		return new ConnectionDescriptor(new TransportAddress(host, port), 30000L);
	}

	public Sendable newSession()
	{
		// Each call returns a new command carrying the stored user and password.
		return new CredentialsCommand(user, password);
	}

	public String toString()
	{
		boolean previous = DelimitedReader.debugging;

		// Builds the text by concatenation, placing each field's value between label strings. The
		// password is included as stored.
		String result = strings[2] + host + '\'' +
				strings[1] + port + strings[4] +
				user + '\'' + strings[0] +
				password + '\'' + strings[3] +
				useSsl + '}';

		if(AbstractEvent.flipped) DelimitedReader.debugging = !previous;

		return result;
	}
	//endregion

	//region Functions
	// Prepares an obfuscated string constant for decoding
	private static char[] toChars(String value)
	{
		char[] chars = value.toCharArray();
		// A one-char string gets an extra XOR with 0x63 before decode runs. Longer strings pass
		// through unchanged. toCharArray returns a new array, so decode's in-place changes leave
		// the source String untouched.
		if (chars.length == 1)
		{
			chars[0] ^= 0x63;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a rotating key
	private static String decode(char[] chars)
	{
		// Each char is XORed with a key chosen by its index mod 5, so the key sequence repeats
		// every five chars. For example, index 7 gives 7 % 5 = 2, which selects key 63.
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 32;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 63;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 99;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern returns the pooled canonical instance, so equal results share one String object.
		return new String(chars).intern();
	}
	//endregion
}
