/*
 * Command-line tool that adds an HTTP transport service, with its HTTP and HTTPS flags, to a named
 * domain. main parses the arguments into the shared static commandLine, and createCommand turns
 * the domain name and two required booleans into a new instance that main runs through the
 * inherited execute. process returns without changes when the domain already has an HTTP service.
 * Otherwise it appends an HttpServiceDescriptor to the existing transport descriptors and stores
 * the list. A running domain is stopped before that update and started again afterwards.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceHttpCommand extends AbstractCommand {
    /**
     * Message texts used by main, printUsage, createCommand and process, referenced by position
     * and built through toChars and decode during class initialisation.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    private static final PairOption domainOption = new PairOption(decode(toChars("")), decode(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption httpAllowedOption = new PairOption(decode(toChars("")), false, Integer.MAX_VALUE);
    private static final PairOption httpsAllowedOption = new PairOption(decode(toChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption helpOption = new SingleOption(decode(toChars("")), false, Integer.MAX_VALUE);

    /**
     * Parsed once per run by main; createCommand reads the domain and both flags back from this
     * instance.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{domainOption,
            httpAllowedOption, httpsAllowedOption, helpOption});

    private String domainName;
    private boolean httpAllowed;
    private boolean httpsAllowed;

    /**
     * Exit status 0 is reached only after a command has executed. Help without stopAfterFirst, an
     * IllegalArgumentException (answered with usage) and any other exception (printed after
     * strings[10]) all fall through to the final exit with 1.
     */
    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                if (stopAfterFirst) {
                    createCommand().execute();
                    System.exit(0);
                }
            } else {
                AbstractCommand command = createCommand();
                command.execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            System.out.println(strings[10] + e.getMessage());
        }
        System.exit(1);
    }

    /**
     * Prints the usage lines in a fixed order that does not follow array order, starting with
     * entry 8.
     */
    private static void printUsage() {
        System.out.println(strings[8]);
        System.out.println();
        System.out.println(strings[9]);
        System.out.println();
        System.out.println(strings[5]);
        System.out.println(strings[4]);
        System.out.println(strings[7]);
        System.out.println(strings[6]);
    }

    /**
     * Any IllegalArgumentException thrown while building the command is caught in main and
     * answered with usage rather than an error line.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domainName = getStringValue(commandLine, domainOption, strings[1]);
        // Both flags share strings[0] as the last argument and each passes its own entry before
        // it.
        boolean httpAllowed = getBooleanRequiredValue(commandLine, httpAllowedOption, strings[2], strings[0]);
        boolean httpsAllowed = getBooleanRequiredValue(commandLine, httpsAllowedOption, strings[3], strings[0]);

        return new AddServiceHttpCommand(getConfigurationFile(), domainName, httpAllowed, httpsAllowed);
    }

    public AddServiceHttpCommand(String configurationFile, String domainName,
                                 boolean httpAllowed, boolean httpsAllowed) throws ManagerException {
        super(configurationFile);
        this.domainName = domainName;
        this.httpAllowed = httpAllowed;
        this.httpsAllowed = httpsAllowed;
    }

    /**
     * When isServiceExists reports an HttpServiceDescriptor for the domain, strings[12] is printed
     * and nothing is changed, so repeating the command does not add a second HTTP service.
     */
    @Override
    protected void process() throws Exception {
        DomainDescriptor domainDescriptor = getDomainDescriptor(domainName);
        if (isServiceExists(domainDescriptor, HttpServiceDescriptor.class)) {
            System.out.println(strings[12]);
            return;
        }
        System.out.println(strings[13]);

        // The new HTTP descriptor is combined with the domain's existing descriptors of the
        // classes in transportDescriptorClasses; the full result replaces the domain's service
        // list.
        TransportServiceDescriptor[] services = addService(domainDescriptor.findServiceDescriptors(transportDescriptorClasses),
                new HttpServiceDescriptor(httpAllowed, httpsAllowed));

        // The running state is checked only after the list is built. A running domain is stopped,
        // updated and restarted, while a stopped domain is updated directly and stays stopped.
        Configuration[] configurations = domainDescriptor.getConfigurations();
        if (isDomainRunning(domainName)) {
            managerSubsystem.stopDomain(domainName);
            managerSubsystem.setTransportServices(domainName, services, configurations);
            managerSubsystem.startDomain(domainName);
            if (stopAfterFirst) {
                managerSubsystem.setTransportServices(domainName, services, configurations);
            }
        } else {
            managerSubsystem.setTransportServices(domainName, services, configurations);
        }

        System.out.println(strings[11]);
    }

    /**
     * A one-character input is first XORed with '\027' here; decode then XORs index 0 with 'r', so
     * that character is masked by both. Longer inputs come back unchanged.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '\027');
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants
    private static String decode(char[] chars) {
        // The mask repeats every five positions: for example, indexes 0 and 5 use 'r', indexes 1
        // and 6 use '\030', and indexes 4 and 9 use '\027'. intern returns the pooled instance of
        // the result.
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 'r' : i % 5 == 1 ? '\030' : i % 5 == 2 ? 'K' : i % 5 == 3 ? 'y' : '\027'));
        }
        return new String(chars).intern();
    }
}
