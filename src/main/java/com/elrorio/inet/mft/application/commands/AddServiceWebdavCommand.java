/*
 * Adds a WebDAV transport service to one named domain from the command line. main feeds the
 * arguments to the shared static CommandLine, createCommand turns the option values and the
 * configuration file into a command object, and the inherited execute entry point runs it. process
 * leaves the domain alone if it already has a WebDAV service. Otherwise it appends a new
 * descriptor to the domain's current transport services and sends the whole list, with the
 * domain's configurations, to the manager subsystem. When the domain is running, it is stopped
 * around that update.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddServiceWebdavCommand extends AbstractCommand {
    /**
     * Options are built once in the static block and shared by every run; commandLine checks
     * arguments against exactly these four.
     */
    private static final PairOption domainOption;
    private static final PairOption httpAllowedOption;
    private static final PairOption httpsAllowedOption;
    private static final SingleOption helpOption;
    private static final CommandLine commandLine;

    /**
     * Decoded once at class load; the indices are fixed by how printUsage, createCommand, main and
     * process refer to them, so reordering entries changes which text each place prints.
     */
    private static final String[] messages = {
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

    /**
     * Filled only by the constructor and read by process.
     */
    private String domainName;
    private boolean httpAllowed;
    private boolean httpsAllowed;

    static {
        domainOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        httpAllowedOption = new PairOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
        httpsAllowedOption = new PairOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);

        commandLine = new CommandLine(new Option[]{domainOption, httpAllowedOption, httpsAllowedOption, helpOption});
    }

    /**
     * Exit status is 0 only when execute returns normally; every exception path and the help path
     * fall through to exit(1).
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
                createCommand().execute();
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            // Any other failure prints a fixed prefix followed by the exception's own message.
            System.out.println(messages[0] + e.getMessage());
        }

        System.exit(1);
    }

    private static void printUsage() {
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[9]);
        System.out.println();
        System.out.println(messages[8]);
        System.out.println(messages[5]);
        System.out.println(messages[4]);
        System.out.println(messages[7]);
    }

    /**
     * The domain name and both flags are required; each getter is given the message to use when
     * its option is absent or invalid.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domainName = getStringValue(commandLine, domainOption, messages[10]);
        boolean httpAllowed = getBooleanRequiredValue(commandLine, httpAllowedOption, messages[13], messages[11]);
        boolean httpsAllowed = getBooleanRequiredValue(commandLine, httpsAllowedOption, messages[12], messages[11]);
        return new AddServiceWebdavCommand(getConfigurationFile(), domainName, httpAllowed, httpsAllowed);
    }

    public AddServiceWebdavCommand(String configurationFile, String domainName, boolean httpAllowed, boolean httpsAllowed) throws ManagerException {
        super(configurationFile);

        this.domainName = domainName;
        this.httpAllowed = httpAllowed;
        this.httpsAllowed = httpsAllowed;
    }

    @Override
    protected void process() throws Exception {
        // Resolves the domain before anything is changed, so an unknown domain stops the command
        // without side effects.
        DomainDescriptor domain = getDomainDescriptor(domainName);
        // Running the command a second time is a no-op: only one WebDAV descriptor is ever added
        // per domain.
        if (isServiceExists(domain, WebDavServiceDescriptor.class)) {
            System.out.println(messages[1]);
            return;
        }

        System.out.println(messages[3]);
        // The existing transport services plus the new descriptor form the complete list passed on
        // below, so services already present are kept.
        TransportServiceDescriptor[] services = addService(domain.findServiceDescriptors(transportDescriptorClasses),
                new WebDavServiceDescriptor(httpAllowed, httpsAllowed));
        // Configurations are sent back unchanged because setTransportServices takes both together.
        Configuration[] configurations = domain.getConfigurations();

        // The services are replaced only while the domain is stopped and it is started afterwards;
        // a domain that is not running is updated in place and stays stopped.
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
        System.out.println(messages[2]);
    }

    // First step of string decoding: single-character strings get an extra XOR.
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 58;
        }
        return chars;
    }

    // Second step of string decoding: XOR with a repeating five-value key.
    private static String decodeString(char[] chars){
        int i=0;
        for(int length = chars.length;length>i; i++) {
            switch(i%5) {
                case 0:
                    chars[i] ^= 54;
                    break;
                case 1:
                    chars[i] ^= 119;
                    break;
                case 2:
                    chars[i] ^= 30;
                    break;
                case 3:
                    chars[i] ^= 61;
                    break;
                default:
                    chars[i] ^= 58;
                    break;
            }
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
