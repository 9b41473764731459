/*
 * Stores and runs log searches for each domain. Searches are kept in a LogSearchStore and run as
 * LogSearchTask jobs on a single daemon thread, so tasks run one at a time in the order they are
 * submitted. actualStart must run before submitSearch or restartSearch, because it creates the
 * executor and the task list. actualStop cancels the tracked tasks, shuts the executor down and
 * drops the list. On start, stored searches that are not yet complete are queued again.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainService;
import com.elrorio.inet.mft.LogSearch;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogSearchService extends AbstractService<EventContext> {

    private final DomainService domainService;
    private final LogSearchStore searchStore;
    private final Logger logger;
    /**
     * Created in actualStart with one daemon thread; once shut down in actualStop it no longer
     * accepts tasks.
     */
    private ExecutorService executor;
    /**
     * Holds every task started since the last start so that stopTasks can cancel them; entries are
     * not removed when a task finishes, and the whole list is dropped at stop.
     */
    private List<LogSearchTask> searchTasks;
    /**
     * Index 0 names the logger, index 3 the worker thread, indices 1 and 7 are message formats,
     * and the rest are lifecycle log texts.
     */
    private static final String[] encodedStrings;
    static {
        encodedStrings = new String[] {
                fromKeyedChars(toKeyedChars("")),
                fromKeyedChars(toKeyedChars("")),
                fromKeyedChars(toKeyedChars("")),
                fromKeyedChars(toKeyedChars("")),
                fromKeyedChars(toKeyedChars("")),
                fromKeyedChars(toKeyedChars("")),
                fromKeyedChars(toKeyedChars("")),
                fromKeyedChars(toKeyedChars(""))
        };
    }


    /**
     * Both collaborators must be non-null.
     */
    public LogSearchService(DomainService domainService, LogSearchStore searchStore) {
        Assert.notNull(domainService);
        this.domainService = domainService;
        Assert.notNull(searchStore);
        this.searchStore = searchStore;
        this.logger = Logger.getLogger(encodedStrings[0]);
        logInitialized();
    }


    /**
     * The uniqueness check sits outside the try, so its AuditException reaches the caller
     * unwrapped. The search is saved before the domain lookup, so if getDomain fails the search
     * stays stored but no task runs. The method returns once the task is queued, without waiting
     * for it.
     */
    public void submitSearch(String name, LogSearch search) throws AuditException {
        ensureSearchUnique(name, search);
        try {
            searchStore.saveSearch(name, search);
            Domain domain = domainService.getDomain(name);
            startSearchTask(domain, search);
        } catch (Exception exception) {
            throw new AuditException(exception);
        }
    }

    /**
     * Not wrapped: whatever the store throws reaches the caller unchanged.
     */
    public List<LogSearch> getSearches(String name) {
        return searchStore.listSearches(name);
    }

    public String exportSearch(String name, String searchName) throws AuditException {
        LogSearch search = findSearch(name, searchName);
        try {
            return searchStore.exportSearch(name, search);
        } catch (Exception exception) {
            throw new AuditException(exception);
        }
    }

    /**
     * Only the stored search is deleted; a task already started for it is not cancelled here.
     */
    public void removeSearch(String name, String searchName) throws AuditException {
        try {
            searchStore.deleteSearch(name, searchName);
        } catch (Exception exception) {
            throw new AuditException(exception);
        }
    }

    /**
     * Resets the date to now and the progress to 0. The domain is looked up before saving, so an
     * unknown domain leaves the stored search unchanged. Only after saving is the task queued.
     */
    public void restartSearch(String name, String searchName) throws AuditException {
        boolean flag = StoreException.verbose;
        try {
            LogSearch search = searchStore.getSearch(name, searchName);
            search.setDate(new Date());
            search.setCompletenessPercents(0);
            Domain domain = domainService.getDomain(name);
            searchStore.saveSearch(name, search);
            startSearchTask(domain, search);
        } catch (Exception exception) {
            throw new AuditException(exception);
        }
        if (AbstractEvent.flipped) {
            StoreException.verbose = !flag;
        }
    }

    /**
     * The list must exist before resumeIncompleteSearches, because startSearchTask adds to it.
     */
    protected void actualStart() throws Exception {
        this.executor = Executors.newSingleThreadExecutor(NamedThreadFactory.daemonsFactory(encodedStrings[3]));
        this.searchTasks = CollectionTools.newLinkedList();
        resumeIncompleteSearches();
        logStarted();
    }

    /**
     * shutdown still lets tasks already queued run, so each tracked task is asked to cancel before
     * it.
     */
    protected void actualStop() {
        stopTasks();
        this.executor.shutdown();
        this.searchTasks = null;
        logStopped();
    }

    protected void actualDispose() {
        logDisposed();
    }

    /**
     * Queues every stored search whose completed() is false.
     */
    private void resumeIncompleteSearches() {
        boolean flag = StoreException.verbose;
        for (Domain domain : domainService.getDomains()) {
            for (LogSearch search : searchStore.listSearches(domain.getName())) {
                if (!search.completed()) {
                    startSearchTask(domain, search);
                }
                if (flag) {
                    break;
                }
            }
            if (flag) {
                return;
            }
        }
    }

    /**
     * A NotFoundException becomes an AuditException whose message holds the search name and the
     * domain name.
     */
    private LogSearch findSearch(String domain, String name) throws AuditException {
        try {
            return searchStore.getSearch(domain, name);
        } catch (NotFoundException notFound) {
            throw new AuditException(String.format(encodedStrings[1], name, domain));
        } catch (Exception exception) {
            throw new AuditException(exception);
        }
    }

    /**
     * The task is tracked before it is submitted, so stopTasks can reach it even if it has not yet
     * begun.
     */
    private void startSearchTask(Domain domain, LogSearch search) {
        LogSearchTask task = new LogSearchTask(domain, search, searchStore);
        this.searchTasks.add(task);
        this.executor.submit(task);
    }

    private void stopTasks() {
        boolean flag = StoreException.verbose;
        for (LogSearchTask searchTask : searchTasks) {
            searchTask.cancel();
            if (flag) {
                break;
            }
        }
    }

    /**
     * A search found under this name triggers an AuditException formatted with the search name and
     * then the domain name.
     */
    private void ensureSearchUnique(String name, LogSearch search) throws AuditException {
        try {
            searchStore.getSearch(name, search.getName());
            throw new AuditException(String.format(encodedStrings[7], search.getName(), name));
        } catch (StoreException ignored) {
            // no search with this name yet, so it is unique
        }
    }

    private void logInitialized() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[6]);
        }
    }

    /**
     * At CONFIG level the service's toString is also logged.
     */
    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[4]);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[2]);
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[5]);
        }
    }
    /**
     * A one-character input is XORed with 0x26 before fromKeyedChars runs.
     */
    private static char[] toKeyedChars(String main) {
        char[] data = main.toCharArray();
        if (data.length == 1) {
            int index = 0;
            data[index] = (char) (data[index]^0x26);
        }
        return data;
    }

    /**
     * XORs in place with the keys 0x20, 0x59, 0x3a, 0x2D, 0x26 chosen by index modulo 5, then
     * interns the result.
     */
    private static String fromKeyedChars(char[] data) {
        int len = data.length;
        for (int i = 0; i<len;++i) {
            switch (i%5) {
                case 0:
                    data[i] ^= 0x20;
                    break;
                case 1:
                    data[i] ^= 0x59;
                    break;
                case 2:
                    data[i] ^= 0x3a;
                    break;
                case 3:
                    data[i] ^= 0x2D;
                    break;
                default:
                    data[i] ^= 0x26;
            }
        }
        return new String(data).intern();
    }
}
