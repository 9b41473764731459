package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records the groups that may reach a file in the search index of the file's owner, as a tag change
 * records its tags.
 */
public class AclUpdateTask {

    private final EventContext context;
    private final SessionContext session;
    private final VirtualFile file;
    private final Set<String> groupNames;
    private final SearchingService searchingService;
    private final Logger logger;

    public AclUpdateTask(EventContext context, SessionContext session, VirtualFile file, Set<String> groupNames, SearchingService searchingService) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(groupNames);
        this.groupNames = groupNames;
        Assert.notNull(searchingService);
        this.searchingService = searchingService;
        logger = Logger.getLogger(AclUpdateTask.class.getName());
    }

    public void schedule() {
        try {
            searchingService.updateIndex(context.getName(), session.account, file, groupNames);
        } catch (Throwable t) {
            logger.log(Level.WARNING, file.getPath(), t);
        }
    }
}
