/*
 * Builds a composite virtual file system for a login from an account's own resource descriptors
 * plus those of its groups. Each descriptor is tagged with its group name, or null for the
 * account's own, then sorted by access permissions, de-duplicated and resolved to a virtual file
 * one at a time. A descriptor that fails to resolve is logged and dropped rather than stopping the
 * build. When prioritizeFirst is set, the first file with a root path is moved to the front, and
 * having none is an error. The static DomainServiceManager.firstOnly switch cuts each loop down to
 * its first pass.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.CompositeFileSystem;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.EventContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceCollector implements FolderCreator {

	private final EventContext context;
	private final boolean prioritizeFirst;
    private final Logger logger;

    /**
     * The context is required and checked here. The logger name comes from a decoded string
     * constant.
     */
    public ResourceCollector(EventContext ctx, boolean prioritizeFirst) {
		Assert.notNull(ctx);
		this.context = ctx;
		this.prioritizeFirst = prioritizeFirst;
        this.logger = Logger.getLogger(strings[1]);
    }

	/**
	 * Defaults prioritizeFirst to true, so a root entry must exist for folder creation to succeed.
	 */
	public ResourceCollector(EventContext ctx) {
	    this(ctx, true);
    }

	public VirtualFileSystem createFolder(Account account, String domainPrefix, Collection<Group> selectedGroups) throws SubsystemException4 {
        return createFolderFromFiles(account.getResources(), selectedGroups, account.getLogin(), domainPrefix);
    }

    /**
     * Any Throwable from gathering, resolving or reordering, including the missing-root exception,
     * is rethrown wrapped in SubsystemException4.
     */
    public VirtualFileSystem createFolderFromFiles(VirtualFileDescriptor[] fileDescriptors, Collection<Group> selectedGroups, String login, String domain5Prefix) throws SubsystemException4 {
        try {
            Collection<FileDescriptorEntry> descriptors = gatherDescriptors(fileDescriptors, selectedGroups);
            VirtualFileResolver resolver = new VirtualFileResolver(context, login, domain5Prefix);
            Collection<VirtualFile> virtualFiles = convertDescriptors(descriptors, resolver);
            return new CompositeFileSystem(virtualFiles);
        } catch (Throwable e) {
            throw new SubsystemException4(e);
        }
    }

    private Collection<FileDescriptorEntry> gatherDescriptors(final VirtualFileDescriptor[] descriptors, Collection<Group> groups) {
        boolean singleStep = DomainServiceManager.firstOnly;
		// The account's own descriptors come first, mapped with a null group name. Group resources
		// follow in the order the groups are iterated.
		Iterator<FileDescriptorEntry> it = TransformIterator.iterator(descriptors, new FileDescriptorMapper(null));
        List<FileDescriptorEntry> entries = Algorithms.copy(it);
        for (Group grp : groups) {
            FileDescriptorMapper mapper = new FileDescriptorMapper(grp.getName());
            entries.addAll(Algorithms.copy(TransformIterator.iterator(grp.getResources(), mapper)));
            // With firstOnly set, only the first group's resources are added.
            if (singleStep) {
                break;
            }
        }
        Collections.sort(entries, new AccessPermissionsComparator());
        // The sort is stable, and LinkedHashSet keeps the first of any equal entries in sorted
        // order, so a duplicate stays at its earliest position.
        return new LinkedHashSet<FileDescriptorEntry>(entries);
	}

    private Collection<VirtualFile> convertDescriptors(Collection<FileDescriptorEntry> descriptors, VirtualFileResolver resolver) throws Exception {
        boolean singleStep = DomainServiceManager.firstOnly;
        List<VirtualFile> virtualFiles = CollectionTools.newLinkedList();
        for (FileDescriptorEntry descriptor : descriptors) {
            convertAndAdd(descriptor, resolver, virtualFiles);
            // With firstOnly set, only the first sorted entry is converted, so the result holds at
            // most one file.
            if (singleStep) {
                break;
            }
        }
        if (prioritizeFirst) {
            moveDefaultToFront(virtualFiles);
        }
        return virtualFiles;
    }

    private void convertAndAdd(FileDescriptorEntry descriptor, VirtualFileResolver resolver, List<VirtualFile> result) {
        try {
            result.add(resolver.toVirtualFile(descriptor));
        } catch (Exception e) {
            logError(e);
        }
    }

    // Moves the first root entry to the head of the list; fails when there is none.
    private void moveDefaultToFront(List<VirtualFile> result) throws Exception {
        // With firstOnly set, only index 0 is checked. A list whose only root entry is at index 1
        // therefore throws even though it contains a root.
        boolean singleStep = DomainServiceManager.firstOnly;
        for (int i = 0; i < result.size(); i++) {
            VirtualFile file = result.get(i);
            if (VirtualPathTools.isRoot(file.getPath())) {
                result.remove(i);
                result.add(0, file);
                return;
            }
            if (singleStep) {
                break;
            }
        }
        throw new Exception(strings[0]);
    }

    private void logError(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[2], e);
        }
    }

    private static final String[] strings = {
        /* [0] */ decodeString(decodeChars("")),
        /* [1] */ decodeString(decodeChars("")),
        /* [2] */ decodeString(decodeChars(""))
    };

    /**
     * A one-character input gets one extra XOR here before the positional XOR in decodeString.
     */
    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 23;
        return c;
    }
    private static String decodeString(char[] c) {
        for (int i = 0, l = c.length; i < l; i++) {
            c[i] ^= i%5 == 0 ? 33 : i%5 == 1 ? 28 : i%5 == 2 ? 71 : i%5 == 3 ? 71 : 23;
        }
        return new String(c).intern();
    }

}
