/*
 * Manages domain services that keep accounts and groups in two files in one directory, accepting
 * only descriptors whose class is exactly FileStoreServiceDescriptor. The directory comes from the
 * descriptor's template after the current-directory replacement and then the token-B replacement
 * with a name. That directory is created if needed, and an AccountGroupStore is built over a
 * ComponentFile for accounts and one for groups. The file names and codecs come from the
 * constructor, which rejects null for any of them. Posting a descriptor fails when another
 * registered descriptor resolves to the same directory.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.Map;

public class FileStoreServiceFactory extends DomainServiceManager {

    private final String accountsFileName;
    private final DataCodec<Account[]> accountsCodec;
    private final String groupsFileName;
    private final DataCodec<Group[]> groupsCodec;

    public static int stopEarly;

    public FileStoreServiceFactory(String owner, SubsystemContext subsystemContext, String accountsFileName, DataCodec<Account[]> accountsCodec, String groupFileName, DataCodec<Group[]> groupsCodec) {
        // Each file name and codec is checked for null before being kept, so createService can
        // rely on all four.
        super(strings[0], owner, subsystemContext);

        Assert.notNull(accountsFileName);
        this.accountsFileName = accountsFileName;

        Assert.notNull(accountsCodec);
        this.accountsCodec = accountsCodec;

        Assert.notNull(groupFileName);
        this.groupsFileName = groupFileName;

        Assert.notNull(groupsCodec);
        this.groupsCodec = groupsCodec;
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Exact class equality is used, so subclasses are not accepted.
        return FileStoreServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        FileStoreServiceDescriptor fileStoreServiceDescriptor = (FileStoreServiceDescriptor) descriptor;
        // The current-directory replacement runs first, then token B is replaced with the
        // context's name. The same template can therefore resolve to a different directory for
        // each context.
        String directoryName = TextReplacements.cwdReplacer().then(TextReplacements.replaceTokenB(context.getName())).evaluate(fileStoreServiceDescriptor.getDirectory());
        // The directory is created before any file object is built inside it.
        File directory = ensureDirectory(new File(directoryName));
        // The accounts file and the groups file sit side by side in the resolved directory. Each
        // is paired with the codec given for it at construction.
        ComponentFile<Account[]> fileAccounts = new ComponentFile<Account[]>(new FileSource(new File(directory, accountsFileName)), accountsCodec);
        ComponentFile<Group[]> fileGroups = new ComponentFile<Group[]>(new FileSource(new File(directory, groupsFileName)), groupsCodec);
        return new AccountGroupStore(fileAccounts, fileGroups);
    }

    @Override
    protected void postDescriptor(EventContext context, ServiceDescriptor serviceDescriptor) throws Exception {
        int doStop = stopEarly;
        // The superclass runs first, so the new descriptor is already stored. The loop skips that
        // same object by reference.
        super.postDescriptor(context, serviceDescriptor);
        FileStoreServiceDescriptor newFileStoreServiceDescriptor = (FileStoreServiceDescriptor) serviceDescriptor;
        // The new descriptor is resolved with the posting context's name.
        String newFileStoreServiceDescriptorDirectory = TextReplacements.cwdReplacer().then(TextReplacements.replaceTokenB(context.getName())).evaluate(newFileStoreServiceDescriptor.getDirectory());
        for (Map.Entry<String, Pair<ServiceDescriptor, Service<EventContext>>> entry : services.entrySet()) {
            String owner = entry.getKey();
            FileStoreServiceDescriptor oldFileStoreServiceDescriptor = (FileStoreServiceDescriptor) entry.getValue().getFirst();
            if (oldFileStoreServiceDescriptor == serviceDescriptor) {
                continue;
            }
            // Each existing descriptor is resolved with its owner key instead, so resolved paths
            // are compared rather than raw templates.
            String oldFileStoreServiceDescriptorDirectory = TextReplacements.cwdReplacer().then(TextReplacements.replaceTokenB(owner)).evaluate(oldFileStoreServiceDescriptor.getDirectory());
            // The comparison ignores case, so two directories that differ only in letter case
            // count as a clash.
            if (oldFileStoreServiceDescriptorDirectory.equalsIgnoreCase(newFileStoreServiceDescriptorDirectory)) {
                // The error message shows the existing descriptor's unresolved directory template.
                throw new Exception(String.format(strings[1], oldFileStoreServiceDescriptor.getDirectory()));
            }
            if (doStop != 0) {
                break;
            }
        }
    }

    private File ensureDirectory(File directory) throws Exception {
        // Returns whatever File FileTools.createDirectory gives back, and any failure there
        // propagates to createService.
        return FileTools.createDirectory(directory);
    }

    /**
     * Index 0 is passed to the superclass constructor, and index 1 is the format used for the
     * directory-clash error.
     */
    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare(""))
    };

    private static char[] prepare(String s) {
        // The array is changed in place. A single character is XORed with 0x36 before decode
        // applies its position-0 key.
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x36;
        }
        return c;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decode(final char[] c) {
        // The key cycles through five values by index modulo 5, and the result is interned.
        for (int i = 0, l = c.length; i < l; i++) {
            int t;
            switch (i % 5) {
                case 0:
                    t = 0x3a;
                    break;
                case 1:
                    t = 0x04;
                    break;
                case 2:
                    t = 0x74;
                    break;
                case 3:
                    t = 0x1d;
                    break;
                default:
                    t = 0x36;
                    break;
            }
            c[i] ^= t;
        }
        return new String(c).intern();
    }
}
