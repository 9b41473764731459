package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creation and copying of collections.
 */
public final class CollectionTools {

    private CollectionTools() {
    }

    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }

    public static <T> List<T> newLinkedList() {
        return new LinkedList<T>();
    }

    public static <T> Set<T> newSet() {
        return new HashSet<T>();
    }

    public static <T> Set<T> newLinkedSet() {
        return new LinkedHashSet<T>();
    }

    public static <K, V> Map<K, V> newMap() {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> newLinkedMap() {
        return new LinkedHashMap<K, V>();
    }

    /** A new (linked) list of the items, in their order. */
    public static <T> List<T> list(T... items) {
        List<T> result = new LinkedList<T>();
        // A null items array throws NullPointerException, unlike add, which skips it.
        Collections.addAll(result, items);
        return result;
    }

    public static <T> List<T> list(Collection<? extends T> items) {
        return new LinkedList<T>(items);
    }

    public static <T> Set<T> set(T... items) {
        // A repeated item is kept once, at its first position.
        Set<T> result = new LinkedHashSet<T>();
        Collections.addAll(result, items);
        return result;
    }

    public static <T> T[] array(T... items) {
        // The varargs array itself, not a copy: an array passed directly is shared with the
        // caller.
        return items;
    }

    /** A new map of the pairs, in their order; a later pair replaces an earlier one of the same key. */
    public static <K, V> Map<K, V> map(Pair<? extends K, ? extends V>... pairs) {
        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Pair<? extends K, ? extends V> pair : pairs) {
            // A repeated key keeps its first position but takes the later value, as LinkedHashMap
            // does on re-insertion.
            result.put(pair.first, pair.second);
        }
        return result;
    }

    /** A new map of each key to the value at its index, in their order. */
    public static <K, V> Map<K, V> map(K[] keys, V[] values) {
        Assert.areEqual(keys.length, values.length, "");
        Map<K, V> result = new LinkedHashMap<K, V>();
        for (int i = 0; i < keys.length; i++) {
            result.put(keys[i], values[i]);
        }
        return result;
    }

    /** Adds the items, if any, to the collection and returns it. */
    public static <T, C extends Collection<? super T>> C add(C collection, T... items) {
        if (items != null) {
            Collections.addAll(collection, items);
        }
        return collection;
    }

    /** A new collection holding the items of all the collections. */
    public static <T> Collection<T> collect(Collection<? extends T>... collections) {
        Collection<T> result = new ArrayList<T>();
        for (Collection<? extends T> collection : collections) {
            // Duplicates are kept, in argument order; a null collection among them throws.
            result.addAll(collection);
        }
        return result;
    }

    public static <T> List<T> copy(List<? extends T> list) {
        // Shallow: the elements themselves are shared.
        return new ArrayList<T>(list);
    }

    public static <T> Set<T> copy(Set<? extends T> set) {
        // A HashSet, so the order of a linked set is not kept.
        return new HashSet<T>(set);
    }

    public static <T> Collection<T> copy(Collection<? extends T> collection) {
        return new ArrayList<T>(collection);
    }

    public static <K, V> Map<K, V> copy(Map<? extends K, ? extends V> map) {
        // A HashMap, so iteration order is lost; copyLinked keeps it.
        return new HashMap<K, V>(map);
    }

    public static <K, V> Map<K, V> copyLinked(Map<? extends K, ? extends V> map) {
        return new LinkedHashMap<K, V>(map);
    }
}
