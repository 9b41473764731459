package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryProcedure;

import java.util.logging.Level;

public class ContextIndexer extends UnaryProcedure<EventContext> {

    final SearchingService service;

    public ContextIndexer(SearchingService service) {
        this.service = service;
    }

    @Override
    public void evaluate(EventContext eventContext) {
        logContextStart(eventContext.getName());
        try {
            ResourceCollector settings = new ResourceCollector(eventContext, false);
            indexResources(eventContext, settings);
            indexAccounts(eventContext, settings);
            logContextDone(eventContext.getName());
        } catch (Throwable e) {
            logContextError(e, eventContext.getName());
        }
    }

    private void indexResources(EventContext eventContext, ResourceCollector settings) {
        try {
            GroupsEvent groupsEvent = new GroupsEvent(eventContext);
            Algorithms.forEach(groupsEvent.fire().getGroups(),
                    new ResourceVisitor(service, eventContext.getName(), "", settings));
        } catch (Throwable e) {
            logContextError(e, eventContext.getName());
        }
    }

    private void indexAccounts(EventContext eventContext, ResourceCollector settings) {
        try {
            AccountsEvent accountsEvent = new AccountsEvent(eventContext);
            Algorithms.forEach(accountsEvent.fire().getAccounts(),
                    new AccountIndexer(service, eventContext.getName(), settings));
        } catch (Throwable e) {
            logContextError(e, eventContext.getName());
        }
    }

    private void logContextStart(String domain) {
        if (service.logger.isLoggable(Level.FINE)) {
            service.logger.log(Level.FINE, String.format(messages[1], domain));
        }
    }

    private void logContextDone(String domain) {
        if (service.logger.isLoggable(Level.FINE)) {
            service.logger.log(Level.FINE, String.format(messages[2], domain));
        }
    }

    private void logContextError(Throwable e, String domain) {
        if (service.logger.isLoggable(Level.WARNING)) {
            service.logger.log(Level.WARNING, String.format(messages[0], domain), e);
        }
    }

    private static final String[] messages = new String[]{decodeString(toMaskedChars("")),
            decodeString(toMaskedChars("")),decodeString(toMaskedChars(""))};

    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1b;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int index = 0;
        for (int length = chars.length; index < length; index++) {
            chars[index] ^= index % 5 == 0 ? 'K' : index % 5 == 1 ? 'R' : index % 5 == 2 ? 'a' : index % 5 == 3 ? '\u0006' : '\u001b';
        }
        return new String(chars).intern();
    }
}
