/*
 * Predicate and array filter that accepts a string only if it is contained in a fixed collection.
 * Two collections are built once at class load: allowedNames from a literal list, and
 * restrictedNames from CollectionTools.collect applied to a second literal list and allowedNames.
 * The static factories return a filter over one of them, and filter copies the entries of an array
 * that pass evaluate.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Collection;

public class StringWhitelistFilter extends UnaryPredicate<String> implements ArrayFilter {

    /**
     * Built once at class load from 21 decoded strings.
     */
    private static final Collection<String> allowedNames = CollectionTools.list(new String[]{
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars("")),
        decryptString(xorChars(""))});

    /**
     * Built after allowedNames, because the field order makes that collection already available
     * when collect is called.
     */
    private static final Collection<String> restrictedNames = CollectionTools.collect(
        CollectionTools.list(new String[]{
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars("")),
            decryptString(xorChars(""))}),
        allowedNames);

    /**
     * Each call returns a new filter, but all of them share the same static collection.
     */
    public static ArrayFilter createAllowedFilter() {
        return new StringWhitelistFilter(allowedNames);
    }

    public static ArrayFilter createRestrictedFilter() {
        return new StringWhitelistFilter(restrictedNames);
    }

    private final Collection<String> values;

    /**
     * The collection is held by reference and not copied, so later changes to it change what
     * evaluate accepts.
     */
    public StringWhitelistFilter(Collection<String> values) {
        Assert.notNull(values);

        this.values = values;
    }

    @Override
    public boolean evaluate(String argument) {
        // Membership is decided by the collection's contains method, so the match is exact and
        // case-sensitive for strings.
        return values.contains(argument);
    }

    @Override
    public String[] filter(String[] source) {
        // copyIf uses this object as the predicate, so filtering and evaluate always agree, and
        // the matches become a String array.
        return Algorithms.toArray(Algorithms.copyIf(source, this), String.class);
    }

    /**
     * Only a one-character string is changed, by XOR with a fixed value; longer strings pass
     * through unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decryptString(char[] array) {
        // Each character is XORed with one of five keys chosen by its index modulo 5.
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 120;
                    break;
            }
            array[i] = (char) (array[i] ^ key);
        }
        return new String(array).intern();
    }

}
