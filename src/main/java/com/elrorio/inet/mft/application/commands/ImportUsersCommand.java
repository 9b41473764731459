/*
 * Imports accounts from a file into one domain. init looks up the domain descriptor, the optional
 * account template, the password service and the domain's groups, opens the file named by the
 * secondary option, and builds an AccountReader over them. process then reads one account at a
 * time, adds it through the manager subsystem and counts it, until the reader returns null, and
 * closes the input in a finally block. The account field carries the current record from
 * nextAccount to eof and addAccount, so nextAccount must run before each eof check.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataReader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImportUsersCommand extends AbstractCommand {

    /**
     * primaryValue is the domain name in every manager call, secondaryValue is the path of the
     * input file, optionalValue names a template and flag is handed to the reader.
     */
    private final CommandOptions options;
    private DataReader<Account> reader;
    private InputStream input;
    /**
     * The record being imported; null once the reader reports end of input.
     */
    private Account account;
    /**
     * Reset in init and reported by logOperationCompleted.
     */
    private int importedCount;

    static {
        // Used by index: 0 prefixes errors in main, 1 marks the start, 2 formats a missing
        // template name, 3 formats the final count and 4 formats each imported login.
        messages = new String[] {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))
        };
    }

    private static final String[] messages;

    /**
     * Any exception, whether from parsing or from running, is printed after messages[0] and then
     * swallowed; main sets no exit code.
     */
    public static void main(String[] args) {
        try {
            CommandOptions options = CommandOptions.parse(args);
            new ImportUsersCommand(options).execute();
        } catch (Exception e) {
            System.out.println(messages[0] + e.getMessage());
        }
    }

    private ImportUsersCommand(CommandOptions options) throws Exception {
        super(options.configFile);
        this.options = options;
    }

    @Override
    protected void process() throws Exception {
        boolean stopAfterFirst = AbstractCommand.stopAfterFirst;
        init();
        logOperationStarted();
        try {
            // The first record is read before the loop, so an empty file imports nothing but still
            // logs completion.
            nextAccount();
            while (!eof()) {
                addAccount();
                nextAccount();
                if (stopAfterFirst) {
                    break;
                }
            }
            logOperationCompleted();
        } finally {
            // Runs even if addAccount fails partway, so the file is closed; accounts added before
            // the failure are not removed by this code.
            cleanup();
        }
    }

    private void init() throws Exception {
        // The domain lookup comes first, so a failing lookup stops init before the input file is
        // opened.
        DomainDescriptor descriptor = getDomainDescriptor(options.primaryValue);
        AccountTemplate template = getTemplate(descriptor);
        PasswordServiceDescriptor service = getPasswordServiceDescriptor(descriptor);
        Group[] groups = managerSubsystem.getGroups(options.primaryValue);
        input = new BufferedInputStream(new FileInputStream(options.secondaryValue));
        // template is null when no optional value was given.
        reader = new AccountReader(descriptor.getName(), template, service, groups, options.flag);
        importedCount = 0;
    }

    private void cleanup() {
        IOTools.close(input);
    }

    private void nextAccount() throws IOException {
        // The reader returns null at end of input, which is what eof tests.
        account = reader.read(input);
    }

    private boolean eof() {
        return account == null;
    }

    private void addAccount() throws ManagerException {
        managerSubsystem.addAccount(options.primaryValue, account);
        // The count rises only after addAccount returns without throwing.
        importedCount++;
        logAccountImported();
    }

    private AccountTemplate getTemplate(DomainDescriptor descriptor) throws Exception {
        // The template is looked up only when an optional value was supplied; otherwise the reader
        // gets null.
        return options.hasOptionalValue() ? findTemplate((AccountTemplateServiceDescriptor)descriptor.findServiceDescriptor(AccountTemplateServiceDescriptor.class)) : null;
    }

    /**
     * Linear search by exact name; with duplicate names the first one wins. A missing template
     * service and a name with no match both throw messages[2] formatted with the requested name.
     */
    private AccountTemplate findTemplate(AccountTemplateServiceDescriptor service) throws Exception {
        boolean stopAfterFirst = AbstractCommand.stopAfterFirst;
        if (service == null) {
            throw new Exception(String.format(messages[2], options.optionalValue));
        }
        for (AccountTemplate template : service.getTemplates()) {
            if (template.getName().equals(options.optionalValue)) {
                return template;
            }
            if (stopAfterFirst) {
                break;
            }
        }
        throw new Exception(String.format(messages[2], options.optionalValue));
    }

    private PasswordServiceDescriptor getPasswordServiceDescriptor(DomainDescriptor descriptor) throws ManagerException {
        PasswordServiceDescriptor service = (PasswordServiceDescriptor) descriptor.findServiceDescriptor(PasswordServiceDescriptor.class);
        // Falls back to a default-constructed descriptor so the reader is never handed null.
        return service != null ? service : new PasswordServiceDescriptor();
    }

    private void logOperationStarted() {
        System.out.println(messages[1]);
    }

    private void logAccountImported() {
        System.out.printf(messages[4], account.getLogin());
    }

    private void logOperationCompleted() {
        System.out.printf(messages[3], importedCount);
    }

    /**
     * Only a one-char input has its char XOR-ed with 0x16; longer inputs come back unchanged and
     * are then passed to decodeString.
     */
    private static char[] xorChars(String xorString) {
        char[] decoded = xorString.toCharArray();

        if(decoded.length == 1) {
            decoded[0] ^= 0x16;
        }
        return decoded;
    }

    // Decodes a string constant by XOR-ing each char with a repeating five-value key.
    private static String decodeString(char[] c) {
        // The key index is i % 5, so index 7 uses key 100 because 7 % 5 = 2; the array is changed
        // in place.
        for (int i = 0, xorStringLength = c.length; i < xorStringLength; i++) {
            char xor;
            switch (i % 5) {
                case 0: xor = 34;
                    break;
                case 1: xor = 65;
                    break;
                case 2: xor = 100;
                    break;
                case 3: xor = 50;
                    break;
                default: xor = 22;
            }
            c[i] = (char) (c[i] ^ xor);
        }
        return new String(c).intern();
    }
}
