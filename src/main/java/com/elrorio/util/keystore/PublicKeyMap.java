/*
 * Holds public keys by alias, with each alias mapping to one PublicKeyRecord in a map supplied
 * through the constructor or setEntries. The lookup and mutating methods are synchronized on the
 * instance. getEntries returns the stored map itself, so changes made through it show up here
 * directly. get asserts that the alias is present before looking it up, and toString lists the
 * aliases through getAliases.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PublicKeyMap {

    private Map<String, PublicKeyRecord> entries;

    /**
     * Messages built once at class load by xorToString: index 0 is the assertion message used by
     * get, and index 1 starts the toString output.
     */
    private static final String[] mapStrings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
    };

    public PublicKeyMap(Map<String, PublicKeyRecord> entries) {
        Assert.notNull(entries);
        this.entries = entries;
    }

    public PublicKeyMap() {
        this(new HashMap<String, PublicKeyRecord>());
    }

    public Map<String, PublicKeyRecord> getEntries() {
        return entries;
    }

    public void setEntries(Map<String, PublicKeyRecord> entries) {
        Assert.notNull(entries);
        this.entries = entries;
    }

    /**
     * Copies the current key set into a new array of the same size, so the result does not change
     * if the map changes later; an empty map gives a zero-length array.
     */
    public synchronized String[] getAliases() {
        Collection collection = entries.keySet();
        return (String[]) collection.toArray(new String[collection.size()]);
    }

    public synchronized boolean contains(String alias) {
        return entries.containsKey(alias);
    }

    /**
     * An absent alias fails through Assert.isTrue with mapStrings[0] instead of returning null, so
     * callers that are unsure should call contains first.
     */
    public synchronized PublicKeyRecord get(String alias) {
        Assert.isTrue(contains(alias), mapStrings[0]);
        return entries.get(alias);
    }

    /**
     * Null aliases and records are both rejected; putting an alias that already exists replaces
     * its record.
     */
    public synchronized void set(String alias, PublicKeyRecord record) {
        Assert.notNull(alias);
        Assert.notNull(record);
        entries.put(alias, record);
    }

    public synchronized void remove(String alias) {
        entries.remove(alias);
    }

    public synchronized void clear() {
        entries.clear();
    }

    @Override
    public String toString() {
        return mapStrings[1] + Arrays.toString(getAliases()) + '}';
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 18;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys, chosen by its index modulo 5, then returns
     * the interned result.
     */
    private static String xorToString(char[] encStr) {
        for (int i = 0, encStrLength = encStr.length; i < encStrLength; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 73;
                    break;
                case 1:
                    xor = 11;
                    break;
                case 2:
                    xor = 105;
                    break;
                case 3:
                    xor = 102;
                    break;
                default:
                    xor = 18;
                    break;
            }
            encStr[i] = (char) (encStr[i] ^ xor);
        }
        return new String(encStr).intern();
    }

}
