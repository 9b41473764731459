/*
 * Adds a directory monitor to a domain from the command line. main parses the arguments and either
 * prints usage or calls createCommand, which reads each value from its option or a prompt,
 * converts seconds to milliseconds and megabytes to bytes, and hands them to the private
 * constructor. execute() from the base class then connects and runs process(), which resolves the
 * optional account login, builds the DirectoryQuota and DirectoryMonitor and sends the monitor to
 * the server. The JVM exits with status 0 after a successful run and 1 on every other path,
 * including a plain help request.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

/**
 * Command-line utility for adding a new directory monitor.
 */
public class AddDirectoryMonitorCommand extends AbstractCommand {

    /**
     * Used when the interval answer is missing or not a number: 3600 s becomes 3,600,000 ms in
     * createCommand.
     */
    private static final Long defaultIntervalSeconds = new Long(3600);

    private static final long millisPerSecond = 1000L;
    /**
     * 1024 × 1024, so a quota of 5 MB becomes 5,242,880 bytes.
     */
    private static final long bytesPerMegabyte = 1048576L;

    /**
     * The third argument is true only for the directory and file-filter options, the two values
     * createCommand reads without a prompt fallback.
     */
    private static final PairOption directoryOption = new PairOption(decodeString(xorChars("")),
            decodeString(xorChars("")),
            true, Integer.MAX_VALUE);
    private static final PairOption fileFilterOption = new PairOption(decodeString(xorChars("")),
            decodeString(xorChars("")),
            true,
            Integer.MAX_VALUE);
    private static final PairOption domainOption = new PairOption(decodeString(xorChars("")),
            decodeString(xorChars("")),
            false,
            Integer.MAX_VALUE);
    private static final PairOption intervalOption = new PairOption(decodeString(xorChars("")),
            decodeString(xorChars("")),
            false,
            Integer.MAX_VALUE);
    private static final PairOption quotaOption = new PairOption(decodeString(xorChars("")),
            decodeString(xorChars("")),
            false,
            Integer.MAX_VALUE);
    private static final PairOption timeoutOption = new PairOption(decodeString(xorChars("")),
            decodeString(xorChars("")),
            false,
            Integer.MAX_VALUE);
    private static final PairOption accountOption = new PairOption(decodeString(xorChars("")),
            decodeString(xorChars("")),
            false,
            Integer.MAX_VALUE);

    /**
     * These flag options carry no value; createCommand only checks whether each one is present.
     */
    private static final SingleOption recursiveOption = new SingleOption(decodeString(xorChars("")),
            false, Integer.MAX_VALUE);
    private static final SingleOption monitorFilesOption =
            new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption monitorDirectoriesOption =
            new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
    private static final SingleOption monitorModifiedOption =
            new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);

    private static final SingleOption helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
    /**
     * All twelve options are registered on one static parser that main fills from args and
     * createCommand then reads.
     */
    private static final CommandLine commandLine = new CommandLine(new Option[]{domainOption,
            fileFilterOption, helpOption, directoryOption, intervalOption, quotaOption, timeoutOption,
            accountOption, recursiveOption, monitorFilesOption, monitorDirectoriesOption, monitorModifiedOption});
    /**
     * Texts are used by position: printUsage prints fourteen of them, 18 to 22 are the prompts in
     * createCommand, 2 is the progress line, 0 and 1 wrap the directory in the result line, and 3
     * prefixes errors.
     */
    private static final String[] messages = new String[]{decodeString(xorChars("")),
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
            decodeString(xorChars(""))};

    public static void main(String[] args) {
        try {
            // Arguments are parsed first so every later isSet and getOptionValue sees them; any
            // IllegalArgumentException in this block prints usage instead of an error message.
            commandLine.setArguments(args);
            if (commandLine.isSet(helpOption)) {
                printUsage();
                if (stopAfterFirst) {
                    AddDirectoryMonitorCommand command = createCommand();
                    command.execute();

                    System.exit(0);
                }
            } else {
                AddDirectoryMonitorCommand command = createCommand();
                command.execute();

                // Success exits 0 here; every path that reaches the end, including help without
                // stopAfterFirst and both catch blocks, exits 1.
                System.exit(0);
            }
        } catch (IllegalArgumentException e) {
            printUsage();
        } catch (Exception e) {
            // Other failures print the error prefix and the exception message, without a stack
            // trace.
            System.out.println(messages[3] + e.getMessage());
        }


        System.exit(1);
    }

    private static void printUsage() {
        System.out.println(messages[13]);
        System.out.println();
        System.out.println(messages[4]);
        System.out.println();
        System.out.println(messages[5]);
        System.out.println(messages[15]);
        System.out.println(messages[9]);
        System.out.println(messages[14]);
        System.out.println(messages[6]);
        System.out.println(messages[8]);
        System.out.println(messages[7]);
        System.out.println(messages[12]);
        System.out.println(messages[17]);
        System.out.println(messages[16]);
        System.out.println(messages[10]);
        System.out.println(messages[11]);
    }

    private static AddDirectoryMonitorCommand createCommand() throws Exception {
        // When options are missing, prompts come in this order: domain, interval, quota, timeout,
        // account, then the configuration file if none is found at the fixed path.
        String domainName = AbstractCommand.getStringValue(commandLine, domainOption, messages[18]);
        // Directory and filter are taken straight from their options with no prompt.
        String directoryPath = commandLine.getOptionValue(directoryOption);
        String fileFilter = commandLine.getOptionValue(fileFilterOption);
        // Each flag is true just when its option appears on the command line.
        boolean isRecursive = commandLine.isSet(recursiveOption);
        boolean monitorFiles = commandLine.isSet(monitorFilesOption);
        boolean monitorDirectories = commandLine.isSet(monitorDirectoriesOption);
        boolean monitorModified = commandLine.isSet(monitorModifiedOption);

        // The interval is entered in seconds and passed on in milliseconds.
        long intervalMillis = AbstractCommand.getLongValue(commandLine, intervalOption,
                messages[22], defaultIntervalSeconds).longValue() * millisPerSecond;
        // Quota defaults to 0 MB; zero, typed or from an unparseable answer, becomes a null quota
        // and process then creates no DirectoryQuota. A negative answer is non-zero and passes
        // through.
        long numMegabytes = AbstractCommand.getLongValue(commandLine, quotaOption, messages[20],
                new Long(0)).longValue();
        long sizeInBytes = numMegabytes * bytesPerMegabyte;
        Long quotaBytes = (sizeInBytes != 0) ? new Long(sizeInBytes) : null;

        // There is no default: a missing or non-numeric timeout stays null all the way to the
        // monitor; otherwise 30 becomes 30,000 ms.
        Long timeoutSecs = AbstractCommand.getLongValue(commandLine, timeoutOption,
                messages[21], null);

        // The timeout is entered in seconds and passed on in milliseconds.
        Long timeoutMillis = (timeoutSecs != null) ? new Long(timeoutSecs.longValue() *
                millisPerSecond) : null;
        String accountLogin = AbstractCommand.getStringValue(commandLine, accountOption,
                messages[19]);

        // getConfigurationFile is evaluated as an argument here, so its prompt comes after all the
        // others.
        AddDirectoryMonitorCommand command = new AddDirectoryMonitorCommand(getConfigurationFile(),
                domainName,
                directoryPath, fileFilter, intervalMillis, quotaBytes, timeoutMillis,
                accountLogin, isRecursive, monitorFiles, monitorDirectories, monitorModified);
        return command;
    }

    private final String domainName;
    private final String directoryPath;
    private final String fileFilter;
    private final long intervalMillis;
    /**
     * Null means no quota; otherwise a size in bytes.
     */
    private final Long quotaBytes;
    /**
     * Holds the millisecond value computed by createCommand, or null.
     */
    private final Long timeoutSeconds;
    /**
     * May be null or empty; both give the monitor no login.
     */
    private final String accountName;
    private final boolean recursive;
    private final boolean monitorFiles;
    private final boolean monitorDirectories;
    private final boolean monitorModified;

    private AddDirectoryMonitorCommand(String keysConfigFilePath,
                                       String domainName,
                                       String directoryPath,
                                       String fileFilter,
                                       long intervalMillis,
                                       Long quotaBytes,
                                       Long timeoutSeconds,
                                       String accountName,
                                       boolean isRecursive,
                                       boolean monitorFiles,
                                       boolean monitorDirectories,
                                       boolean monitorModified)
            throws ManagerException {
        // super runs first: it sets the SSL defaults and builds the ManagerSubsystem, and a
        // ManagerException there aborts construction.
        super(keysConfigFilePath);
        this.domainName = domainName;
        this.directoryPath = directoryPath;
        this.fileFilter = fileFilter;
        this.intervalMillis = intervalMillis;
        this.quotaBytes = quotaBytes;
        this.timeoutSeconds = timeoutSeconds;
        this.accountName = accountName;
        this.recursive = isRecursive;
        this.monitorFiles = monitorFiles;
        this.monitorDirectories = monitorDirectories;
        this.monitorModified = monitorModified;
    }

    /**
     * Adds the directory monitor to the domain. If no account name is supplied, the monitor gets no account login.
     */
    @Override
    protected void process() throws Exception {
        // Printed before any server call, so it appears even when the account lookup or the add
        // fails.
        System.out.println(messages[2]);

        DirectoryQuota quota = null;
        if (quotaBytes != null) {
            quota = new DirectoryQuota(quotaBytes.longValue());
        }

        String login = null;
        // getAccount throws for an unknown name, stopping process before anything is added; the
        // monitor stores the account's login, not the name that was typed.
        if (accountName != null && accountName.length() > 0) {
            Account account = getAccount(domainName, accountName);
            login = account.getLogin();
        }

        DirectoryMonitor directoryMonitor = new DirectoryMonitor(directoryPath, fileFilter, intervalMillis,
                recursive, monitorFiles, monitorDirectories, monitorModified, quota, timeoutSeconds, login);

        // The confirmation below prints only if this call returns normally.
        managerSubsystem.addDirectoryMonitor(domainName, directoryMonitor);
        System.out.println(messages[0] + directoryPath + messages[1]);
    }


    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character string is changed here, XORed with 'E'; this class uses its own
        // pair of helpers with different values from AbstractCommand's.
        if (chars.length == 1) {
            chars[0] ^= 'E';
        }

        return chars;
    }

    // Decodes an obfuscated string literal with a repeating five-character XOR key.
    private static String decodeString(char[] chars) {
        // Index modulo 5 picks one of five values for each character, so characters 0, 5 and 10
        // share one value; the array changes in place and the result is interned.
        for (int i = 0, len = chars.length; len > i; i++) {
            int b;
            switch (i % 5) {
                case 0:
                    b = 5;
                    break;
                case 1:
                    b = '\u0016';
                    break;
                case 2:
                    b = ' ';
                    break;
                case 3:
                    b = '\t';
                    break;
                default:
                    b = 'E';
            }

            chars[i] ^= b;
        }

        return new String(chars).intern();
    }

}
