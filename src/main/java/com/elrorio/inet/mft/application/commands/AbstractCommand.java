/*
 * Base for the management command-line tools. A subclass builds itself from parsed options, then
 * execute() opens the ManagerSubsystem connection, runs the subclass's process() and disconnects
 * whether or not process fails. Static getters take each value from its command-line option when
 * it is set and otherwise prompt through one shared console reader. Instance helpers look up
 * domains, accounts, groups, keys and services through the subsystem and raise lookup exceptions
 * whose texts come from lookupStrings, which, like the two path constants, are built at class load
 * by decodeString(xorChars(...)).
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.client.api.ManagerSubsystem;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.subsystems.security.access.AccountAuthorizationService;
import com.elrorio.inet.mft.subsystems.security.access.IPAuthorizationService;
import com.elrorio.inet.mft.subsystems.security.access.MaxConcurrentConnectionsService;
import com.elrorio.inet.mft.subsystems.security.access.MaxIPConnectionsService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxDownloadsService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxFileDownloadSizeService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxFileUploadSizeService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxSessionDownloadsService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxSessionUploadsService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxTransfersService;
import com.elrorio.inet.mft.subsystems.security.transfer.MaxUploadsService;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CinReader;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.net.ssl.SSLContextTools;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * <p/>
 * Abstract superclass for all command-line applications. This class defines many useful 'get' methods that are used
 * throughout the subclass hierarchy. The <code>get</code> methods for option values use the option when it is
 * supplied and prompt for the value otherwise.
 */
public abstract class AbstractCommand {

    /**
     * Both paths are fixed at class load: getConfigurationFile checks the first on disk, and the
     * constructor passes the second to the SSL setup.
     */
    protected static final String configurationFilePath = decodeString(xorChars(""));
    protected static final String sslParametersPath = decodeString(xorChars(""));
    /**
     * One reader is shared by every prompting getter in this class and its subclasses, so prompts
     * consume console input strictly in call order.
     */
    protected static final CinReader cinReader = new CinReader();
    protected static final Class[] transportDescriptorClasses = {FtpServiceDescriptor.class,
            SftpServiceDescriptor.class, HttpServiceDescriptor.class, WebDavServiceDescriptor.class};
    protected static final Class[] securityServiceClasses = {AccountAuthorizationService.class,
            IPAuthorizationService.class, MaxConcurrentConnectionsService.class, MaxDownloadsService.class,
            MaxFileDownloadSizeService.class, MaxFileUploadSizeService.class, MaxIPConnectionsService.class,
            MaxSessionDownloadsService.class, MaxSessionUploadsService.class, MaxTransfersService.class,
            MaxUploadsService.class};
    /**
     * Created per command by the constructor; execute() connects it before process() runs and
     * disconnects it afterwards.
     */
    protected ManagerSubsystem managerSubsystem;
    /**
     * When true, getDomainDescriptor and getGroup compare only the first entry before throwing
     * their lookup exception.
     */
    public static boolean stopAfterFirst = false;

    protected static String getStringValue(CommandLine commandLine, Option option, String promptMessage)
            throws IOException {

        // An option that is set wins and no prompt appears; otherwise the line typed at the prompt
        // is returned as entered.
        boolean isSet = commandLine.isSet(option);
        String answer;
        if (isSet) {
            answer = commandLine.getOptionValue(option);
        } else {
            answer = cinReader.prompt(promptMessage);
        }

        return answer;
    }

    protected static boolean getBooleanValue(CommandLine commandLine, Option option,
                                             String promptMessage, String trueToken) throws IOException {

        boolean isSet = commandLine.isSet(option);
        // A set flag means true without reading the console; otherwise the answer is true only
        // when it equals trueToken ignoring case, so with token "y" both "y" and "Y" give true and
        // "yes" gives false.
        boolean value = isSet || cinReader.prompt(promptMessage).equalsIgnoreCase(trueToken);
        return value;
    }

    protected static boolean getBooleanRequiredValue(CommandLine commandLine, Option option,
                                                     String promptMessage, String trueToken) throws IOException {
        boolean isSet = commandLine.isSet(option);
        // When the option is set its value is parsed, and Boolean.valueOf gives true only for
        // "true" in any case, so "yes" yields false; when unset, getBooleanValue sees the same
        // unset option and always falls to its prompt.
        boolean result = isSet
                ? Boolean.valueOf(commandLine.getOptionValue(option)).booleanValue()
                : getBooleanValue(commandLine, option, promptMessage, trueToken);
        return result;
    }

    protected static Long getLongValue(CommandLine commandLine, Option option,
                                       String promptMessage, Long defaultValue) throws IOException {
        boolean isSet = commandLine.isSet(option);
        String answer;
        if (isSet) {
            answer = commandLine.getOptionValue(option);
        } else {
            answer = cinReader.prompt(promptMessage);
        }

        Long value;
        // Any answer that does not parse as a long, such as "abc" or an empty line, returns
        // defaultValue, which callers may pass as null.
        try {
            value = new Long(answer);
        } catch (NumberFormatException e) {
            value = defaultValue;
        }

        return value;
    }

    protected static String getConfigurationFile() throws IOException {
        File keysConfigFile = new File(configurationFilePath);
        // A configuration file already at the fixed path is used without asking; otherwise the
        // prompted name is resolved against the working directory by getAbsolutePath.
        if (keysConfigFile.exists()) {
            return keysConfigFile.getAbsolutePath();
        } else {
            String configFileName = cinReader.prompt(lookupStrings[3]);
            File file = new File(configFileName);
            return file.getAbsolutePath();
        }
    }

    protected AbstractCommand(String keyConfigFilePath) throws ManagerException {
        // SSL defaults are set up first, before the ManagerSubsystem is created from the key
        // configuration path.
        SSLContextTools.initDefaultParameters(sslParametersPath);
        managerSubsystem = new ManagerSubsystem(keyConfigFilePath);
    }

    public void execute() throws Exception {
        // disconnect sits in finally, so it runs even when connect or process throws; the
        // exception still reaches the caller.
        try {
            managerSubsystem.connect();
            process();
        } finally {
            managerSubsystem.disconnect();
        }
    }

    /**
     * execute() calls this after connect() returns, so the subsystem is connected while it runs.
     */
    protected abstract void process() throws Exception;

    protected String getKey(String keyAlias) throws Exception {
        // An alias that StringTools accepts is returned as is, without asking the server;
        // otherwise the first key-pair alias is used, or null when the server has none.
        if (StringTools.isValidString(keyAlias)) {
            return keyAlias;
        } else {
            String[] aliases = managerSubsystem.getKeys().getKeyPairs().getAliases();
            return (aliases.length > 0) ? aliases[0] : null;
        }
    }

    protected boolean isDomainRunning(String domainName) throws ManagerException {
        return managerSubsystem.getDomainStatistics(domainName).isRunning();
    }

    protected DomainDescriptor getDomainDescriptor(String domainName) throws Exception {
        // The static flag is read once so a single search sees one value throughout.
        boolean stopAfterFirst = AbstractCommand.stopAfterFirst;
        DomainDescriptor[] domainDescriptors = managerSubsystem.getAllDomains();
        // Linear search with exact, case-sensitive equals; no match throws DomainLookupException
        // with the name formatted into lookupStrings[0].
        for (DomainDescriptor domainDescriptor : domainDescriptors) {
            if (domainDescriptor.getName().equals(domainName)) {
                return domainDescriptor;
            }
            if (stopAfterFirst) {
                break;
            }
        }

        throw new DomainLookupException(String.format(lookupStrings[0], domainName));
    }

    protected TransportServiceDescriptor[] addService(ServiceDescriptor[] oldServices,
                                                      TransportServiceDescriptor transportServiceDescriptor) throws ManagerException {
        // The copy is needed because Arrays.asList gives a fixed-size view that rejects add; every
        // element of oldServices must be a TransportServiceDescriptor or toArray into the typed
        // array throws ArrayStoreException. Two old services give an array of three, the new
        // descriptor last.
        List newServices = CollectionTools.copy(Arrays.asList(oldServices));
        newServices.add(transportServiceDescriptor);

        int newSize = newServices.size();
        TransportServiceDescriptor[] transportServices = new TransportServiceDescriptor[newSize];
        transportServices = (TransportServiceDescriptor[]) newServices.toArray(transportServices);
        return transportServices;
    }

    protected Account getAccount(String domainName, String accountName) throws Exception {
        Account account = managerSubsystem.findAccount(domainName, accountName);
        // findAccount reports a missing account as null, which becomes AccountLookupException, so
        // callers never receive null.
        if (null == account) {
            throw new AccountLookupException(String.format(lookupStrings[1], accountName));
        }

        return account;
    }

    protected Group getGroup(String domainName, String groupName) throws GroupNotFoundException, ManagerException {
        // Same first-entry rule as getDomainDescriptor; groups of the given domain are matched by
        // exact name, and no match throws GroupNotFoundException.
        boolean stopAfterFirst = AbstractCommand.stopAfterFirst;
        Group[] groups = managerSubsystem.getGroups(domainName);
        for (Group group : groups) {
            if (group.getName().equals(groupName)) {
                return group;
            }
            if (stopAfterFirst) {
                break;
            }
        }

        throw new GroupNotFoundException(String.format(lookupStrings[2], groupName));
    }

    protected boolean isServiceExists(
            DomainDescriptor domainDesc,
            Class serviceClass) {
        return domainDesc.findServiceDescriptor(serviceClass) != null;
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character string is changed here, its character XORed with ';'; other lengths
        // pass to decodeString unchanged.
        if (chars.length == 1) {
            chars[0] ^= ';';
        }

        return chars;
    }

    // Decodes an obfuscated string literal with a repeating five-character XOR key.
    private static String decodeString(char[] chars) {
        // Each character is XORed with one of five values picked by its index modulo 5, so index 7
        // uses the third value; applying the same values again restores the input. The array
        // changes in place and the result is interned.
        for (int i = 0, len = chars.length; len > i; i++) {
            int b;
            switch (i % 5) {
                case 0:
                    b = ' ';
                    break;
                case 1:
                    b = '\u001d';
                    break;
                case 2:
                    b = 'x';
                    break;
                case 3:
                    b = '=';
                    break;
                default:
                    b = ';';
            }

            chars[i] ^= b;
        }

        return new String(chars).intern();
    }

    /**
     * Entries 0 to 2 are formatted with the missing domain, account and group name; entry 3 is the
     * configuration-file prompt.
     */
    private static final String[] lookupStrings = new String[]{
            decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars("")),
    decodeString(xorChars(""))
    };
}
