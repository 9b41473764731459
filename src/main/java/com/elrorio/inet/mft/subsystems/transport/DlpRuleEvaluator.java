/*
 * Decides whether one virtual file may be handled under the DLP entries attached to it, for one
 * event context and session. evaluate first lists the enabled entries whose rule the rule service
 * can resolve, then tests each listed rule against the file name or, through the searching
 * service, the file's indexed content. A match posts a DlpRuleMatchedEvent and, when access is not
 * allowed, throws VirtualFileNotFoundException2. When the shared static
 * DomainServiceManager.firstOnly is true, each of the two passes stops after its first element.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.events.DlpRuleMatchedEvent;
import com.elrorio.inet.mft.subsystems.DlpRuleService;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileNotFoundException2;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.regex.CreationException;
import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.MatcherFactory;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DlpRuleEvaluator {

    /**
     * Shared by all instances and used only for FILE_NAME rules.
     */
    private static final MatcherFactory matcherFactory = new JDKMatcherFactory(2);

    private final EventContext eventContext;
    private final SessionContext fileSystem;
    private final VirtualFile vfsFile;
    private final DlpRuleService searchScope;
    private final SearchingService searchService;

    private final Logger logger;

    /**
     * Null until evaluate runs; each call replaces it with a fresh list, so a second evaluate does
     * not duplicate entries.
     */
    private List<DlpRuleEntry> matchedRules;

    // encoded strings, decoded once at class load
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public DlpRuleEvaluator(EventContext eventContext, SessionContext fileSystem, VirtualFile vfsFile, DlpRuleService searchScope, SearchingService searchService) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
        Assert.notNull(vfsFile);
        this.vfsFile = vfsFile;
        Assert.notNull(searchScope);
        this.searchScope = searchScope;
        Assert.notNull(searchService);
        this.searchService = searchService;

        logger = Logger.getLogger(STRINGS[2]);
    }

    /**
     * Order matters: evaluateRules walks the list that loadRules has just built.
     */
    public void evaluate() throws VirtualFileNotFoundException2 {
        loadRules();
        evaluateRules();
    }

    private void loadRules() {
        collectRules();
    }

    private void collectRules() {
        boolean shortCircuit = DomainServiceManager.firstOnly;
        matchedRules = CollectionTools.newLinkedList();

        // The cast requires vfsFile to be a LocalVirtualFile; any other VirtualFile fails here
        // with ClassCastException.
        for (DataLossPrevention.Entry e : ((LocalVirtualFile) vfsFile).getDataLossPrevention().getEntries()) {
            registerEntry(e);
            // The break follows every entry, so with firstOnly set only the first entry is looked
            // at, even when it is disabled or its rule is not found, and the list then holds at
            // most one element.
            if (shortCircuit) break;
        }
    }

    private void evaluateRules() throws VirtualFileNotFoundException2 {
        boolean shortCircuit = DomainServiceManager.firstOnly;
        for (DlpRuleEntry e : matchedRules) {
            checkEntry(e);
            // A denied match throws out of checkEntry, which ends the loop before later entries
            // are checked.
            if (shortCircuit) break;
        }
    }

    private void registerEntry(DataLossPrevention.Entry entry) {
        // Disabled entries, and below, entries whose rule the service returns as null, are skipped
        // without any log.
        if (!entry.isEnabled()) return;
        DlpRule rule = findRule(entry);
        if (rule != null) matchedRules.add(new DlpRuleEntry(rule, entry));
    }

    private DlpRule findRule(DataLossPrevention.Entry entry) {
        // Rules are looked up by the event context name together with the entry's rule name.
        return searchScope.findRule(eventContext.getName(), entry.getRuleName());
    }

    private void checkEntry(DlpRuleEntry entry) throws VirtualFileNotFoundException2 {
        if (matchesRule(entry.rule)) {
            boolean allowed = isAccessAllowed(entry.access);
            // The event is posted before the throw, so denied matches are reported too, with
            // allowed set to false.
            postMatchEvent(entry, allowed);
            throwIfDenied(allowed);
        }
    }

    private boolean matchesRule(DlpRule rule) {
        if (rule.getScope() == DlpRule.Scope.FILE_NAME) {
            return matchesFileName(rule);
        } else {
            // Content scopes need an indexable file; any other file counts as no match for such a
            // rule.
            if (!vfsFile.isIndexable()) return false;
            try {
                // Indexes on demand when the file is not yet indexed for this context and account
                // login, so the search below has content to run against.
                if (!searchService.isIndexed(eventContext.getName(), fileSystem.account.getLogin(), vfsFile)) {
                    searchService.indexFile(eventContext, fileSystem.account, vfsFile);
                }
                return matchesContent(rule);
            } catch (Exception e) {
                logWarning(STRINGS[0], e);
                return false;
            }
        }
    }

    private boolean matchesFileName(DlpRule rule) {
        try {
            return matcherFactory.create(rule.getExpression()).matches(vfsFile.getName());
        } catch (CreationException e) {
            // An expression the factory cannot compile is logged with the rule formatted into the
            // message and counts as no match.
            logWarning(String.format(STRINGS[1], rule), e);
            return false;
        }
    }

    private boolean matchesContent(DlpRule rule) throws Exception {
        return searchService.search(eventContext.getName(), fileSystem.account.getLogin(), vfsFile.getPath(), rule.getExpression());
    }

    private boolean isAccessAllowed(DataLossPrevention.Access access) {
        // ALLOW_ALL is always allowed and DENY_AD_HOC only while the session is not closed; every
        // other access value is denied. For example, DENY_AD_HOC with fileSystem.closed true
        // yields false.
        return access == DataLossPrevention.Access.ALLOW_ALL || (access == DataLossPrevention.Access.DENY_AD_HOC && !fileSystem.closed);
    }

    private void postMatchEvent(DlpRuleEntry entry, boolean allowed) {
        eventContext.post(new DlpRuleMatchedEvent(eventContext.getName(), fileSystem.localAddress, fileSystem.remoteAddress, fileSystem.account, vfsFile, entry.rule.getName(), allowed));
    }

    private void throwIfDenied(boolean allowed) throws VirtualFileNotFoundException2 {
        if (!allowed) throw new VirtualFileNotFoundException2();
    }

    private void logWarning(String s, Throwable t) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, s, t);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // One-character inputs get an extra XOR with 0x79 before decode.
            chars[0] ^= 0x79;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // The key depends on index % 5; index 3 uses 95 and index 5 wraps back to 2.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
