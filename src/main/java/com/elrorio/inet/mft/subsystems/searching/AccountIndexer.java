/*
 * Indexes one account's files. evaluate opens the account's resource descriptors through the
 * FolderCreator settings and lists the files they contain. It stores that collection in the shared
 * service index under a key made of this indexer's index name and the account login. Progress is
 * logged at FINE and failures at WARNING, and every Throwable is caught inside evaluate, so an
 * account that fails to index never throws to the caller.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.FolderCreator;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryProcedure;

import java.util.Collection;
import java.util.logging.Level;

public class AccountIndexer extends UnaryProcedure<Account> {

    private final String indexName;
    private final FolderCreator settings;
    /**
     * Package-private; evaluate and the log helpers read service.index and service.logger through
     * it.
     */
    final SearchingService service;

    public AccountIndexer(SearchingService service, String indexName, FolderCreator settings) {
        this.service = service;
        // Only indexName and settings are checked for null; service is stored unchecked.
        Assert.notNull(indexName);
        this.indexName = indexName;
        Assert.notNull(settings);
        this.settings = settings;
    }

    @Override
    public void evaluate(Account account) {
        logAccountStart(account.getLogin());
        try {
            VirtualFileDescriptor[] descriptors = account.getResources();
            // An account with no resources is logged and skipped, and the index is not called for
            // its key.
            if (descriptors.length == 0) {
                logNoResources(account.getLogin());
                return;
            }
            Collection files = SearchFiles.listFiles(SearchFiles.openDescriptors(descriptors, settings));
            // The key pairs index name and login, e.g. index "docs" and login "bob" give
            // ResourceKey("docs", "bob").
            service.index.index(new ResourceKey(indexName, account.getLogin()), files);
            logAccountDone(account.getLogin());
        } catch (Throwable e) {
            logAccountError(e, account.getLogin());
        }
    }

    /**
     * Each log helper checks isLoggable first, so String.format only runs when the message will be
     * written; every message gets login, then indexName.
     */
    private void logAccountStart(String login) {
        if (service.logger.isLoggable(Level.FINE)) {
            String message = String.format(messages[2], login, indexName);
            service.logger.log(Level.FINE, message);
        }
    }

    private void logAccountDone(String login) {
        if (service.logger.isLoggable(Level.FINE)) {
            String message = String.format(messages[1], login, indexName);
            service.logger.log(Level.FINE, message);
        }
    }

    private void logNoResources(String login) {
        if (service.logger.isLoggable(Level.FINE)) {
            String message = String.format(messages[3], login, indexName);
            service.logger.log(Level.FINE, message);
        }
    }

    private void logAccountError(Throwable e, String login) {
        if (service.logger.isLoggable(Level.WARNING)) {
            String message = String.format(messages[0], login, indexName);
            service.logger.log(Level.WARNING, message, e);
        }
    }

    /**
     * Built once at class initialisation: index 0 is the error text, 1 done, 2 start, 3 no
     * resources.
     */
    private static final String[] messages = new String[]{decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),decodeString(toMaskedChars("")),
            decodeString(toMaskedChars(""))};

    /**
     * Only a one-character text is XORed with the fixed mask; any other length comes back
     * unchanged.
     */
    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five key chars picked by index % 5, so the key repeats
     * every five positions, then interns the result.
     */
    private static String decodeString(char[] chars) {
        int index = 0;
        for (int length = chars.length; index < length; index++) {
            chars[index] ^= index % 5 == 0 ? ',' : index % 5 == 1 ? '\\' : index % 5 == 2 ? ',' : index % 5 == 3 ? 'e' : 'w';
        }
        return new String(chars).intern();
    }
}
