/*
 * Works on the accounts of one domain in one of three modes chosen from the parsed options. It can
 * list accounts, optionally limited to enabled or disabled ones. It can report the accounts
 * matching a given name, or set the enabled state on matching accounts. Each mode is a
 * UsersCommand with a different account predicate and update setting. process fetches the domain's
 * accounts, filters them through that predicate, and then either updates and saves each account or
 * prints its login and enabled state.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.MutuallyExclusiveOption;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.functor.UnaryPredicate;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Iterator;

public class UsersCommand extends AbstractCommand {

    private static final Option domainOption = new PairOption(
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            false, Integer.MAX_VALUE);
    private static final Option listOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
    private static final Option accountOption = new PairOption(
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            false, Integer.MAX_VALUE);
    private static final String disabledValue = decodeString(xorChars(""));
    private static final String enabledValue = decodeString(xorChars(""));
    /**
     * Combines the enabled and disabled values into one option, and its value is compared against
     * the two constants.
     */
    private static final Option stateOption = new MutuallyExclusiveOption(new String[]{enabledValue, disabledValue}, false, Integer.MAX_VALUE);
    private static final Option helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);
    /**
     * A single static CommandLine: main fills it, and the factory methods read from it afterwards.
     */
    private final static CommandLine commandLine = new CommandLine(new Option[]{
            domainOption,
            listOption,
            accountOption,
            stateOption,
            helpOption
    });

    private final String domainName;
    /**
     * The predicate that decides which of the domain's accounts process handles.
     */
    private final UnaryPredicate<Account> accountFilter;
    private final boolean updateAccounts;
    /**
     * Boxed so the non-updating modes can pass null. The static factories pass a non-null value
     * whenever updateAccounts is true.
     */
    private final Boolean enabled;

    private static final String[] messages = new String[]{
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
    };

    /**
     * A normal run exits with status 0. Help without the stopAfterFirst flag, and every caught
     * exception, fall through to exit status 1.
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
            System.out.println(messages[15] + e.getMessage());
        }
        System.exit(1);
    }

    private static void printUsage() {
        System.out.println(messages[7]);
        System.out.println();
        // messages[10] is the format, and the CommandLine object is its argument, so the
        // CommandLine's string form is inserted.
        System.out.printf(messages[10], commandLine);
        System.out.println(messages[6]);
        System.out.println();
        System.out.println(messages[3]);
        System.out.println(messages[9]);
        System.out.println(messages[8]);
        System.out.println(messages[5]);
        System.out.println(messages[4]);
        System.out.println(messages[2]);
    }

    /**
     * The list option wins over everything else. An account without a state selects the check
     * mode, and any other combination becomes the update action.
     */
    private static UsersCommand createCommand() throws IOException, ManagerException {
        String domainValue = getStringValue(commandLine, domainOption, messages[11]);
        if (commandLine.isSet(listOption)) {
            return createListCommand(domainValue);
        } else if (commandLine.isSet(accountOption) && !commandLine.isSet(stateOption)) {
            return createCheckUserStateCommand(domainValue);
        } else {
            return createActionCommand(domainValue);
        }
    }

    private static UsersCommand createListCommand(String domainValue) throws IOException, ManagerException {
        // Starts by accepting every account and narrows only for a recognised state value. Any
        // other value keeps the accept-all predicate.
        UnaryPredicate<Account> pred = new UnaryPredicate.True<>();
        if (commandLine.isSet(stateOption)) {
            String option = commandLine.getOptionValue(stateOption);
            if (enabledValue.equals(option)) {
                pred = new EnabledAccountPredicate();
            } else if (disabledValue.equals(option)) {
                pred = new DisabledAccountPredicate();
            }
        }
        // false and null: listing never modifies accounts.
        return new UsersCommand(getConfigurationFile(), domainValue, pred, false, null);
    }

    private static UsersCommand createCheckUserStateCommand(String domainValue) throws IOException, ManagerException {
        String account = commandLine.getOptionValue(accountOption);
        // Reports the accounts the UsernameMatchPredicate accepts for the given name, without
        // changing them.
        UnaryPredicate<Account> pred = new UsernameMatchPredicate(account);
        return new UsersCommand(getConfigurationFile(), domainValue, pred, false, null);
    }

    private static UsersCommand createActionCommand(String domainValue) throws IOException, ManagerException {
        boolean stopAfterFirst = AbstractCommand.stopAfterFirst;
        UnaryPredicate<Account> pred;
        String account = commandLine.getOptionValue(accountOption);
        if (account != null) {
            pred = new UsernameEqualsPredicate(account);
            if (stopAfterFirst) {
                pred = new UnaryPredicate.True<>();
            }
        } else {
            pred = new UnaryPredicate.True<>();
        }

        String option = "";
        // Keeps asking through getStringValue until the answer is one of the two state values. The
        // prompt names the account when one was given, otherwise it only offers the two choices.
        while (!option.equals(enabledValue) && !option.equals(disabledValue)) {
            String message = account != null ?
                    String.format(messages[12], account, enabledValue, disabledValue) :
                    String.format(messages[13], enabledValue, disabledValue);
            option = getStringValue(commandLine, stateOption, message);
            if (stopAfterFirst) {
                break;
            }
        }
        // The last argument becomes true only for the enabled value. Any other answer disables the
        // matching accounts.
        return new UsersCommand(getConfigurationFile(), domainValue, pred, true, enabledValue.equals(option));
    }

    public UsersCommand(
            String configFile,
            String domainName,
            UnaryPredicate<Account> accountFilter,
            boolean updateAccounts,
            Boolean enabled
    ) throws ManagerException {
        super(configFile);
        this.domainName = domainName;
        this.accountFilter = accountFilter;
        this.updateAccounts = updateAccounts;
        this.enabled = enabled;
    }

    /**
     * Checks the domain first, so an unknown domain fails before any account is fetched or
     * changed.
     */
    @Override
    protected void process() throws Exception {
        boolean stopAfterFirst = AbstractCommand.stopAfterFirst;
        assertValidDomain(domainName);

        // Wraps an iterator over the fetched account array in accountFilter, so the loop works on
        // the accounts the filter selects.
        Iterator<Account> accountIterator =
                FilterIterator.adapt(
                        Arrays.asList(managerSubsystem.getAccounts(domainName)).iterator(),
                        accountFilter);

        PrintStream out = System.out;
        // Prints a header with the domain name before any account output, even when no account
        // matches.
        out.printf(messages[14], domainName);
        // In update mode each account is changed and saved. Otherwise only its login and state are
        // printed.
        while (accountIterator.hasNext()) {
            Account account = accountIterator.next();
            if (updateAccounts) {
                updateAccount(account, out);
                if (stopAfterFirst) {
                    printAccountInfo(account, out);
                }
            } else {
                printAccountInfo(account, out);
            }
            // When AbstractCommand.stopAfterFirst is set, the loop ends after the first account it
            // handles.
            if (stopAfterFirst) {
                break;
            }
        }
    }

    private void updateAccount(Account account, PrintStream out) throws ManagerException {
        // Sets the flag on the fetched Account object, and setAccount then sends it back so the
        // change applies to the domain.
        account.setEnabled(enabled);
        managerSubsystem.setAccount(domainName, account);
        out.printf(messages[0], account.getLogin());
    }

    private void printAccountInfo(Account account, PrintStream out) {
        // Prints the login and the current enabled state through the messages[1] format.
        out.printf(messages[1], account.getLogin(), account.isEnabled());
    }

    /**
     * The descriptor is discarded, and the call is made for its checks before the accounts are
     * read.
     */
    private void assertValidDomain(String domainName) throws Exception {
        getDomainDescriptor(domainName);
    }


    /**
     * A one-character input is XORed with 0x4a before the positional keys are applied.
     */
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decodeString(char[] chars) {
        // Index 4 uses key 74, and index 9 gives 9 % 5 = 4, so it uses 74 as well.
        for (int i = 0, l = chars.length; l > i; i++) {
            chars[i] ^= i % 5 == 0 ? 35 :
                    i % 5 == 1 ? 80 :
                            i % 5 == 2 ? 67 :
                                    i % 5 == 3 ? 51 : 74;
        }
        return new String(chars).intern();
    }
}
