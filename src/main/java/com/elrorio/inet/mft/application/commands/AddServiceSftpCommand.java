/*
 * Command-line tool that adds an SFTP transport service to a named domain. main parses the
 * arguments into the shared static commandLine and either prints usage or has createCommand read
 * the domain, host, port, directory and key into a new instance, which it runs through the
 * inherited execute. process loads the domain's descriptor and stops the domain if it is running.
 * It then appends an SftpServiceDescriptor to the domain's existing transport descriptors, stores
 * the list with the domain's configurations, and restarts the domain only if it had been running.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceSftpCommand extends AbstractCommand {
    /**
     * Message texts used by main, printUsage, createCommand and process, referenced by position;
     * each entry is built through toChars and decode when the class initialises.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    private static final PairOption domainOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption hostOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption portOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption directoryOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption keyOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decode(toChars("")), false, Integer.MAX_VALUE);

    /**
     * Options are registered here once, and createCommand reads each value back from this instance
     * after main has called setArguments.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{domainOption, hostOption,
            portOption, directoryOption, helpOption, keyOption});

    private String domainName;
    private String host;
    private int port;
    private String directory;
    private String key;

    /**
     * Help takes precedence: usage is printed and the JVM exits with 1 before any command is
     * built. Any exception is caught and printed after strings[0], and main then returns normally.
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
     * entry 10 and ending with entry 8.
     */
    private static void printUsage() {
        System.out.println(strings[10]);
        System.out.println();
        System.out.println(strings[14]);
        System.out.println();
        System.out.println(strings[9]);
        System.out.println(strings[11]);
        System.out.println(strings[12]);
        System.out.println(strings[7]);
        System.out.println(strings[13]);
        System.out.println(strings[8]);
    }

    private static AbstractCommand createCommand() throws Exception {
        String domainName = getStringValue(commandLine, domainOption, strings[1]);
        String host = getStringValue(commandLine, hostOption, strings[4]);
        // 22L is passed to getLongValue as a Long; intValue keeps only the low 32 bits, so
        // 4294967318 would become 22.
        int port = getLongValue(commandLine, portOption, strings[3], new Long(22L)).intValue();
        String directory = getStringValue(commandLine, directoryOption, strings[2]);
        // An absent key option becomes the empty string rather than null, and process passes it
        // through getKey.
        String key = commandLine.isSet(keyOption) ? commandLine.getOptionValue(keyOption) : "";

        return new AddServiceSftpCommand(getConfigurationFile(), domainName,
                host, port, directory, key);
    }

    public AddServiceSftpCommand(String configurationFile, String domainName, String host, int port, String directory, String key) throws ManagerException {
        super(configurationFile);
        this.domainName = domainName;
        this.host = host;
        this.port = port;
        this.directory = directory;
        this.key = key;
    }

    /**
     * The running state is captured before the stop, so only a domain that was running is
     * restarted. If a lookup or manager call throws, the method ends at that point, and a domain
     * stopped earlier is not started again here.
     */
    @Override
    protected void process() throws Exception {
        System.out.println(strings[6]);
        DomainDescriptor domainDescriptor = getDomainDescriptor(domainName);
        boolean restartDomain = isDomainRunning(domainName);
        if (restartDomain) {
            managerSubsystem.stopDomain(domainName);
        }
        TransportServiceDescriptor[] services = addService(domainDescriptor.findServiceDescriptors(transportDescriptorClasses),
                new SftpServiceDescriptor(host, port, directory, getKey(key)));

        managerSubsystem.setTransportServices(domainName, services, domainDescriptor.getConfigurations());

        if (restartDomain) {
            managerSubsystem.startDomain(domainName);
        }
        System.out.println(strings[5]);
    }

    /**
     * A one-character input is first XORed with '(' here; decode then XORs index 0 with 'T', so
     * that character is masked by both.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '(');
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants
    private static String decode(char[] chars) {
        // The mask repeats every five positions: for example, indexes 0 and 5 use 'T', indexes 2
        // and 7 use '\016', and indexes 4 and 9 use '('. intern returns the pooled instance of the
        // result.
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 'T' : i % 5 == 1 ? 'Z' : i % 5 == 2 ? '\016' : i % 5 == 3 ? 'z' : '('));
        }
        return new String(chars).intern();
    }
}
