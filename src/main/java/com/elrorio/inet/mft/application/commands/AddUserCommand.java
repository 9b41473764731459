/*
 * Creates a user account in a named domain from the command line. main parses the arguments into
 * the shared static CommandLine, createCommand reads the options, filling in defaults for the
 * optional ones, and the inherited execute entry point runs the resulting command. process first
 * checks whether the login already exists, then validates the password against the domain's
 * password rules. It then builds an Account with one root folder descriptor, an optional group and
 * an optional company, and hands it to the manager subsystem. Domain lookup, password validation
 * and account creation all go through managerSubsystem for the given domain name.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.vfs.AccessPermissionsFormatter;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Company;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class AddUserCommand extends AbstractCommand {
    private static final PairOption domainOption;
    private static final PairOption accountNameOption;
    private static final PairOption loginNameOption;
    private static final PairOption passwordOption;
    private static final PairOption rootFolderOption;
    private static final PairOption permissionsOption;
    private static final PairOption emailOption;
    private static final PairOption groupOption;
    private static final PairOption companyOption;
    private static final SingleOption overwriteOption;
    private static final SingleOption helpOption;
    private static final CommandLine commandLine;

    /**
     * All settings are fixed at construction, so a command object describes exactly one account to
     * add.
     */
    private final String domainName;
    private final String accountDisplayName;
    private final String loginName;
    /**
     * Held as a char array, converted from the option string in createCommand.
     */
    private final char[] password;
    private final String rootFolder;
    private final AccessPermissions accessPermissions;
    private final String emailAddress;
    private final String groupName;
    private final String companyName;
    /**
     * True unless the overwrite option was given; process uses it to decide whether an existing
     * login is left untouched.
     */
    private final boolean failIfExists;

    /**
     * Decoded once at class load; positions are referenced by index from printUsage,
     * createCommand, getAccessPermissions, main, process and findDomainDescriptor.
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

    static {
        domainOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        accountNameOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        loginNameOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        passwordOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        rootFolderOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        permissionsOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        emailOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        groupOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        companyOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
        overwriteOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
        helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);

        // Every option the command accepts must be listed here for setArguments to recognise it.
        commandLine = new CommandLine(new Option[]{domainOption, accountNameOption, loginNameOption, passwordOption, rootFolderOption, permissionsOption, emailOption, groupOption, companyOption, overwriteOption, helpOption});
    }

    /**
     * Exit status is 0 only when execute returns normally; help and every failure path end in
     * exit(1).
     */
    public static void main(String[] args) {
        try {
            commandLine.setArguments(args);
    
            if(commandLine.isSet(helpOption)) {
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
        } catch(Exception e){
            // Any failure other than an argument error prints a fixed prefix plus the exception
            // message, for example the permissions message thrown by getAccessPermissions.
            System.out.println(messages[4] + e.getMessage());
        }
    
        System.exit(1);
    }

    private static void printUsage(){
        System.out.println(messages[14]);
        System.out.println();
        System.out.println(messages[9]);
        System.out.println();
        System.out.println(messages[6]);
        System.out.println(messages[12]);
        System.out.println(messages[11]);
        System.out.println(messages[16]);
        System.out.println(messages[5]);
        System.out.println(messages[8]);
        System.out.println(messages[7]);
        System.out.println(messages[13]);
        System.out.println(messages[10]);
        System.out.println(messages[17]);
        System.out.println(messages[15]);
    }

    /**
     * Domain, login name and root folder are required. Display name, password and email default to
     * an empty string; group and company default to null, which process treats as "not set".
     */
    private static AddUserCommand createCommand() throws Exception{
        String domainName = getStringValue(commandLine, domainOption, messages[1]);
        String accountDisplayName = commandLine.isSet(accountNameOption)?commandLine.getOptionValue(accountNameOption):"";
        String loginName = getStringValue(commandLine, loginNameOption, messages[2]);
        String password = commandLine.isSet(passwordOption)?commandLine.getOptionValue(passwordOption):"";
        String rootFolder = getStringValue(commandLine, rootFolderOption, messages[0]);
        AccessPermissions accessPermissions = getAccessPermissions();
        String emailAddress = commandLine.isSet(emailOption)?commandLine.getOptionValue(emailOption):"";
        String groupName = commandLine.isSet(groupOption)?commandLine.getOptionValue(groupOption):null;
        String companyName = commandLine.isSet(companyOption)?commandLine.getOptionValue(companyOption):null;
        // For example, passing the overwrite switch gives failIfExists false, and without it the
        // value is true.
        boolean failIfExists = !commandLine.isSet(overwriteOption);
        // An absent password becomes an empty char array, which still goes through verifyPassword
        // in process.
        return new AddUserCommand(getConfigurationFile(), domainName, accountDisplayName, loginName, password.toCharArray(), rootFolder, accessPermissions, emailAddress, groupName, companyName, failIfExists);
    }

    /**
     * With no permissions option, a default AccessPermissions object is used.
     */
    private static AccessPermissions getAccessPermissions() throws Exception {
        if(!commandLine.isSet(permissionsOption)){
            return new AccessPermissions();
        }
        // Any failure while reading or parsing the value, including an IllegalArgumentException,
        // is replaced by a plain Exception carrying a fixed message and no cause. main therefore
        // prints that message instead of the usage text.
        try {
            String value = commandLine.getOptionValue(permissionsOption);
            return new AccessPermissionsFormatter().parse(value);
        } catch(Exception e){
            throw new Exception(messages[3]);
        }
    }

    public AddUserCommand(String configurationFile, String domainName, String accountDisplayName, String loginName, char[] password, String rootFolder, AccessPermissions accessPermissions, String emailAddress, String groupName, String companyName, boolean failIfExists) throws ManagerException {
        super(configurationFile);

        this.domainName = domainName;
        this.accountDisplayName = accountDisplayName;
        this.loginName = loginName;
        this.password = password;
        this.rootFolder = rootFolder;
        this.accessPermissions = accessPermissions;
        this.emailAddress = emailAddress;
        this.groupName = groupName;
        this.companyName = companyName;
        this.failIfExists = failIfExists;
    }

    @Override
    protected void process() throws Exception {
        // The lookup always runs first. Only when the login exists and the overwrite switch was
        // given does the command print a message and stop. In every other case, including an
        // existing login without the switch, it goes on to addAccount.
        if (accountExist() && !failIfExists) {
            System.out.println(messages[20]);
            return;
        }

        // Validation happens before any account object is built, so a rejected password leaves the
        // domain unchanged.
        verifyPassword();
        System.out.println(messages[18]);
        // The account gets one file descriptor: the given root folder with the parsed permissions
        // and a PGP encryption setting backed by a PgpFileKeyProvider.
        VirtualLocalFileDescriptor fileDescriptor = new VirtualLocalFileDescriptor(
            "",
            accessPermissions,
            rootFolder,
            true,
            new PgpEncryption(new PgpFileKeyProvider(), false)
        );
        Account account = new Account(
            accountDisplayName,
            loginName,
            password,
            new VirtualFileDescriptor[]{fileDescriptor},
            null
        );
        // Null or otherwise invalid group and company values, as set by createCommand when the
        // options are absent, are simply skipped.
        if (StringTools.isValidString(groupName)) {
            account.addGroup(groupName);
        }
        if (StringTools.isValidString(companyName)) {
            account.setCompany(new Company(companyName));
        }

        // Always set, so an absent email option stores an empty string.
        account.setEmailAddress(emailAddress);

        // These two permissions are granted to every account this command creates, regardless of
        // options.
        account.setEmailFileTransferAllowed(true);
        account.setPasswordChangingAllowed(true);

        managerSubsystem.addAccount(domainName, account);
        // The login name is substituted into the decoded format string.
        System.out.printf(messages[19], loginName);
    }

    /**
     * An account counts as existing only when findAccount returns a non-null result for this
     * domain and login.
     */
    private boolean accountExist() throws ManagerException {
        return managerSubsystem.findAccount(domainName, loginName) != null;
    }

    /**
     * The password is checked for length, then for uppercase, lowercase, digit and
     * non-alphanumeric characters, in that order.
     */
    private void verifyPassword() throws Exception {
        PasswordServiceDescriptor descriptor = getPasswordServiceDescriptor();
        descriptor.assertLengthValid(password);
        descriptor.assertUppercaseIncluded(password);
        descriptor.assertLowercaseIncluded(password);
        descriptor.assertNumericIncluded(password);
        descriptor.assertNonAlphaNumericIncluded(password);
    }

    private PasswordServiceDescriptor getPasswordServiceDescriptor() throws Exception {
        DomainDescriptor domain = findDomainDescriptor();
        PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor) domain.findServiceDescriptor(PasswordServiceDescriptor.class);
        // A domain without its own password service descriptor is checked against a
        // default-constructed descriptor instead.
        return descriptor != null? descriptor : new PasswordServiceDescriptor();
    }

    /**
     * Scans every domain the manager reports and matches the name exactly; a missing domain raises
     * a ManagerException whose message includes the requested name.
     */
    private DomainDescriptor findDomainDescriptor() throws ManagerException {
        boolean b = stopAfterFirst;
        DomainDescriptor[] allDomains = managerSubsystem.getAllDomains();
        for (DomainDescriptor domain : allDomains) {
            if (domainName.equals(domain.getName()))
                return domain;
            if(b) break;
        }

        throw new ManagerException(String.format(messages[21], domainName));
    }

    // First step of string decoding: single-character strings get an extra XOR.
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 23;
        }
        return chars;
    }

    // Second step of string decoding: XOR with a repeating five-value key.
    private static String decodeString(char[] chars){
        int i=0;
        for(int length = chars.length;length>i; i++) {
            switch(i%5) {
                case 0:
                    chars[i] ^= 118;
                    break;
                case 1:
                    chars[i] ^= 9;
                    break;
                case 2:
                    chars[i] ^= 107;
                    break;
                case 3:
                    chars[i] ^= 112;
                    break;
                default:
                    chars[i] ^= 23;
                    break;
            }
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
