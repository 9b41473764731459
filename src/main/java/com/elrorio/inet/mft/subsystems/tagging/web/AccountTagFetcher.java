/*
 * Looks up keyword names for one account and its groups by posting a GroupQueryRequest through the
 * request context. It can also map each returned name to a VirtualFile with a function the caller
 * supplies. The constructor fixes the login and the group collection, so every fetch on one
 * instance queries for the same account and groups, and only the text query and the context change
 * per call.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.inet.mft.GroupQueryRequest;
import com.elrorio.inet.mft.subsystems.searching.TextQuery;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Collection;

class AccountTagFetcher {

    private final String login;
    /**
     * Holds the caller's collection itself rather than a copy, so later changes to it show up in
     * later fetches.
     */
    private final Collection<Group> groups;

    AccountTagFetcher(Account account, Collection<Group> groups) {
        login = account.getLogin();
        this.groups = groups;
    }

    public Collection<String> fetchKeywords(TextQuery query,
                                            RequestContext context) throws Exception {
        // The domain name is read from the context on each call, so one fetcher can serve requests
        // from different domain contexts.
        String domainName = context.getDomainContext().getName();
        GroupQueryRequest taglistRequest = new GroupQueryRequest(domainName,
                login,
                groups,
                query);

        // The response's names are returned as they come, with no sorting or removal of duplicates
        // here.
        return context.postApplicationRequest(taglistRequest).getNames();
    }

    public Collection<VirtualFile> fetchTransformed(TextQuery query,
                                                    UnaryFunction<String, VirtualFile> functor,
                                                    RequestContext context) throws Exception {
        // Names go through the functor one at a time as the transform iterator is consumed, and
        // the appender collects each mapped VirtualFile in the order of the returned names.
        Collection<String> names = fetchKeywords(query, context);
        CollectionAppender appender = CollectionAppender.listAppender();
        Algorithms.forEach(TransformIterator.iterator(names, functor), appender);
        return appender.getCollection();
    }

}
