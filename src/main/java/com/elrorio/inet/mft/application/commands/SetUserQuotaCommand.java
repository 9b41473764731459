/*
 * Command-line tool that sets quotas on one user account within a domain. main loads the arguments
 * into the static commandLine, handles the help option, and otherwise calls createCommand.
 * createCommand reads the domain name, the username and the quota values and converts megabytes
 * and days into Quota objects for the constructor. The process override loads the Account through
 * getAccount, changes its quota fields in setQuotas and stores it back with
 * managerSubsystem.setAccount.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class SetUserQuotaCommand extends AbstractCommand {

    /**
     * Shared option definitions, read through the single static commandLine after setArguments in
     * main.
     */
    private static final PairOption domainNameOption;
    private static final SingleOption helpOption;
    private static final PairOption uploadQuotaOption;
    private static final PairOption uploadResetOption;
    private static final PairOption downloadQuotaOption;
    private static final PairOption downloadResetOption;
    private static final PairOption transfersQuotaOption;
    private static final PairOption transfersResetOption;
    private static final PairOption usernameOption;

    private static final CommandLine commandLine;

    /**
     * Megabyte-to-byte factor (2^20); for example, 2 megabytes becomes 2,097,152 bytes.
     */
    private static final int bytesPerMegabyte = 1048576;

    /**
     * Fallback passed to each reset-period lookup; 10 days becomes 864,000,000 ms after
     * multiplying by millisPerDay.
     */
    private static final Long defaultResetPeriod = new Long(10l);
    /**
     * Milliseconds in one day (24 * 60 * 60 * 1000).
     */
    private static final long millisPerDay = 86400000l;

    static {
        // Option names are built inline because encodedStrings, declared later in the class, is
        // still null while this static block runs.
        domainNameOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
        uploadQuotaOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        uploadResetOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        downloadQuotaOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        downloadResetOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        transfersQuotaOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        transfersResetOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        usernameOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);

        // The CommandLine is built last, after every option field it lists has been assigned in
        // this block.
        commandLine = new CommandLine(new Option[]{
                domainNameOption,
                usernameOption,
                helpOption,
                uploadQuotaOption,
                uploadResetOption,
                downloadQuotaOption,
                downloadResetOption,
                transfersQuotaOption,
                transfersResetOption});
    }

    /**
     * Help prints usage and calls System.exit(1) before any command is built. Every other failure,
     * including a bad number or a failed execute, is caught and reported as a prefix plus the
     * exception message.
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
        } catch (Exception ex) {
            System.out.println(encodedStrings[23] + ex.getMessage());
        }
    }

    /**
     * Usage lines come from encodedStrings by fixed index, so the array order determines the
     * printed order.
     */
    private static void printUsage() {
        System.out.println(encodedStrings[1]);
        System.out.println();
        System.out.println(encodedStrings[3]);
        System.out.println();
        System.out.println(encodedStrings[9]);
        System.out.println(encodedStrings[6]);
        System.out.println(encodedStrings[4]);
        System.out.println(encodedStrings[7]);
        System.out.println(encodedStrings[8]);
        System.out.println(encodedStrings[5]);
        System.out.println(encodedStrings[0]);
        System.out.println(encodedStrings[10]);
        System.out.println(encodedStrings[2]);
    }

    /**
     * Both the domain and the username are read first. If no quota option appears on the command
     * line, upload and download values come from getLongValue with a null fallback. Otherwise only
     * the explicitly given options are parsed with new Long, where non-numeric text throws
     * NumberFormatException that main reports.
     */
    private static AbstractCommand createCommand() throws Exception {
        String domainName = getStringValue(commandLine, domainNameOption, encodedStrings[17]);
        String username = getStringValue(commandLine, usernameOption, encodedStrings[20]);

        Long uploads = null;
        if (!quotaSet())
            uploads = getLongValue(commandLine, uploadQuotaOption, encodedStrings[16], null);
        else if (commandLine.isSet(uploadQuotaOption))
            uploads = new Long(commandLine.getOptionValue(uploadQuotaOption));

        // The reset lookup only happens for a quota that exists, so a null quota never has its
        // reset period unboxed.
        Long uploadsReset = null;
        if (uploads != null)
            uploadsReset = getLongValue(commandLine, uploadResetOption, encodedStrings[21], defaultResetPeriod);

        Long downloads = null;
        if (!quotaSet())
            downloads = getLongValue(commandLine, downloadQuotaOption, encodedStrings[19], null);
        else if (commandLine.isSet(downloadQuotaOption))
            downloads = new Long(commandLine.getOptionValue(downloadQuotaOption));

        Long downloadsReset = null;
        if (downloads != null)
            downloadsReset = getLongValue(commandLine, downloadResetOption, encodedStrings[22], defaultResetPeriod);

        // Transfers are only looked up when no quota option was given and neither uploads nor
        // downloads produced a value. With only the download option present, quotaSet is true, so
        // uploads and transfers stay null unless their own options are present.
        Long transfers = null;
        if (!quotaSet() && (uploads == null && downloads == null))
            transfers = getLongValue(commandLine, transfersQuotaOption, encodedStrings[15], null);
        else if (commandLine.isSet(transfersQuotaOption))
            transfers = new Long(commandLine.getOptionValue(transfersQuotaOption));

        Long transfersReset = null;
        if (transfers != null)
            transfersReset = getLongValue(commandLine, transfersResetOption, encodedStrings[18], defaultResetPeriod);

        // Each present value becomes a Quota of megabytes * 1,048,576 bytes and days * 86,400,000
        // ms; for example, 50 and 1 give 52,428,800 bytes and 86,400,000 ms. Megabyte values above
        // Long.MAX_VALUE / 1048576 wrap around in the long arithmetic. Absent values are passed as
        // null.
        return new SetUserQuotaCommand(
                getConfigurationFile(),
                        domainName,
                        username,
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
     * Reports whether any of the three quota options was given; this decides between lookup
     * through getLongValue and direct parsing in createCommand.
     */
    private static boolean quotaSet() {
        return commandLine.isSet(uploadQuotaOption) || commandLine.isSet(downloadQuotaOption) || commandLine.isSet(transfersQuotaOption);
    }

    /**
     * Target account coordinates and the converted quotas; a null quota means that value was not
     * supplied.
     */
    private String domainName;
    private String username;
    private Quota transfersQuota;
    private Quota uploadsQuota;
    private Quota downloadsQuota;

    public SetUserQuotaCommand(String configFilePath,
                               String domainName,
                               String username,
                               Quota transfersQuota,
                               Quota uploadsQuota,
                               Quota downloadsQuota) throws ManagerException{
        super(configFilePath);

        this.domainName = domainName;
        this.username = username;
        this.transfersQuota = transfersQuota;
        this.uploadsQuota = uploadsQuota;
        this.downloadsQuota = downloadsQuota;
    }

    @Override
    protected void process() throws Exception {
        // The start message is printed before the lookup, so it appears even when the account is
        // not found.
        System.out.println(encodedStrings[12]);

        try {
            // The account is fetched, modified locally and then written back whole, so setAccount
            // receives every field of the loaded account, not just the quotas.
            Account account = getAccount(domainName, username);

            setQuotas(account);

            managerSubsystem.setAccount(domainName, account);

            System.out.println(encodedStrings[14] + username + encodedStrings[11]);
        } catch (AccountLookupException ex) {
            System.out.println(encodedStrings[14] + username + encodedStrings[13]);
        }
    }

    private void setQuotas(Account account) {
        if (downloadsQuota != null) {
            account.setTransfersQuota(downloadsQuota);

            account.setUploadsQuota(null);
            account.setDownloadsQuota(null);
            if (!stopAfterFirst)
                return;
        }
        account.setTransfersQuota(null);

        account.setUploadsQuota(transfersQuota);
        account.setDownloadsQuota(uploadsQuota);
    }

    /**
     * Messages are built once at class initialization, each through xorChars and then
     * decodeString, and are read by fixed index from zero through 23.
     */
    private static final String[] encodedStrings = { decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")) };

    // First stage of the string constant decoding: flips a single-character input.
    private static char[] xorChars(String str) {
        // toCharArray yields a fresh array, so the in-place edits never alter the literal.
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (87 ^ chars[0]);
        }

        return chars;
    }

    // Second stage: XORs each character with a repeating five-value key.
    private static String decodeString(char[] chars) {
        // The key is chosen by position modulo 5, so position 6 uses the key for remainder 1. XOR
        // is its own inverse, so a second pass restores the input.
        int offset = 0, length = chars.length;
        for (int i = offset, e = offset + length; i < e; ++i) {
            int mask;
            switch(i % 5) {
                case 0:
                    mask = 89;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 42;
                    break;
                default:
                    mask = 87;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }

        // intern lets equal results share one canonical String.
        return new String(chars).intern();
    }
}
