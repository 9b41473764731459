/*
 * Pauses one domain from the command line. main parses the arguments into the static commandLine,
 * shows usage and exits with 1 when help is given, and otherwise builds the command from the
 * required domain value and runs it. process prints a message before and after the manager
 * subsystem pauses the domain. Errors are printed after messages[7]; unlike the other paths,
 * neither success nor an error calls System.exit.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class PauseDomainCommand extends AbstractCommand {

    /**
     * Typed as PairOption and SingleOption here, but passed to CommandLine as plain Option values.
     */
    private static final PairOption domainOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
    private static final CommandLine commandLine = new CommandLine(new Option[]{domainOption, helpOption});
    private final String domainName;
    
    static {
        messages = new String[]{
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
        };
    }

    private static final String[] messages;

    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                // Exits before createCommand, so no domain value is read when help is given.
                System.exit(1);
            }

            AbstractCommand command = createCommand();
            command.execute();

        } catch (Exception e) {
            // Any exception, including parse failures, ends up here; there is no separate usage
            // path.
            System.out.println(messages[7] + e.getMessage());
        }
    }

    private static void printUsage() {
        System.out.println(messages[2]);
        System.out.println();
        System.out.println(messages[1]);
        System.out.println();
        System.out.println(messages[0]);
        System.out.println(messages[3]);
    }

    private static AbstractCommand createCommand() throws Exception {
        // The domain is the only value required.
        String domainName = getStringValue(commandLine, domainOption, messages[4]);

        return new PauseDomainCommand(getConfigurationFile(), domainName);
    }

    public PauseDomainCommand(String configFileName, String domainName) throws ManagerException {
        super(configFileName);
        this.domainName = domainName;
    }

    @Override
    protected void process() throws Exception {
        // messages[6] is formatted with the domain name before the pause and messages[5] after it,
        // so the second is printed only if pauseDomain returns without throwing.
        System.out.println(String.format(messages[6], domainName));
        managerSubsystem.pauseDomain(domainName);
        System.out.println(String.format(messages[5], domainName));
    }

    private static char[] xorChars(String xorString) {
        char[] decoded = xorString.toCharArray();

        if(decoded.length == 1) {
            // Only a one-char input is changed, by XOR with 0x1d, before decodeString runs.
            decoded[0] ^= 0x1d;
        }
        return decoded;
    }

    // Decodes a string constant by XOR-ing each char with a repeating five-value key.
    private static String decodeString(char[] c) {
        for (int i = 0, xorStringLength = (c).length; i < xorStringLength; i++) {
            char xor;
            switch (i % 5) {
                case 0: xor = 18;
                    break;
                // 29 >>> 1 is 14, so index 1 uses key 14.
                case 1: xor = (29 >>> 1);
                    break;
                case 2: xor = 76;
                    break;
                case 3: xor = 55;
                    break;
                default: xor = 0x1d;
            }
            c[i] = (char) (c[i] ^ xor);
        }
        return new String(c).intern();
    }
}
