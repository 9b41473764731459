/*
 * Command-line tool that adds an FTP transport service to a named domain. main passes the
 * arguments to the shared static commandLine and then either prints usage or has createCommand
 * read the domain, host, port, directory and key into a new instance, which it runs through the
 * inherited execute. process loads the domain's descriptor and stops the domain if it is running.
 * It then appends an FtpServiceDescriptor to the domain's existing transport descriptors, stores
 * that list together with the domain's configurations, and restarts the domain.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceFtpCommand extends AbstractCommand {
    /**
     * Message texts used by main, printUsage and process, referenced by position; each entry goes
     * through toChars and then decode during class initialisation, so reordering the array changes
     * which text every strings[n] reference prints.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    /**
     * Option names are built the same way as the strings entries; each option is registered once
     * in commandLine, and createCommand reads the values back from that same instance.
     */
    private static final PairOption domainOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption hostOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption portOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption directoryOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption keyOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decode(toChars("")), false, Integer.MAX_VALUE);

    private static final CommandLine commandLine = new CommandLine(new Option[]{domainOption, hostOption,
            portOption, directoryOption, keyOption, helpOption});

    private final String domainName;
    private final String host;
    private final int port;
    private final String directory;
    private final String key;

    /**
     * Help takes precedence over every other option: usage is printed and the JVM exits with
     * status 1 before any command is built. Any exception from parsing, building or executing is
     * caught and printed after strings[0], and main then returns normally.
     */
    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                System.exit(1);
            }
            AbstractCommand command = createCommand();
            command.execute();
        } catch (Exception e) {
            System.out.println(strings[0] + e.getMessage());
        }
    }

    /**
     * Prints the usage lines in a fixed order that does not follow array order, starting with
     * entry 11 and ending with entry 12.
     */
    private static void printUsage() {
        System.out.println(strings[11]);
        System.out.println();
        System.out.println(strings[8]);
        System.out.println();
        System.out.println(strings[10]);
        System.out.println(strings[5]);
        System.out.println(strings[7]);
        System.out.println(strings[6]);
        System.out.println(strings[9]);
        System.out.println(strings[12]);
    }

    /**
     * Must run after commandLine.setArguments, since every value is read from the parsed options.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domainName = getStringValue(commandLine, domainOption, strings[2]);
        String host = getStringValue(commandLine, hostOption, strings[4]);
        // 21L is passed to getLongValue as a Long; intValue narrows the result to int by keeping
        // the low 32 bits, so 4294967317 would become 21.
        int port = getLongValue(commandLine, portOption, strings[1], new Long(21L)).intValue();
        String directory = getStringValue(commandLine, directoryOption, strings[3]);
        // An absent key option becomes the empty string rather than null; process passes it
        // through getKey before building the descriptor.
        String key = commandLine.isSet(keyOption) ? commandLine.getOptionValue(keyOption) : "";

        return new AddServiceFtpCommand(getConfigurationFile(), domainName,
                host, port, directory, key);
    }

    public AddServiceFtpCommand(String configurationFile, String domainName, String host, int port, String directory, String key) throws ManagerException {
        super(configurationFile);
        this.domainName = domainName;
        this.host = host;
        this.port = port;
        this.directory = directory;
        this.key = key;
    }

    /**
     * Records whether the domain was running before stopping it, so only a domain that was running
     * is started again and a stopped domain stays stopped. If getDomainDescriptor or any manager
     * call throws, the method ends at that point, and a domain stopped earlier is not restarted
     * here.
     */
    @Override
    protected void process() throws Exception {
        System.out.println(strings[13]);
        DomainDescriptor domainDescriptor = getDomainDescriptor(domainName);
        boolean restartDomain = isDomainRunning(domainName);
        if (restartDomain) {
            managerSubsystem.stopDomain(domainName);
        }
        // addService receives the domain's existing descriptors of the classes in
        // transportDescriptorClasses together with the new FTP descriptor; its result is the whole
        // list given to setTransportServices.
        TransportServiceDescriptor[] services = addService(domainDescriptor.findServiceDescriptors(transportDescriptorClasses),
                new FtpServiceDescriptor(host, port, directory, getKey(key)));

        managerSubsystem.setTransportServices(domainName, services, domainDescriptor.getConfigurations());

        if (restartDomain) {
            managerSubsystem.startDomain(domainName);
        }
        System.out.println(strings[14]);
    }

    /**
     * A one-character input is first XORed with '\r' here; decode then XORs index 0 with 'S', so
     * that character is masked by both. Longer inputs come back unchanged.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '\r');
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants
    private static String decode(char[] chars) {
        // The mask repeats every five positions: for example, indexes 0, 5 and 10 use 'S', indexes
        // 1 and 6 use 'd', and indexes 4 and 9 use '\r'. intern returns the pooled instance of the
        // result.
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 'S' : i % 5 == 1 ? 'd' : i % 5 == 2 ? 'O' : i % 5 == 3 ? 'G' : '\r'));
        }
        return new String(chars).intern();
    }
}
