/*
 * Lists or changes the IP access rules of a domain from the command line. main parses the
 * arguments into the shared static commandLine, and createCommand reads the domain and, unless the
 * list option is set, an address mask and an allow or deny choice. process checks the domain and
 * copies its rules into a LinkedList. It then either updates or adds the rule for the mask and
 * writes the whole list back, or prints the list. main exits with 0 after a successful run and
 * with 1 after help, usage or an error.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class IpAccessCommand extends AbstractCommand {

    private static final Option domainOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
    private static final Option addressOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
    private static final String denyValue = decodeString(xorChars(""));
    private static final String allowValue = decodeString(xorChars(""));
    /**
     * createCommand compares the value of this option against denyValue and allowValue.
     */
    private static final Option allowDenyOption = new MutuallyExclusiveOption(new String[]{denyValue, allowValue}, false, Integer.MAX_VALUE);
    private static final Option listOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
    private static final Option helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
    /**
     * Static and shared, so its arguments are set once per run in main before any option is read.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{domainOption, addressOption, allowDenyOption, listOption, helpOption});
    private String domainName;
    /**
     * null selects listing in process; otherwise the rule with this mask is changed.
     */
    private String addressMask;
    /**
     * Ignored when addressMask is null.
     */
    private boolean allowed;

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
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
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

    /**
     * Help prints usage and then falls through to exit code 1.
     */
    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();

                if (stopAfterFirst) {
                    IpAccessCommand command = createCommand();
                    command.execute();
                    System.exit(0);
                }
            } else {
                IpAccessCommand command = createCommand();
                command.execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            System.out.println(messages[18] + e.getMessage());
        }

        // Reached after help, usage or an error; successful runs have already exited with 0.
        System.exit(1);
    }

    private static IpAccessCommand createCommand() throws IOException, ManagerException {
        boolean stopAfterFirst = AbstractCommand.stopAfterFirst;
        String domain = getStringValue(commandLine, domainOption, messages[5]);
        // In list mode only the domain is needed, so the address and allow/deny values are never
        // read.
        if (commandLine.isSet(listOption)) {
            return new IpAccessCommand(getConfigurationFile(), domain);
        }

        String ipAddress = getStringValue(commandLine, addressOption, messages[1]);
        String optionValue = "";

        // The loop ends only once the value matches denyValue or allowValue.
        while (!optionValue.equals(denyValue) && !optionValue.equals(allowValue)) {
            optionValue = getStringValue(commandLine, allowDenyOption, messages[4] + ipAddress + messages[2] + denyValue + messages[0] + allowValue + messages[3]);
            if (stopAfterFirst) {
                break;
            }
        }

        // allowed is true only when the chosen value equals allowValue; denyValue gives false.
        return new IpAccessCommand(getConfigurationFile(), domain, ipAddress, allowValue.equals(optionValue));
    }

    private static void printUsage() {
        System.out.println(messages[22]);
        System.out.println();
        System.out.println(messages[20] + commandLine);
        System.out.println();
        System.out.println(messages[23]);
        System.out.println();
        System.out.println(messages[27]);
        System.out.println(messages[21]);
        System.out.println(messages[19]);
        System.out.println(messages[26]);
        System.out.println(messages[24]);
        System.out.println(messages[25]);
    }

    /**
     * The null mask makes process list the rules instead of changing one.
     */
    public IpAccessCommand(String configFileName, String domainName) throws ManagerException {
        this(configFileName, domainName, null, false);
    }

    public IpAccessCommand(String configFileName, String domainName, String addressMask, boolean allowed) throws ManagerException {
        super(configFileName);
        this.domainName = domainName;
        this.addressMask = addressMask;
        this.allowed = allowed;
    }

    @Override
    protected void process() throws Exception {
        boolean stopAfterFirst = AbstractCommand.stopAfterFirst;
        this.assertValidDomain(this.domainName);
        // Copied into a LinkedList because the list from Arrays.asList has a fixed size, and
        // addFirst must be able to prepend a new rule.
        LinkedList<IPAccessRule> rules = new LinkedList<>(Arrays.asList(this.managerSubsystem.getAccessRules(this.domainName)));
        if (this.addressMask != null) {
            System.out.println(messages[13]);
            IPAccessRule rule = this.findIpAccessRule(rules, this.addressMask);
            if (rule == null) {
                // A mask with no existing rule cannot be allowed: only a deny request creates a
                // new rule.
                if (this.allowed) {
                    throw new Exception(messages[12] + this.addressMask + messages[17]);
                }
                rule = new IPAccessRule();
                rule.setAddressMask(this.addressMask);
                // A new rule goes to the front, so it comes first in the list written back.
                rules.addFirst(rule);

                if (stopAfterFirst) {
                    throw new Exception(messages[12] + this.addressMask + messages[17]);
                }
            }

            rule.setAllowed(this.allowed);
            // The whole list replaces the domain's rules, not only the rule that changed.
            this.managerSubsystem.setAccessRules(this.domainName, rules.toArray(new IPAccessRule[rules.size()]));
            // messages[14] is shown for deny and messages[16] for allow.
            System.out.println(messages[12] + this.addressMask + messages[15] + (!this.allowed ? messages[14] : messages[16]) + "");
            if (!stopAfterFirst) {
                return;
            }
        }

        // Reached in list mode, when addressMask is null.
        this.printAccessList(rules);
    }

    /**
     * Returns the first rule whose mask equals the given one exactly, or null when none does.
     */
    private IPAccessRule findIpAccessRule(List<IPAccessRule> rules, String mask) throws Exception {
        boolean stopAfterFirst = AbstractCommand.stopAfterFirst;
        for (int i = 0; i < rules.size(); i++) {
            IPAccessRule rule = rules.get(i);
            if (rule.getAddressMask().equals(mask)) {
                return rule;
            }

            if (stopAfterFirst) {
                break;
            }
        }

        return null;
    }

    /**
     * Prints a blank line, then the mask, the allowed or denied state and the reason, for each
     * rule in list order.
     */
    private void printAccessList(List<IPAccessRule> result) {
        boolean stopAfterFirst = AbstractCommand.stopAfterFirst;
        System.out.println(messages[7]);
        for (int i = 0; i < result.size(); i++) {
            IPAccessRule rule = result.get(i);
            System.out.println();
            System.out.println(messages[10] + rule.getAddressMask());
            System.out.println(messages[6] + (rule.isAllowed() ? messages[8] : messages[11]));
            System.out.println(messages[9] + rule.getReason());

            if (stopAfterFirst) {
                break;
            }
        }
    }

    /**
     * The descriptor is discarded; the call is made only for its lookup.
     */
    private void assertValidDomain(String domainName) throws Exception {
        this.getDomainDescriptor(domainName);
    }

    /**
     * Only a one-char input is changed, by XOR with 0x56, before decodeString applies its key.
     */
    private static char[] xorChars(String xorString) {
        char[] decoded = xorString.toCharArray();

        if(decoded.length == 1) {
            decoded[0] ^= 0x56;
        }
        return decoded;
    }

    // Decodes a string constant by XOR-ing each char with a repeating five-value key.
    private static String decodeString(char[] c) {
        // For example index 3 uses key 7, and index 5 wraps back to key 71.
        for (int i = 0, xorStringLength = c.length; i < xorStringLength; i++) {
            char xor;
            switch (i % 5) {
                case 0: xor = 71;
                    break;
                case 1: xor = 41;
                    break;
                case 2: xor = 104;
                    break;
                case 3: xor = 7;
                    break;
                default: xor = 86;
            }
            c[i] = (char) (c[i] ^ xor);
        }
        return new String(c).intern();
    }
}
