/*
 * Kicks one named user of a domain from the command line. main parses arguments into the shared
 * static commandLine, createCommand reads the required domain and user values, and process checks
 * that the account exists before asking the manager subsystem to kick the user. main exits with 0
 * after success and with 1 after help, usage or an error; errors are printed after messages[9].
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class KickUserCommand extends AbstractCommand {

    private static final Option domainOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
    private static final Option userOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
    private static final Option helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
    /**
     * Static and shared; main sets its arguments before createCommand reads any option.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{domainOption, userOption, helpOption});
    private final String domainName;
    private final String userName;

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
                decodeString(xorChars("")),
                decodeString(xorChars(""))
        };
    }

    private static final String[] messages;

    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();

                if (stopAfterFirst) {
                    KickUserCommand command = createCommand();
                    command.execute();
                    System.exit(0);
                }
            } else {
                KickUserCommand command = createCommand();
                command.execute();
                System.exit(0);
            }

        } catch (IllegalArgumentException ignore) {
            printUsage();
        } catch (Exception e) {
            System.out.println(messages[9] + e.getMessage());
        }

        // Reached after help, usage or an error; success exits with 0 above.
        System.exit(1);
    }

    private static void printUsage() {
        System.out.println(messages[2]);
        System.out.println();
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println(messages[4]);
        System.out.println(messages[3]);
    }

    /**
     * Both the domain and the user are read through getStringValue before the command is built.
     */
    private static KickUserCommand createCommand() throws Exception {
        String domainName = getStringValue(commandLine, domainOption, messages[1]);
        String userName = getStringValue(commandLine, userOption, messages[0]);

        return new KickUserCommand(getConfigurationFile(), domainName, userName);
    }

    public KickUserCommand(String configFileName, String domainName, String userName) throws ManagerException {
        super(configFileName);
        this.domainName = domainName;
        this.userName = userName;
    }

    @Override
    protected void process() throws Exception {
        // The lookup comes first, so an unknown user fails with messages[7] and kickUser is never
        // called.
        if (managerSubsystem.findAccount(domainName, userName) == null) {
            throw new Exception(messages[7]);
        }

        managerSubsystem.kickUser(domainName, userName, false);
        // Printed only if kickUser returned without throwing.
        System.out.printf(messages[8], userName);
    }

    /**
     * Only a one-char input is changed, by XOR with 0x63; others are returned unchanged.
     */
    private static char[] xorChars(String xorString) {
        char[] decoded = xorString.toCharArray();

        if(decoded.length == 1) {
            decoded[0] ^= 0x63;
        }
        return decoded;
    }

    // Decodes a string constant by XOR-ing each char with a repeating five-value key.
    private static String decodeString(char[] c) {
        for (int i = 0, xorStringLength = (c).length; i < xorStringLength; i++) {
            char xor;
            switch (i % 5) {
                // 0x200 >> 8 is 2, so index 0 uses key 2.
                case 0: xor = 0x200 >> 8;
                    break;
                case 1: xor = 0xd;
                    break;
                case 2: xor = 0x3f;
                    break;
                case 3: xor = 0x40;
                    break;
                default: xor = 99;
            }
            c[i] = (char) (c[i] ^ xor);
        }
        return new String(c).intern();
    }
}
