/*
 * Turns delimited text lines from a stream into Account objects, one account per call to read.
 * Each line is split with StringTools.splitQuoted into name, hostname, password and root
 * directory, plus optional email, group and company. The password must pass the password service
 * checks, and any named group must be in the groups array, before an account is built. With a
 * template, the account comes from the template; otherwise it gets one local root directory. A bad
 * line is printed and skipped in debug mode unless AbstractCommand.stopAfterFirst is set;
 * otherwise it becomes an IOException.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Company;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PgpEncryption;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.primitive.LineCodec;

import java.io.IOException;
import java.io.InputStream;

public class AccountReader implements DataReader<Account> {
    /**
     * Character i of each constant is XORed with XOR_KEYS[i % 5]. Static fields initialise in
     * textual order, so this array must stay above every field that calls xorDecode, or decoding
     * would hit a null array.
     */
    private static final int[] XOR_KEYS = {0x59, 0x70, 0x0E, 0x46, 0x4A};

    /**
     * Record separator handed to LineCodec.readValue; each value it reads is one account line.
     */
    private static final String lineDelimiter = xorDecode(toXorChars(""));
    private static final char QUOTE = '"';
    private static final String EMPTY = "";

    /**
     * Used only on the template path, after TextReplacements.replaceTokensBC substitutes the
     * hostname into it.
     */
    private final String baseDirectory;
    /**
     * When non-null, the template builds every account, and the name and root directory fields of
     * the line are ignored.
     */
    private final AccountTemplate template;
    private final PasswordServiceDescriptor passwordService;
    /**
     * Known groups; a line naming a group that is not here is rejected before any account is
     * created.
     */
    private final Group[] groups;
    private final boolean debug;

    public AccountReader(String baseDirectory,
                         AccountTemplate template,
                         PasswordServiceDescriptor passwordService,
                         Group[] groups,
                         boolean debug) {
        this.baseDirectory = baseDirectory;
        this.template = template;
        this.passwordService = passwordService;
        this.groups = groups;
        this.debug = debug;
    }

    @Override
    public Account read(InputStream in) throws IOException {
        while (true) {
            String line = LineCodec.readValue(lineDelimiter, in);
            if (isEndOfInput(line)) {
                return null;
            }
            try {
                String[] parts = StringTools.splitQuoted(line, EMPTY, QUOTE, QUOTE, true);
                String name = parts[0].trim();
                String hostname = parts[1].trim();
                // Unlike the other fields, the password is not trimmed, so leading and trailing
                // spaces stay part of it.
                String password = parts[2];
                String rootDirectory = parts[3].trim();
                // A line with exactly four fields leaves email, group and company null. A line
                // with fewer than four throws ArrayIndexOutOfBoundsException, which the catch
                // below handles like any other bad line.
                String emailAddress = parts.length > 4 ? parts[4].trim() : null;
                String group = parts.length > 5 ? parts[5].trim() : null;
                String company = parts.length > 6 ? parts[6].trim() : null;
                // Both checks run before createAccount, so a weak password or an unknown group
                // never produces a partly built account.
                validatePassword(password.toCharArray());
                validateGroupIfPresent(group);
                Account account = createAccount(name, hostname, password, rootDirectory);
                applyOptionalFields(account, emailAddress, group, company);
                return account;
            } catch (Exception e) {
                handleReadError(e, line);
            }
        }
    }

    private boolean isEndOfInput(String line) {
        return line == null;
    }

    /**
     * Runs the five password service checks in order; the first one that fails throws
     * BadPasswordException, which read treats as a bad line.
     */
    private void validatePassword(char[] pass)
            throws PasswordServiceDescriptor.BadPasswordException {
        passwordService.assertLengthValid(pass);
        passwordService.assertUppercaseIncluded(pass);
        passwordService.assertLowercaseIncluded(pass);
        passwordService.assertNumericIncluded(pass);
        passwordService.assertNonAlphaNumericIncluded(pass);
    }

    private void validateGroupIfPresent(String group)
            throws GroupNotFoundException, ManagerException {
        // A group that StringTools.isValidString rejects, including null, means no group and skips
        // the lookup.
        if (StringTools.isValidString(group)) {
            ensureGroupExists(group);
        }
    }

    /**
     * Compares names with exact, case-sensitive equality and returns on the first match. Otherwise
     * it throws GroupNotFoundException with labels[1] formatted with the name, so an empty groups
     * array rejects every group.
     */
    private void ensureGroupExists(String groupName) throws GroupNotFoundException {
        boolean stopAfterFirst = AbstractCommand.stopAfterFirst;
        for (Group g : groups) {
            if (g.getName().equals(groupName)) {
                return;
            }
            if (stopAfterFirst) {
                break;
            }
        }
        throw new GroupNotFoundException(String.format(labels[1], groupName));
    }

    private Account createAccount(String name, String hostname, String password, String rootDirectory) {
        // The template receives only the hostname, the password and the base directory with
        // hostname tokens replaced.
        if (template != null) {
            return template.createAccount(hostname, password, TextReplacements.replaceTokensBC(baseDirectory, hostname));
        } else {
            VirtualFileDescriptor[] rootDirs = buildRootDescriptors(rootDirectory);
            // Without a template, the password is stored as a char array and the account gets
            // exactly one root descriptor.
            return new Account(name, hostname, password.toCharArray(), rootDirs, null);
        }
    }

    private void applyOptionalFields(Account account,
                                     String emailAddress,
                                     String group,
                                     String company) {
        // Each optional value is set only when StringTools.isValidString accepts it, so null
        // values leave the account unchanged.
        if (StringTools.isValidString(emailAddress)) {
            account.setEmailAddress(emailAddress);
        }
        if (StringTools.isValidString(group)) {
            account.addGroup(group);
        }
        if (StringTools.isValidString(company)) {
            account.setCompany(new Company(company));
        }
        // These two permissions are switched on for every account read, whatever the line
        // contains.
        account.setEmailFileTransferAllowed(true);
        account.setPasswordChangingAllowed(true);
    }

    private VirtualFileDescriptor[] buildRootDescriptors(String rootDirectory) {
        // One local descriptor over rootDirectory, with default AccessPermissions and
        // PgpEncryption backed by a new PgpFileKeyProvider.
        VirtualFileDescriptor file = new VirtualLocalFileDescriptor(
                "",
                new AccessPermissions(),
                rootDirectory,
                true,
                new PgpEncryption(new PgpFileKeyProvider(), false));
        return new VirtualFileDescriptor[]{file};
    }

    private void handleReadError(Exception e, String line) throws IOException {
        // In debug mode it prints labels[0] formatted with the failed line, plus the stack trace,
        // then returns so read moves on to the next line. If AbstractCommand.stopAfterFirst is
        // set, or debug is off, the error is wrapped by IOTools.ioException and thrown, ending the
        // read.
        if (debug) {
            System.out.printf(labels[0], line);
            e.printStackTrace(System.out);
            if (!AbstractCommand.stopAfterFirst) {
                return;
            }
        }
        throw IOTools.ioException(e);
    }

    private static char[] toXorChars(String encoded) {
        // toCharArray gives a fresh array, so xorDecode can change it in place without touching
        // the literal. A one-character literal is XORed with 0x4a here, before xorDecode applies
        // key 0.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Decodes the class's obfuscated string constants.
    private static String xorDecode(char[] chars) {
        // Works in place; for example, the sixth character reuses XOR_KEYS[0]. The result is
        // interned, so equal decoded constants share one String.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= XOR_KEYS[i % 5];
        }
        return new String(chars).intern();
    }

    /**
     * labels[0] is the debug format for a failed line and labels[1] the unknown-group message;
     * each is formatted with one argument.
     */
    private static final String[] labels = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };
}
