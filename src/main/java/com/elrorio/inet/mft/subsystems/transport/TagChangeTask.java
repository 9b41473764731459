/*
 * Updates the search index with a file's new tag set and reports the outcome as a TagChangedEvent.
 * execute runs prepare, reindexTags and fireSuccess in order. If any of these throws, the
 * Throwable is logged at WARNING and a failure event with the same data is fired instead; finish
 * runs in every case. The account and the addresses for the event come from the session.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.events.TagChangedEvent;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TagChangeTask {

    private final EventContext context;
    private final SessionContext session;
    private final VirtualFile file;
    private final Set<String> tags;
    private final SearchingService searchingService;
    private final Logger logger;

    /**
     * Index 1 names the logger; index 0 is the warning message logged with the failure.
     */
    private static final String[] strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars(""))};

    /**
     * All five arguments are required; Assert.notNull rejects a null for each one.
     */
    public TagChangeTask(EventContext context, SessionContext session, VirtualFile file, Set<String> tags, SearchingService searchingService) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(tags);
        this.tags = tags;
        Assert.notNull(searchingService);
        this.searchingService = searchingService;
        logger = Logger.getLogger(strings[1]);
    }

    public void execute() {
        // If fireSuccess throws after indexing has succeeded, a failure event follows, so
        // listeners may see both outcomes for one run. A Throwable from fireFailure itself leaves
        // execute after finish has run.
        try {
            prepare();
            reindexTags();
            fireSuccess();
        } catch (Throwable t) {
            logFailure(t);
            fireFailure();
        } finally {
            finish();
        }
    }

    /**
     * Empty hook, called before indexing.
     */
    private void prepare() {

    }

    /**
     * Empty hook, called from the finally block after success or failure.
     */
    private void finish() {

    }

    private void reindexTags() throws Exception {
        // The index entry is keyed by the context's name and the session's account.
        String subsystemName = context.getName();
        searchingService.updateIndex(subsystemName, session.account, file, tags);
    }

    private void fireSuccess() {
        new TagChangedEvent(context, session.localAddress, session.remoteAddress, session.account, file, tags, true).fire();
    }

    private void fireFailure() {
        new TagChangedEvent(context, session.localAddress, session.remoteAddress, session.account, file, tags, false).fire();
    }

    private void logFailure(Throwable t) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[0], t);
        }
    }

    /**
     * A one-character input is XORed with 42 here and with 7 at index 0 in decodeString, for a net
     * key of 42 ^ 7 = 45.
     */
    private static char[] toXorChars(String s){
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (42 ^ arr[0]);
        }

        return arr;
    }

    // Decodes a string constant that is stored XOR-encoded.
    private static String decodeString(char[] arr) {
        char[] source = arr;
        int length = arr.length;

        // The key depends on the index modulo 5: 7, 79, 4, 1, 42. For example, index 4 uses key
        // 42.
        for(int i = 0; i < length; ++i) {
            char c = source[i];
            switch(i % 5) {
                case 0:
                    arr[i] = (char) (7 ^ c);
                    break;
                case 1:
                    arr[i] = (char) (79 ^ c);
                    break;
                case 2:
                    arr[i] = (char) (4 ^ c);
                    break;
                case 3:
                    arr[i] = (char) (1 ^ c);
                    break;
                default:
                    arr[i] = (char) (42 ^ c);
            }
        }

        return new String(arr).intern();
    }
}
