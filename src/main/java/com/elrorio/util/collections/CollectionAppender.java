package com.elrorio.util.collections;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryProcedure;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * Adds each value it is given to a collection.
 */
public class CollectionAppender<T> extends UnaryProcedure<T> {

    private final Collection<T> collection;

    public CollectionAppender(Collection<T> collection) {
        Assert.notNull(collection);
        this.collection = collection;
    }

    public static <T> CollectionAppender<T> listAppender() {
        // Keeps every value in insertion order, duplicates included.
        return new CollectionAppender<T>(new LinkedList<T>());
    }

    public static <T> CollectionAppender<T> setAppender() {
        // Drops duplicates and keeps first-insertion order.
        return new CollectionAppender<T>(new LinkedHashSet<T>());
    }

    @Override
    public void evaluate(T value) {
        collection.add(value);
    }

    /**
     * Returns the live collection, not a copy.
     */
    public Collection<T> getCollection() {
        return collection;
    }
}
