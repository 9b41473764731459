/*
 * Carries a group query, made of a name, a description, a group collection and a Query, all
 * non-null and final, to a GroupQueryRequestHandler, and brings back a name collection. The caller
 * constructs it and dispatch calls accept, which calls handle. The handler stores its result with
 * setNames, and the caller reads it with getNames, which is null if setNames never ran. A request
 * nobody handles raises RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class GroupQueryRequest implements Request<GroupQueryRequestHandler> {

    private final String name;
    private final String description;
    private final Collection<Group> groups;
    private final Query query;
    /**
     * The only mutable field, written by the handler after construction.
     */
    private Collection<String> names;

    public GroupQueryRequest(String aName, String aDescription, Collection<Group> aGroups, Query aQuery) {
        Assert.notNull(aName);
        name = aName;

        Assert.notNull(aDescription);
        description = aDescription;

        Assert.notNull(aGroups);
        groups = aGroups;

        Assert.notNull(aQuery);
        query = aQuery;
    }

    /**
     * Returns true after handle completes, whatever the handler set.
     */
    public boolean accept(GroupQueryRequestHandler groupQueryRequestHandler, EventContext eventContext) throws Request.RequestException {
        groupQueryRequestHandler.handle(this, eventContext);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Collection<Group> getGroups() {
        return groups;
    }

    public Query getQuery() {
        return query;
    }

    public Collection<String> getNames() {
        return names;
    }

    public void setNames(Collection<String> aNames) {
        // Rejects null so that a handler reporting no matches must pass an empty collection.
        Assert.notNull(aNames);
        names = aNames;
    }

    /**
     * Labels are printed in index order 0, 4, 3, 1, 2: labels[4] precedes the description,
     * labels[3] the groups, labels[1] the query and labels[2] the names. Names print as null when
     * unset.
     */
    public String toString() {
        return labels[0] +
            name +
            '\'' +
            labels[ 4 ] +
            description +
            '\'' +
            labels[ 3 ] +
            groups +
            labels[ 1 ] +
            query +
            labels[ 2 ] +
            names +
            '}';
    }

    // repeating XOR key used by decode
    private static final char[] cipher = { '\u0011', '\"', '{', 's', '(' };

    /**
     * All five entries are built once at class load; toString depends on this array having at
     * least five elements.
     */
    private static final String[] labels = {
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars(""))
    };

    /**
     * Only a one-character input is pre-XORed with the key's last element before decode runs.
     */
    private static char[] decodeChars(String text) {
        char[] charArray = text.toCharArray();
        if ( charArray.length == 1 ) {
            charArray[0] ^= '(';
        }
        return charArray;
    }

    /**
     * XORs each char with cipher at index modulo 5, so index 6 reuses cipher[1]; the result is
     * interned.
     */
    private static String decode(char[] text) {
        for (int i = 0; i < text.length; i++) {
            text[i] ^= cipher[i % cipher.length];
        }
        return new String( text ).intern();
    }
}
