package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <code>KeyPairMap</code> encapsulates a mapping between key pair aliases and
 * {@link com.elrorio.util.keystore.KeyPairRecord key pair records} that are
 * associated with the aliases.  The inner map is not necessarily a thread-safe
 * implementation.  The methods that access the entries are synchronized to
 * ensure that the state of the map is restored to a consistent one before
 * beginning another operation on the map.
 *
 */
public class KeyPairMap {

    private Map<String, KeyPairRecord> entries;

    /**
     * Creates a new <code>KeyPairMap</code> using a pre constructed
     * <code>Map</code> of {@link String} aliases mapped to
     * {@link com.elrorio.util.keystore.KeyPairRecord KeyPairRecord} key pairs.
     *
     * @param entries the map to use for storing aliased key pairs
     */
    public KeyPairMap(final Map<String, KeyPairRecord> entries) {
        Assert.notNull(entries);
        this.entries = entries;
    }

    /**
     * Creates a new <code>KeyPairMap</code> using a newly created <code>Map</code>
     * instance for storing aliased {@link com.elrorio.util.keystore.KeyPairRecord
     * key pair records}.
     */
    public KeyPairMap() {
        this(new HashMap());
    }

    /**
     * Retrieves the current mapping between {@link java.lang.String String}
     * aliases and {@link com.elrorio.util.keystore.KeyPairRecord KeyPairRecord}
     * objects that was specified in the map file's constructor or various setter
     * methods.  This method does not guarantee thread-safety.
     *
     * @return the current entry set
     */
    public Map getEntries() {
        return entries;
    }

    /**
     * Sets the current mapping between {@link java.lang.String String} aliases
     * and {@link com.elrorio.util.keystore.KeyPairRecord KeyPairRecord} objects.
     * The set of aliased entries is not automatically copied from the passed in
     * map.  Rather, the entry set is maintained by keeping a reference to the
     * passed in map.  This method does not guarantee thread-safety.
     *
     * @param entries the entry set mapping aliases to key pair records
     */
    public void setEntries(final Map<String, KeyPairRecord> entries) {
        Assert.notNull(entries);
        this.entries = entries;
    }

    /**
     * Retrieves the set of {@link java.lang.String String} aliases that correspond
     * to each {@link com.elrorio.util.keystore.KeyPairRecord KeyPairRecord} entry
     * in the <code>KeyPairMap</code>.  If there are no key entries in the map, a
     * valid empty array will be returned.
     *
     * @return the alias array
     */
    public synchronized String[] getAliases() {
        final Collection collection = entries.keySet();
        return (String[]) collection.toArray(new String[collection.size()]);
    }

    /**
     * Retrieves the set of {@link java.lang.String String} aliases that correspond
     * to a {@link com.elrorio.util.keystore.KeyPairRecord KeyPairRecord} entry in
     * the <code>KeyPairMap</code> that uses a private key based on the specified
     * <code>algorithm</code>.  If there are no key entries in the map that use the
     * specified <code>algorithm</code>, a valid empty array will be returned.
     * <p/>
     * Note: the specified <code>algorithm</code> is not case sensitive.
     *
     * @param algorithm the private key algorithm
     * @return the alias array matching the specified algorithm
     */
    public synchronized String[] getAliases(final String algorithm) {
        final List list = CollectionTools.newLinkedList();

        for (final Map.Entry entry : entries.entrySet()) {
            if (((KeyPairRecord) entry.getValue()).getPrivate().getAlgorithm().equalsIgnoreCase(
                    algorithm
            )) {
                list.add(entry.getKey());
            }
        }

        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Returns a boolean result based on whether or not the <code>KeyPairMap</code>
     * contains an aliased entry mapping to the specified <code>alias</code> or not.
     *
     * @param alias the alias entry to look up
     * @return <code>true</code> if and only if there is an aliased entry
     */
    public synchronized boolean contains(final String alias) {
        return entries.containsKey(alias);
    }

    /**
     * Retrieves the key pair that corresponds to the specified <code>alias</code>
     * in the <code>KeyPairMap</code>.  This method asserts that the <code>map</code>
     * contains the aliased entry before returning a result.
     *
     * @param alias the alias entry to retrieve the alias key pair for
     * @return the aliased key pair
     */
    public synchronized KeyPairRecord get(final String alias) {
        Assert.isTrue(contains(alias), messages[1]);
        return entries.get(alias);
    }

    /**
     * Sets the specified <code>keyPair</code> under the specified <code>alias</code>
     * entry in the alias to key pair mapping.  If this mapping already contains a
     * key pair for the specified <code>alias</code>, the existing key pair is replaced
     * with the specified <code>keyPair</code>.
     * <p/>
     * Note: neither <code>alias</code> nor <code>keyPair</code> can be <code>null</code>.
     *
     * @param alias   the alias to set
     * @param keyPair the key pair entry
     */
    public synchronized void set(final String alias, final KeyPairRecord keyPair) {
        Assert.notNull(alias);
        Assert.notNull(keyPair);
        entries.put(alias, keyPair);
    }

    /**
     * Removes the alias entry for the specified <code>alias</code> from the
     * entry set.  If the entry set does not contain a key pair, for the specified
     * <code>alias</code> the entry set is unchanged and no action is performed.
     *
     * @param alias the alias entry to remove
     */
    public synchronized void remove(final String alias) {
        entries.remove(alias);
    }

    /**
     * Removes all aliased entries from the map and clears the table.
     */
    public synchronized void clear() {
        entries.clear();
    }

    /**
     * Returns a <code>String</code> representation of the alias key pairs
     * in the map.
     *
     * @return the object as a String
     */
    @Override
    public String toString() {
        return messages[0] + Arrays.toString(getAliases()) + '}';
    }

    private static final String[] messages = new String[] {
            xorToString(xorToChars("")),
            xorToString(xorToChars(""))
    };

    // Decodes the obfuscated string constants.
    private static char[] xorToChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= 'z';
        return chars;
    }

    private static String xorToString(char[] input) {
        char[] result = input;

        for (int i = 0, len = input.length; i < len; i++) {
            int s = input[i];
            int r = (s ^ (i % 5 == 0 ? 0x11 : (i % 5 == 1 ? 0x9 : (i % 5 == 2 ? 0x6 : (i % 5 == 3 ? 0x43 : 0x7a)))));
            result[i] = (char) r;
        }

        return new String(result).intern();
    }
}
