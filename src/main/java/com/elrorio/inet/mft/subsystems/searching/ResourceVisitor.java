package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.FolderCreator;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryProcedure;

import java.util.Collection;
import java.util.logging.Level;

/**
 * Indexes the files of a group's resources, under the group's name in the domain's index.
 */
public class ResourceVisitor extends UnaryProcedure<Group> {

    private final String indexName;
    private final String prefix;
    private final FolderCreator settings;
    final SearchingService service;

    public ResourceVisitor(SearchingService service, String indexName, String prefix, FolderCreator settings) {
        this.service = service;
        Assert.notNull(indexName);
        this.indexName = indexName;
        Assert.notNull(prefix);
        this.prefix = prefix;
        Assert.notNull(settings);
        this.settings = settings;
    }

    @Override
    public void evaluate(Group group) {
        try {
            Collection<VirtualFile> files = SearchFiles.listFiles(SearchFiles.openGroup(group, settings));
            service.index.index(new FileLocator(indexName, prefix + group.getName()), files);
        } catch (Throwable e) {
            if (service.logger.isLoggable(Level.WARNING)) {
                service.logger.log(Level.WARNING, indexName + ": " + group.getName(), e);
            }
        }
    }
}
