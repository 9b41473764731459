/*
 * Command-line tool that replaces a domain's upload, download or transfer quota restrictions. main
 * loads the arguments into the shared static commandLine and prints usage and exits if help is
 * asked for. Otherwise createCommand reads the domain name and quota values, converts megabytes
 * and days into Quota objects and builds an instance. The process override then fetches the
 * domain's restriction service descriptors, strips the quota-type descriptors, appends new ones
 * built from the stored quotas and writes the whole list back through managerSubsystem.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SetDomainQuotaCommand extends AbstractCommand {

    /**
     * The options are static and shared by main, createCommand and quotaSet, which all read them
     * through the single commandLine once setArguments has run.
     */
    private static final PairOption domainNameOption;
    private static final SingleOption helpOption;
    private static final PairOption uploadQuotaOption;
    private static final PairOption uploadResetOption;
    private static final PairOption downloadQuotaOption;
    private static final PairOption downloadResetOption;
    private static final PairOption transfersQuotaOption;
    private static final PairOption transfersResetOption;

    private static final CommandLine commandLine;

    /**
     * Quota sizes arrive in megabytes and are multiplied by this factor (2^20), so an entry of 5
     * becomes 5,242,880 bytes.
     */
    private static final int bytesPerMegabyte = 1048576;

    /**
     * Used as the fallback for every reset-period lookup; 10 days times millisPerDay gives
     * 864,000,000 ms.
     */
    private static final Long defaultResetPeriod = new Long(10l);
    /**
     * 24 * 60 * 60 * 1000 milliseconds, used to turn reset periods given in days into
     * milliseconds.
     */
    private static final long millisPerDay = 86400000l;

    static {
        // Option names are built inline rather than read from encodedStrings because that array is
        // declared further down the class. By Java's textual static-initialization order it is
        // still null while this block runs.
        domainNameOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
        uploadQuotaOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        uploadResetOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        downloadQuotaOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        downloadResetOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        transfersQuotaOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        transfersResetOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);

        commandLine = new CommandLine(new Option[]{
                domainNameOption,
                helpOption,
                uploadQuotaOption,
                uploadResetOption,
                downloadQuotaOption,
                downloadResetOption,
                transfersQuotaOption,
                transfersResetOption});
    }

    /**
     * Any exception from argument parsing, createCommand or execute ends up in the catch, which
     * prints a prefix and the message. main then returns normally, so only the help path sets an
     * explicit exit status.
     */
    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);

            // System.exit(1) ends the JVM here, so no command is built or executed when help is
            // requested.
            if (commandLine.isSet(helpOption)) {
                printUsage();
                System.exit(1);
            }

            AbstractCommand command = createCommand();

            command.execute();
        } catch (Exception ex) {
            System.out.println(encodedStrings[22] + ex.getMessage());
        }
    }

    /**
     * Lines are printed by fixed index, so reordering encodedStrings would scramble the usage
     * text.
     */
    private static void printUsage() {
        System.out.println(encodedStrings[9]);
        System.out.println();
        System.out.println(encodedStrings[12]);
        System.out.println();
        System.out.println(encodedStrings[14]);
        System.out.println(encodedStrings[5]);
        System.out.println(encodedStrings[6]);
        System.out.println(encodedStrings[11]);
        System.out.println(encodedStrings[13]);
        System.out.println(encodedStrings[10]);
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[8]);
    }

    /**
     * The domain name is always read. If none of the three quota options is on the command line,
     * upload and download values go through getLongValue with a null fallback. If at least one is
     * present, only the options actually given are parsed with new Long, and non-numeric text
     * throws NumberFormatException, which main catches.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domainName = getStringValue(commandLine, domainNameOption, encodedStrings[19]);

        Long uploads = null;
        if (!quotaSet())
            uploads = getLongValue(commandLine, uploadQuotaOption, encodedStrings[20], null);
        else if (commandLine.isSet(uploadQuotaOption))
            uploads = new Long(commandLine.getOptionValue(uploadQuotaOption));

        // A reset period is only looked up when the matching quota exists; otherwise it stays null
        // and is never unboxed below.
        Long uploadsReset = null;
        if (uploads != null)
            uploadsReset = getLongValue(commandLine, uploadResetOption, encodedStrings[17], defaultResetPeriod);

        Long downloads = null;
        if (!quotaSet())
            downloads = getLongValue(commandLine, downloadQuotaOption, encodedStrings[16], null);
        else if (commandLine.isSet(downloadQuotaOption))
            downloads = new Long(commandLine.getOptionValue(downloadQuotaOption));

        Long downloadsReset = null;
        if (downloads != null)
            downloadsReset = getLongValue(commandLine, downloadResetOption, encodedStrings[15], defaultResetPeriod);

        // Transfers are only looked up through getLongValue when no quota option was given and
        // neither uploads nor downloads was obtained. For example, passing only the upload option
        // makes quotaSet true, so downloads stays null and transfers stays null unless its own
        // option is present.
        Long transfers = null;
        if (!quotaSet() && (uploads == null && downloads == null))
            transfers = getLongValue(commandLine, transfersQuotaOption, encodedStrings[18], null);
        else if (commandLine.isSet(transfersQuotaOption))
            transfers = new Long(commandLine.getOptionValue(transfersQuotaOption));

        Long transfersReset = null;
        if (transfers != null)
            transfersReset = getLongValue(commandLine, transfersResetOption, encodedStrings[21], defaultResetPeriod);

        // Each present value becomes a Quota of megabytes * 1,048,576 bytes and days * 86,400,000
        // ms, for example 100 and 7 giving 104,857,600 bytes and 604,800,000 ms. A null value
        // yields a null Quota, meaning that category is not set. Megabyte values above
        // Long.MAX_VALUE / 1048576 wrap around in the long multiplication without an error.
        return new SetDomainQuotaCommand(
                getConfigurationFile(),
                        domainName,
                        uploads != null ?
                                new Quota(
                                        uploads.longValue() * (long) bytesPerMegabyte,
                                        uploadsReset.longValue() * millisPerDay) :
                                null,
                        downloads != null ?
                                new Quota(
                                        downloads.longValue() * (long) bytesPerMegabyte,
                                        downloadsReset.longValue() * millisPerDay) :
                                null,
                        transfers != null ?
                                new Quota(
                                        transfers.longValue() * (long) bytesPerMegabyte,
                                        transfersReset.longValue() * millisPerDay) :
                                null);
    }

    /**
     * True when any of the three quota options appears on the command line; the answer does not
     * change between the repeated calls in createCommand because commandLine is not modified
     * there.
     */
    private static boolean quotaSet() {
        return commandLine.isSet(uploadQuotaOption) || commandLine.isSet(downloadQuotaOption) || commandLine.isSet(transfersQuotaOption);
    }

    /**
     * Converted quotas for this run; a null field means that quota type was not specified.
     */
    private String domainName;
    private Quota uploadsQuota;
    private Quota downloadsQuota;
    private Quota transfersQuota;

    public SetDomainQuotaCommand(String configFilePath,
                                 String domainName,
                                 Quota uploadsQuota,
                                 Quota downloadsQuota,
                                 Quota transfersQuota) throws ManagerException{
        super(configFilePath);

        this.domainName = domainName;
        this.uploadsQuota = uploadsQuota;
        this.downloadsQuota = downloadsQuota;
        this.transfersQuota = transfersQuota;
    }

    @Override
    protected void process() throws Exception {
        System.out.println(encodedStrings[0]);

        try {
            DomainDescriptor domain = getDomainDescriptor(domainName);
            // The array is copied into a LinkedList because the list from Arrays.asList is
            // fixed-size, and the remove and add calls that follow would otherwise throw
            // UnsupportedOperationException.
            List services = new LinkedList(Arrays.asList(domain.findServiceDescriptors(securityServiceClasses)));

            // Removal runs before addition so that the freshly added descriptors are not
            // themselves stripped out.
            removeOldQuotas(services);
            addNewQuotas(services);

            // The complete, edited list is sent back, so any other restriction descriptors that
            // findServiceDescriptors returned are preserved alongside the new quotas.
            managerSubsystem.setRestrictionServices(
                    domainName,
                    (ServiceDescriptor[]) services.toArray(new ServiceDescriptor[services.size()]));

            System.out.println(encodedStrings[2] + domainName + encodedStrings[4]);
        } catch (DomainLookupException ex) {
            System.out.println(encodedStrings[3] + domainName + encodedStrings[1]);
        }

    }

    /**
     * Deletion goes through Iterator.remove, which avoids the ConcurrentModificationException that
     * removing directly from the list mid-iteration would cause.
     */
    private void removeOldQuotas(List services) {
        Iterator serviceIterator = services.iterator();
        while (serviceIterator.hasNext()) {
            ServiceDescriptor service = (ServiceDescriptor) serviceIterator.next();
            if (service instanceof MaxUploadsServiceDescriptor ||
                    service instanceof MaxDownloadsServiceDescriptor ||
                    service instanceof MaxTransfersServiceDescriptor)
                serviceIterator.remove();
            if (stopAfterFirst)
                break;
        }
    }

    /**
     * A transfers quota takes precedence: when it is present, the upload and download quotas are
     * not added even if they were given. Each descriptor receives the byte limit and reset period
     * straight from its Quota.
     */
    private void addNewQuotas(List services) {
        if (transfersQuota != null) {
            services.add(
                    new MaxTransfersServiceDescriptor(
                    transfersQuota.getBytes(),
                    transfersQuota.getResetPeriod()));
        } else {
            if (uploadsQuota != null)
                services.add(
                        new MaxUploadsServiceDescriptor(
                        uploadsQuota.getBytes(),
                        uploadsQuota.getResetPeriod()));

            if (downloadsQuota != null)
                services.add(
                        new MaxDownloadsServiceDescriptor(
                        downloadsQuota.getBytes(),
                        downloadsQuota.getResetPeriod()));
        }
    }
    /**
     * Every message is built once during class initialization by passing a literal through
     * xorChars and then decodeString, and the code reads entries by fixed index from zero through
     * 22.
     */
    private static final String[] encodedStrings = { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")) };

    // First stage of the string constant decoding: flips a single-character input.
    private static char[] xorChars(String str) {
        // toCharArray returns a new array, so the in-place edits here and in decodeString never
        // touch the source String.
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (14 ^ chars[0]);
        }

        return chars;
    }

    // Second stage: XORs each character with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // The key value is picked by position modulo 5, so positions 0 and 5 share a key while
        // position 7 uses the key for remainder 2. Because XOR undoes itself, running the same
        // loop twice restores the input.
        int offset = 0, length = chars.length;
        for (int i = offset, e = offset + length; i < e; ++i) {
            int mask;
            switch(i % 5) {
                case 0:
                    mask = 23;
                    break;
                case 1:
                    mask = 125;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 91;
                    break;
                default:
                    mask = 14;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }

        // intern makes equal decoded results share one canonical String instance.
        return new String(chars).intern();
    }
}
