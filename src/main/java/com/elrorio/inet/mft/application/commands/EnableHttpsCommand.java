package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * CLI command to enable HTTPS connections.
 */
public class EnableHttpsCommand extends AbstractCommand {

	private static final PairOption addressOption;
	private static final PairOption portOption;
	private static final PairOption keyAliasOption;
	private static final SingleOption helpOption;
	private static final CommandLine commandLine;
	private final String address;
	private final int port;
	private final String keyAlias;

	static {
		addressOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		portOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		keyAliasOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
		commandLine = new CommandLine(new Option[] { addressOption, keyAliasOption, portOption, helpOption });
	}

	private static final String[] messages = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))
			                                         , decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))
			, decodeString(xorChars(""))};

	public static void main(String[] args) {
		try {
			commandLine.setArguments(args);
			if (commandLine.isSet(helpOption)) {
				printUsage();
				System.exit(1);
			} else {
				createCommand().execute();
			}
		} catch (Exception ex) {  
			System.out.println(messages[8] + ex.getMessage());
		}
	}
	
	private static void printUsage() {
		System.out.println(messages[4]);
		System.out.println();
		System.out.println(messages[2]);
		System.out.println();
		System.out.println(messages[0]);
		System.out.println(messages[5]);
		System.out.println(messages[3]);
		System.out.println(messages[1]);
	}
	
	private static AbstractCommand createCommand() throws Exception {
		String address = getStringValue(commandLine, addressOption, messages[10]);
		int port = getLongValue(commandLine, portOption, messages[9], new Long(443)).intValue();
		String keyAlias = commandLine.isSet(keyAliasOption) ? commandLine.getOptionValue(keyAliasOption) : ""; //$NON-NLS-1$
		String configuration = getConfigurationFile();
		return new EnableHttpsCommand(configuration, address, port, keyAlias);
	}
	
	public EnableHttpsCommand(String configFile, String address, int port, String keyAlias) throws ManagerException {
		super(configFile);
		this.address = address;
		this.port = port;
		this.keyAlias = keyAlias;
	}

	/**
	 * Process command: enable HTTPS connections.
	 * 
	 * @throws Exception
	 *             if processing fails.
	 */
	@Override
	protected void process() throws Exception {
		System.out.println(messages[7]);
		
		WebServiceDescriptor wsd = managerSubsystem.getWebServiceConfiguration();
		WebConfiguration wc = wsd.getConfiguration();
		wc.setHttpsAddress(address);
		wc.setHttpsPort(port);
		wc.setHttpsEnabled(true);
		wc.setKeyAlias(getKey(keyAlias));
		managerSubsystem.setWebServiceConfiguration(wsd);
		
		System.out.println(messages[6]);
	}
	
	private static char[] xorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] = (char)(chars[0] ^ 'I');
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0: chars[i] = (char) (chars[i] ^ 'C'); break;
				case 1: chars[i] = (char) (chars[i] ^ '\u0006'); break;
				case 2: chars[i] = (char) (chars[i] ^ '}'); break;
				case 3: chars[i] = (char) (chars[i] ^ '3'); break;
				default: chars[i] = (char) (chars[i] ^ 'I');
			}
		}
		return new String(chars).intern();
	}
}
