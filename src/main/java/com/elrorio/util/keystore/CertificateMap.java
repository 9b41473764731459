/*
 * Holds certificate records keyed by alias in a map that can be swapped out, with synchronized
 * lookup, insert, remove and clear. It builds arrays of aliases or certificates from a snapshot of
 * the keys. getCertificates takes the alias snapshot first and then fetches each record through
 * get, so each call takes the lock on its own rather than holding it for the whole loop. get fails
 * an assertion for an unknown alias rather than returning null.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CertificateMap {

    /**
     * Stored as given, not copied, so changes made through the caller's map or the one returned by
     * getEntries show here; getEntries and setEntries are not synchronized.
     */
    private Map<String, CertificateRecord> entries;

    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public CertificateMap(Map<String, CertificateRecord> entries) {
        Assert.notNull(entries);

        this.entries = entries;
    }

    public CertificateMap() {
        this(new HashMap<>());
    }

    public Map<String, CertificateRecord> getEntries() {
        return entries;
    }

    public void setEntries(Map<String, CertificateRecord> entries) {
        Assert.notNull(entries);

        this.entries = entries;
    }

    public synchronized String[] getAliases() {
        // Copies the keys into a new array so callers can iterate without holding the lock; the
        // order is the backing map's own key order, which is unspecified for the default HashMap.
        Collection<String> aliases = entries.keySet();

        return aliases.toArray(new String[aliases.size()]);
    }

    public synchronized boolean contains(String alias) {
        return entries.containsKey(alias);
    }

    public synchronized CertificateRecord get(String alias) {
        // Checking presence first makes a missing alias fail the assertion with a message instead
        // of yielding null; contains takes the same lock again, which Java allows.
        Assert.isTrue(contains(alias), STRINGS[1]);

        return entries.get(alias);
    }

    public synchronized void set(String alias, CertificateRecord entry) {
        Assert.notNull(alias);
        Assert.notNull(entry);

        entries.put(alias, entry);
    }

    public synchronized void remove(String alias) {
        entries.remove(alias);
    }

    public synchronized void clear() {
        entries.clear();
    }

    public Certificate[] getCertificates() {
        // Every alias in this snapshot must still be present when get is called for it, or get's
        // assertion fails.
        String[] aliases = getAliases();

        Certificate[] certificates = new Certificate[aliases.length];

        for (int i = 0; i < certificates.length; i++) {
            String alias = aliases[i];

            CertificateRecord entry = get(alias);

            certificates[i] = entry.getCertificate();
        }

        return certificates;
    }

    @Override
    public String toString() {
        String[] aliases = getAliases();

        // The alias list appears as Arrays.toString formats it, e.g. [a, b], followed by a closing
        // brace.
        return STRINGS[0] + Arrays.toString(aliases) + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input has its character XORed with 0x12; longer inputs pass to
        // decode unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    // Removes the XOR mask from an encoded string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, so positions 0, 5 and 10 share one key.
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the shared canonical instance of the resulting text.
        return new String(chars).intern();
    }

}
