package com.elrorio.util.collections;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryProcedure;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Adds all the values of each collection it is given to one collection.
 */
public class CollectionsAppender<T> extends UnaryProcedure<Collection<? extends T>> {

    private final Collection<T> collection;

    public CollectionsAppender(Collection<T> collection) {
        Assert.notNull(collection);
        this.collection = collection;
    }

    public static <T> CollectionsAppender<T> setAppender() {
        // Merges the given collections into one set, dropping duplicates and keeping
        // first-insertion order.
        return new CollectionsAppender<T>(new LinkedHashSet<T>());
    }

    @Override
    public void evaluate(Collection<? extends T> values) {
        // Values are added in the iteration order of the given collection.
        collection.addAll(values);
    }

    public Collection<T> getCollection() {
        return collection;
    }
}
