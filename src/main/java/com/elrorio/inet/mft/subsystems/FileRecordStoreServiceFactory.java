/*
 * Builds an AccountGroupService for each domain whose descriptor is exactly a
 * FileRecordStoreServiceDescriptor, rooted at that descriptor's expanded directory. createService
 * expands the configured directory with cwdReplacer and then replaceTokenB on the context name,
 * creates the directory, and hands it to the service together with the record and group file names
 * and codecs. postDescriptor rejects a new descriptor whose expanded directory equals, ignoring
 * case, that of another descriptor held in services. No default descriptor is supplied.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.FileRecordStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.Map;

public class FileRecordStoreServiceFactory extends DomainServiceManager {

    private final String recordFileName;
    private final DataCodec<Account> accountCodec;
    private final String groupFileName;
    private final DataCodec<Group> groupCodec;

    public FileRecordStoreServiceFactory(
            String domainName,
            SubsystemContext dataFileProvider,
            String recordFileName,
            DataCodec<Account> accountCodec,
            String groupFileName,
            DataCodec<Group> groupCodec
    ) {
        // The name passed up comes from the messages table; the domain name and provider pass
        // straight through.
        super(messages[1], domainName, dataFileProvider);

        Assert.notNull(recordFileName);
        this.recordFileName = recordFileName;

        Assert.notNull(accountCodec);
        this.accountCodec = accountCodec;

        Assert.notNull(groupFileName);
        this.groupFileName = groupFileName;

        Assert.notNull(groupCodec);
        this.groupCodec = groupCodec;
    }

    protected Service<EventContext> createService(
            ServiceDescriptor serviceDescriptor,
            EventContext context
    ) throws Exception {

        FileRecordStoreServiceDescriptor fileRecordStoreServiceDescriptor = (FileRecordStoreServiceDescriptor) serviceDescriptor;

        String directory =
            TextReplacements.<String>cwdReplacer()
                .then(TextReplacements.replaceTokenB(context.getName()))
                .evaluate(fileRecordStoreServiceDescriptor.getDirectory());

        File workingDirectory =
                this.createDirectory(new File(directory));

        return new AccountGroupService(
                workingDirectory,
                this.recordFileName,
                this.accountCodec,
                this.groupFileName,
                this.groupCodec
        );
    }

    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        // The match is on the exact class, so a subclass of FileRecordStoreServiceDescriptor is
        // not supported.
        return FileRecordStoreServiceDescriptor.class == serviceDescriptor.getClass();
    }

    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    protected void postDescriptor(
            EventContext context,
            ServiceDescriptor newDescriptor
    ) throws Exception {

        // The superclass step runs first; the directory conflict check below runs after it.
        super.postDescriptor(context, newDescriptor);

        FileRecordStoreServiceDescriptor targetDescriptor = (FileRecordStoreServiceDescriptor) newDescriptor;
        String targetDirectory =
            TextReplacements.<String>cwdReplacer()
                .then(TextReplacements.replaceTokenB(context.getName()))
                .evaluate(targetDescriptor.getDirectory());


        String key;
        FileRecordStoreServiceDescriptor assignedDescriptor;
        // services is inherited. Each entry is read as a String key and a Pair whose first element
        // is the descriptor, and the casts throw ClassCastException on anything else.
        for (final Map.Entry entry: this.services.entrySet()) {
            key                 = (String) entry.getKey();
            assignedDescriptor  = (FileRecordStoreServiceDescriptor) ((Pair) entry.getValue()).getFirst();

            // Compared by identity, so only the very same descriptor object is skipped; an equal
            // but distinct one is still checked.
            if (assignedDescriptor == newDescriptor)
                continue;

            String assignedDirectory =
                TextReplacements.<String>cwdReplacer()
                    .then(TextReplacements.replaceTokenB(key))
                    .evaluate(assignedDescriptor.getDirectory());

            // Case is ignored, so C:\Data and c:\data conflict. The error message shows the held
            // descriptor's unexpanded directory.
            if (assignedDirectory.equalsIgnoreCase(targetDirectory))
                throw new Exception(String.format(messages[0], assignedDescriptor.getDirectory()));

            if (AccountGroupService.guardCount != 0)
                break;
        }
    }

    private File createDirectory(File directory)
            throws Exception {

        return FileTools.createDirectory(directory);
    }

    private static final String[] messages = new String[]{
            decode(chars("")),
            decode(chars(""))
    };

    private static char[] chars(String text) {
        char[] cs = text.toCharArray();
        if (cs.length == 1) {
            // A one-character input is XORed with a fixed value first; longer inputs pass
            // unchanged.
            cs[0] ^= 0x73;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        // Each char is XORed with one of five fixed keys picked by index modulo 5, and the result
        // is interned.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 115;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
