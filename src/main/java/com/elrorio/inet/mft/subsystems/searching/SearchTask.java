/*
 * For one file or directory of an account, picks the virtual file system that holds it, either the
 * account's own resources or its group's files. It builds the SearchVisitor that matches that
 * choice, collects the files, and passes visitor and files to remove on the service's index. The
 * steps must run in order: resolveTarget sets job and root, collectFiles reads root to set files,
 * and remove reads job and files. Any failure is logged at WARNING with the path, login and
 * context name and is not rethrown.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.GroupLookupRequest;
import com.elrorio.inet.mft.subsystems.FolderCreator;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.InvalidDirectoryException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;

import java.util.Collection;
import java.util.logging.Level;

public class SearchTask implements Runnable {

    private final EventContext context;
    private final Account account;
    private final VirtualFile file;
    private final FolderCreator subsystem;
    /**
     * These three fields are filled during run. They stay null until resolveTarget and
     * collectFiles have run, so remove must come after both.
     */
    private SearchVisitor job;
    private VirtualFileSystem root;
    private Collection<VirtualFile> files;

    final SearchingService service;

    /**
     * Every argument except service is checked for null.
     */
    public SearchTask(SearchingService service, EventContext context, Account account, VirtualFile file, FolderCreator subsystem) {
        this.service = service;
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(subsystem);
        this.subsystem = subsystem;
    }

    @Override
    public void run() {
        logStart();
        try {
            resolveTarget();
            collectFiles();
            service.index.remove(job, files);
        } catch (Throwable failure) {
            logFailure(failure);
        }
    }

    /**
     * When both systems open, the path is resolved in each and the longer resolved path wins; a
     * path that fails to resolve gives an empty string. For example, a resolved resources path
     * "/a/b" (4 characters) against a failed group path (0) picks resources. When only one system
     * opens, that system is used, and when neither opens the method throws.
     */
    private void resolveTarget() throws Exception {
        boolean tests = SearchingService.testMode;
        VirtualFileSystem resources = loadResources();
        VirtualFileSystem group = loadGroupResources();
        if (resources == null || group == null) {
            // Do nothing
        } else {
            String path = VirtualPathTools.normalize(file.getPath());
            String resourcePath = extractText(path, resources);
            String groupPath = extractText(path, group);
            // The comparison is strict, so when both lengths are equal the group side is chosen.
            boolean firstOption = resourcePath.length() > groupPath.length();
            // A ResourceKey is keyed by context name and login, while a FileLocator is keyed by
            // context name and group name.
            job = firstOption ? new ResourceKey(context.getName(), account.getLogin()) : new FileLocator(context.getName(), account.getGroupName());
            root = firstOption ? resources : group;
            if (!tests) {
                return;
            }
        }
        if (resources != null) {
            job = new ResourceKey(context.getName(), account.getLogin());
            root = resources;
            if (!tests) {
                return;
            }
        }
        if (group != null) {
            job = new FileLocator(context.getName(), account.getGroupName());
            root = group;
            if (!tests) {
                return;
            }
        }
        // Reached when neither system could be opened.
        throw new Exception(messages[0]);
    }

    private VirtualFileSystem loadResources() throws Exception {
        VirtualFileDescriptor[] resources = account.getResources();
        // An account with no descriptors gets null instead of an empty opened system.
        return resources.length != 0 ? SearchFiles.openDescriptors(resources, subsystem) : null;
    }

    private VirtualFileSystem loadGroupResources() throws Exception {
        // With no group name the result is null; otherwise the group is looked up through the
        // context and opened.
        return account.getGroupName() == null ? null : SearchFiles.openGroup(context.post(new GroupLookupRequest(account.getGroupName())).getGroup(), subsystem);
    }

    private String extractText(String path, VirtualFileSystem resources) {
        try {
            // An InvalidDirectoryException, thrown when the path cannot be resolved in this
            // system, is mapped to an empty string. That loses to any non-empty path resolved in
            // the other system.
            return resources.resolve(path).getPath();
        } catch (InvalidDirectoryException ignored) {
            return "";
        }
    }

    private void collectFiles() throws Exception {
        // For a directory, the whole chosen root is walked, not only the subtree under file. For a
        // single file, the list holds just that file.
        files = file.isDirectory() ? SearchFiles.listFiles(root) : CollectionTools.list(file);
    }

    private void logStart() {
        if (service.logger.isLoggable(Level.FINE)) {
            // The template arguments are path, login and context name, in that order, matching the
            // failure message.
            String logMessage = String.format(messages[1], file.getPath(), account.getLogin(), context.getName());
            service.logger.log(Level.FINE, logMessage);
        }
    }

    private void logFailure(Throwable failure) {
        if (service.logger.isLoggable(Level.WARNING)) {
            String logMessage = String.format(messages[2], file.getPath(), account.getLogin(), context.getName());
            service.logger.log(Level.WARNING, logMessage, failure);
        }
    }

    /**
     * Entry 0 is the no-system message, 1 is the start template and 2 is the failure template.
     */
    private static final String[] messages = new String[]{xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    /**
     * Returns a copy of the characters; a one-character string has that character XORed with 0x5d
     * first.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table
    private static String xorDecode(char[] chars) {
        // Changes the array in place, using keys 119, 75, 80, 54 and 93 by position modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
